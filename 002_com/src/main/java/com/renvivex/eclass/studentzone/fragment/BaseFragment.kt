/*
 * Builds a vertical root view with an optional banner above an optional body, and places a
 * separate content view into the host activity's drawer container while the fragment is attached
 * and shown. Subclasses supply the views through the create hooks. createContentView runs once and
 * its result is reused, while onCreateView calls the banner and body hooks each time it runs.
 * Attach, show, hide and detach move that content view in and out of the container, and the
 * fragment listens to the activity's drawer layout from attach to detach. Child views found by id
 * are cached until the view is destroyed.
 */
package com.renvivex.eclass.studentzone.fragment

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.renvivex.eclass.studentzone.base.widget.BannerView
import com.renvivex.eclass.studentzone.common.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class BaseFragment : Fragment(), DrawerLayout.DrawerListener {
    private var contentView: View? = null
    private var bodyView: View? = null
    private var bannerView: BannerView? = null
    private var drawerContainer: ViewGroup? = null

    private var viewCache: HashMap<Int, View?>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachDrawerContent()
        getDrawerLayout()?.addDrawerListener(this)
    }

    override fun onDetach() {
        super.onDetach()
        detachDrawerContent()
        getDrawerLayout()?.removeDrawerListener(this)
    }

    /**
     * Hiding and showing through a fragment transaction swap the drawer content without a detach.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            detachDrawerContent()
        } else {
            attachDrawerContent()
        }
    }

    /**
     * The container is looked up again on each call and resized with getDrawerWidth, then its
     * children are replaced, so the fragment shown last owns the drawer. activity!! throws if
     * there is no host activity. If createContentView returns null, only the width changes.
     */
    private fun attachDrawerContent() {
        drawerContainer = activity!!.findViewById(R.id.drawer_container)
        drawerContainer?.run {
            layoutParams.width = getDrawerWidth()
            if (contentView == null) {
                contentView = createContentView()
            }
            contentView?.let {
                removeAllViews()
                addView(it)
            }
        }
    }

    /**
     * The container is cleared only when its first child is this fragment's content view, so
     * content added later by another fragment stays.
     */
    private fun detachDrawerContent() {
        drawerContainer?.run {
            val view = if (childCount == 0) null else getChildAt(0)
            view?.let {
                if (it == contentView) {
                    removeAllViews()
                }
            }
        }
    }

    open fun getDrawerWidth(): Int {
        return resources.getDimensionPixelSize(R.dimen.drawer_width)
    }

    /**
     * The content view is removed and added again after the width is set, and then callback runs
     * on the main thread after a delay of about 50 ms.
     */
    fun setDrawerWidth(width: Int, callback:() -> Unit) {
        drawerContainer?.run {
            layoutParams?.run {
                this.width = width
            }
        }
        contentView?.let {
            drawerContainer?.removeAllViews()
            drawerContainer?.addView(it)
        }
        GlobalScope.launch(Dispatchers.Main) {
            delay(50)
            callback()
        }
    }

    open fun createContentView(): View? {
        return null
    }

    open fun createBannerView(): BannerView? {
        return null
    }

    /**
     * Being final, this forces subclasses to go through createBannerView and createBodyView. The
     * banner gets full width and the tool_bar_height height. The body gets LinearLayout's default
     * vertical params: match_parent width and wrap_content height.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            bannerView = createBannerView()
            bannerView?.let {
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    this@BaseFragment.resources.getDimensionPixelSize(R.dimen.tool_bar_height))
                this@apply.addView(it, layoutParams)
            }
            bodyView = createBodyView(container, savedInstanceState)
            bodyView?.let {
                this@apply.addView(it)
            }
        }
    }

    open fun createBodyView(container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return null
    }

    open fun getBodyView(): View? {
        return bodyView
    }

    fun getBannerView(): BannerView? {
        return bannerView
    }

    fun getDrawerLayout(): DrawerLayout? {
        return activity?.findViewById(R.id.drawer_layout)
    }

    /**
     * This hook is empty and is not called anywhere in this class.
     */
    open fun onBodyReady() {

    }

    //drawer布局打开或关闭时
    override fun onDrawerStateChanged(newState: Int) {}

    override fun onDrawerOpened(drawerView: View) {}

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    override fun onDrawerClosed(drawerView: View) {}

    /**
     * 获取fragment根view的子孙view，并缓存结果
     */
    open fun <T: View> getViewById(viewId: Int): T? {
        // The cache is created on first use. A hit returns the stored view. A miss searches the
        // fragment's root view and stores only a non-null result, so a missing id is looked up
        // again on the next call. as? T yields null when the view is not a T.
        viewCache = viewCache ?: hashMapOf()
        return (viewCache!![viewId]
            ?: run {
                view?.findViewById<T>(viewId)?.apply {
                    viewCache!![viewId] = this
                }
            }) as? T
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * The cached views belong to the destroyed hierarchy, so the cache is emptied and lookups
     * after the view is recreated find the new views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
