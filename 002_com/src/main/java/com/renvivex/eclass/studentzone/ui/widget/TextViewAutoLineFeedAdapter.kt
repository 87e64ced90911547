/*
 * Stores a context and a list of strings as private properties, with no members that use them.
 */
package com.renvivex.eclass.studentzone.ui.widget

import android.content.Context

class TextViewAutoLineFeedAdapter(private var context: Context, private var contentList: List<String>) {
}
