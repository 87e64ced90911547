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

    private RefreshKernel b;
    // 代理首次被调用时依次记下的三个 RefreshKernel 方法
    private Method c;
    private Method d;
    private Method e;

    public RefreshHeaderWrapper(View wrapper) {
        super(wrapper);
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
        if (mWrappedView instanceof RefreshInternal) {
            // The proxy stands in for the kernel. Each of the three calls below must return
            // RefreshKernel, or invoke does not record its Method.
            RefreshKernel refreshKernel = (RefreshKernel) Proxy.newProxyInstance(RefreshKernel.class.getClassLoader(), new Class[]{RefreshKernel.class}, this);
            // While b is still null, these calls only fill c, d and e in this order. Reordering
            // them changes which kernel method each one is routed to.
            refreshKernel.requestDrawBackgroundForFooter(0);
            refreshKernel.requestRemeasureHeightForFooter();
            refreshKernel.requestFooterNeedTouchEventWhenLoading(false);
            // Set only after the three recording calls. If it were set earlier, those calls would
            // be forwarded to kernel instead of being recorded.
            b = kernel;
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
        if (b != null) {
            // Calls to the recorded footer methods are routed to the header ones: c to the
            // background colour, d to the remeasure, e to the touch request. All other calls go
            // through unchanged.
            if (method.equals(c)) {
                b.requestDrawBackgroundForHeader((int) args[0]);
            } else if (method.equals(d)) {
                b.requestRemeasureHeightForHeader();
            } else if (method.equals(e)) {
                b.requestHeaderNeedTouchEventWhenRefreshing((boolean) args[0]);
            } else {
                result = method.invoke(b, args);
            }
        }
        // Returning the proxy keeps chained calls on the proxy, so they are routed as well.
        if (method.getReturnType().equals(RefreshKernel.class)) {
            if (b == null && RefreshKernel.class.equals(method.getDeclaringClass())) {
                if (c == null) {
                    c = method;
                } else if (d == null){
                    d = method;
                } else if (e == null){
                    e = method;
                }
            }
            return proxy;
        }
        return result;
    }

}
