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
        if (a instanceof RefreshInternal) {
            // The proxy stands in for the kernel. Each of the three calls below must return
            // RefreshKernel, or invoke does not record its Method.
            RefreshKernel refreshKernel = (RefreshKernel) Proxy.newProxyInstance(RefreshKernel.class.getClassLoader(), new Class[]{RefreshKernel.class}, this);
            // While b is still null, these calls only fill c, d and e in this order. Reordering
            // them changes which kernel method each one is routed to.
            refreshKernel.b(0);
            refreshKernel.d();
            refreshKernel.b(false);
            // Set only after the three recording calls. If it were set earlier, those calls would
            // be forwarded to kernel instead of being recorded.
            b = kernel;
            ((RefreshInternal) a).onInitialized(refreshKernel, height, maxDragHeight);
        } else {
            // A plain view gets no proxy. Only the layout param's a value is passed on to the
            // kernel.
            ViewGroup.LayoutParams lp = a.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.LayoutParams) {
                kernel.a(((SmartRefreshLayout.LayoutParams) lp).a);
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        if (b != null) {
            // Calls to the recorded methods are routed to other kernel methods: c to b.a(int), d
            // to b.c(), e to b.a(boolean). All other calls go through unchanged.
            if (method.equals(c)) {
                b.a((int) args[0]);
            } else if (method.equals(d)) {
                b.c();
            } else if (method.equals(e)) {
                b.a((boolean) args[0]);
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
