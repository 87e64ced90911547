/*
 * Shows a loading view over the root frame layout, runs the bitmap insertion on the IO dispatcher,
 * and hides the loading view when that insertion returns.
 */
package com.renvivex.eclass.studentzone.ui.activity

import android.widget.FrameLayout
import com.renvivex.eclass.studentzone.R
import com.renvivex.eclass.studentzone.common.hideNetworkRequestLoadingView
import com.renvivex.eclass.studentzone.common.showNetworkRequestLoadingView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ImageEditActivity.insertBitmapWithLoading(imagePath: String) {
    findViewById<FrameLayout>(R.id.root_fl).showNetworkRequestLoadingView()
    // Suspends the caller until the insertion finishes, so the hide call below runs only after it.
    withContext(Dispatchers.IO) {
        insertBitmapOnBackground(imagePath)
    }
    findViewById<FrameLayout>(R.id.root_fl).hideNetworkRequestLoadingView()
}
