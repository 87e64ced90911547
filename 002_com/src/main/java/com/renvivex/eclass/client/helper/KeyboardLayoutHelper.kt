/*
 * Scrolls a content view up while the soft keyboard is open so the EditText kept in a ScrollView's
 * tag stays visible, and scrolls it back when the keyboard closes. The registered layout listener
 * keeps its scrolled flag and last hidden height across passes, and each call adds another
 * listener.
 */
package com.renvivex.eclass.client.helper

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ScrollView
import com.renvivex.commons.utils.DensityUtils

object KeyboardLayoutHelper {

    /**
     * 控制输入框布局
     * 将ScrollView的tag中记录的EditText滚动到键盘上方
     */
    fun controlKeyboardLayout(
        pContext: Context, pRootView: View, pScrollView: ScrollView, pContentView: View
    ) {
        pRootView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            private var scrolled = false
            private var lastKeyboardHeight = -1

            override fun onGlobalLayout() {
                val rect = Rect()
                pRootView.getWindowVisibleDisplayFrame(rect)
                // The height of the root view below the visible frame is treated as the keyboard.
                // lastKeyboardHeight starts at -1 so the first pass always runs, and passes with
                // an unchanged height return early.
                val rootInvisibleHeight: Int = pRootView.rootView.let {
                    it.height - rect.bottom
                }
                if (lastKeyboardHeight == rootInvisibleHeight) {
                    return
                }
                lastKeyboardHeight = rootInvisibleHeight
                val focused = pScrollView.focusedChild
                when {
                    // A hidden height above 200 raw pixels counts as the keyboard being open. The
                    // tag must be null or an EditText, or the cast throws.
                    rootInvisibleHeight > 200 -> {
                        val targetEditText = pScrollView.tag as EditText?
                        if (focused == null || targetEditText == null) {
                            return
                        }
                        val parent = targetEditText.parent as View? ?: return
                        val pos = IntArray(2)
                        parent.getLocationInWindow(pos)
                        // With the parent's window top at 1500, height 100, dip2px giving 120 and
                        // a hidden height of 800, position is 1820 and the content scrolls by
                        // 1020. It scrolls only once until scrolled is reset.
                        val position = pos[1] + parent.height * 2 + DensityUtils.dip2px(
                            pContext, 40
                        )
                        if (!scrolled && position > rootInvisibleHeight) {
                            pContentView.scrollTo(0, position - rootInvisibleHeight)
                            scrolled = true
                        }
                    }
                    rootInvisibleHeight <= 200 -> {
                        if (focused == null) {
                            return
                        } else if (scrolled) {
                            scrolled = false
                            pContentView.scrollTo(0, 0)
                        }
                    }
                }
            }
        })
    }
}
