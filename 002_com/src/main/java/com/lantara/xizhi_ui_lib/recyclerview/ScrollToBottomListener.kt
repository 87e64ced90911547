/*
 * Callback that RefreshRecyclerView forwards bottom-reached scroll events to.
 */
package com.lantara.xizhi_ui_lib.recyclerview

interface ScrollToBottomListener{
    fun onScrollToBottom()
}
