/*
 * Base activity that creates its presenter in onCreate and attaches itself as the view, then
 * detaches that presenter in onDestroy.
 */
package com.lantara.xizhi_common.base

import android.os.Bundle

abstract class BasePresenterActivity<V, T : BasePresenter<V>> : BaseActivity() {

    @JvmField
    protected var mPresenter: T? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = initPresenter()
        // The subclass is expected to implement V itself.
        mPresenter!!.attachView(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter!!.detachView()
    }

    /**
     * 创建Presenter
     */
    protected abstract fun initPresenter(): T

}
