package com.scwang.smartrefresh.layout.impl;

import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * 刷新头部包装
 */
public class RefreshHeaderWrapper extends RefreshInternalWrapper implements RefreshHeader, InvocationHandler {

    private RefreshKernel mRefreshKernel;
    // 代理首次被调用时依次记下的三个 RefreshKernel 方法
    private Method mRequestDrawBackgroundForFooterMethod;
    private Method mRequestRemeasureHeightForFooterMethod;
    private Method mRequestFooterNeedTouchEventWhenLoadingMethod;

    public RefreshHeaderWrapper(View wrapper) {
        super(wrapper);
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
        if (mWrappedView instanceof RefreshInternal) {
            // The proxy stands in for the kernel. Each of the three calls below must return
            // RefreshKernel, or invoke does not record its Method.
            RefreshKernel refreshKernel = (RefreshKernel) Proxy.newProxyInstance(RefreshKernel.class.getClassLoader(), new Class[]{RefreshKernel.class}, this);
            // While mRefreshKernel is still null, these calls only record the three footer methods
            // in this order. Reordering them changes which kernel method each one is routed to.
            refreshKernel.requestDrawBackgroundForFooter(0);
            refreshKernel.requestRemeasureHeightForFooter();
            refreshKernel.requestFooterNeedTouchEventWhenLoading(false);
            // Set only after the three recording calls. If it were set earlier, those calls would
            // be forwarded to kernel instead of being recorded.
            mRefreshKernel = kernel;
            ((RefreshInternal) mWrappedView).onInitialized(refreshKernel, height, maxDragHeight);
        } else {
            // A plain view gets no proxy. Only the layout param's background colour is passed on to the
            // kernel.
            ViewGroup.LayoutParams lp = mWrappedView.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.LayoutParams) {
                kernel.requestDrawBackgroundForHeader(((SmartRefreshLayout.LayoutParams) lp).backgroundColor);
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        if (mRefreshKernel != null) {
            // Calls to the recorded footer methods are routed to the matching header ones: the
            // background colour, the remeasure and the touch request. All other calls go through
            // unchanged.
            if (method.equals(mRequestDrawBackgroundForFooterMethod)) {
                mRefreshKernel.requestDrawBackgroundForHeader((int) args[0]);
            } else if (method.equals(mRequestRemeasureHeightForFooterMethod)) {
                mRefreshKernel.requestRemeasureHeightForHeader();
            } else if (method.equals(mRequestFooterNeedTouchEventWhenLoadingMethod)) {
                mRefreshKernel.requestHeaderNeedTouchEventWhenRefreshing((boolean) args[0]);
            } else {
                result = method.invoke(mRefreshKernel, args);
            }
        }
        // Returning the proxy keeps chained calls on the proxy, so they are routed as well.
        if (method.getReturnType().equals(RefreshKernel.class)) {
            if (mRefreshKernel == null && RefreshKernel.class.equals(method.getDeclaringClass())) {
                if (mRequestDrawBackgroundForFooterMethod == null) {
                    mRequestDrawBackgroundForFooterMethod = method;
                } else if (mRequestRemeasureHeightForFooterMethod == null){
                    mRequestRemeasureHeightForFooterMethod = method;
                } else if (mRequestFooterNeedTouchEventWhenLoadingMethod == null){
                    mRequestFooterNeedTouchEventWhenLoadingMethod = method;
                }
            }
            return proxy;
        }
        return result;
    }

}
