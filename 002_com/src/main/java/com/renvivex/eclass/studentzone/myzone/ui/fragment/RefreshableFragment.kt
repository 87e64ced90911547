/*
 * Base fragment that memoizes findViewById lookups on its root view by id, and empties that cache
 * whenever the view hierarchy is destroyed.
 */
package com.renvivex.eclass.studentzone.myzone.ui.fragment

import android.support.v4.app.Fragment
import android.view.View
import java.util.HashMap

abstract class RefreshableFragment : Fragment() {
    private var viewCache: HashMap<Int, View>? = null

    open fun clearViewCache() {
        viewCache?.clear()
    }

    open fun <T : View> getCachedView(id: Int): T? {
        val viewMap = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        // Only non-null lookups are cached; with no root view the result is null.
        return viewMap[id] as? T ?: view?.let {
            it.findViewById<T>(id)?.also { cachedView ->
                viewMap[id] = cachedView
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
