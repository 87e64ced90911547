package com.lantara.xizhi_common.base

import android.os.Bundle

/**
 * A fragment with a presenter, as BasePresenterActivity: created in onCreate, attached to this
 * fragment (which must implement V) and detached in onDestroy.
 */
abstract class BasePresenterFragment<V, T : BasePresenter<V>> : BaseFragment() {

    protected lateinit var mPresenter: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = initPresenter()
        @Suppress("UNCHECKED_CAST")
        mPresenter.attachView(this as V)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detachView()
    }

    protected abstract fun initPresenter(): T
}
