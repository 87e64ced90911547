package com.renvivex.eclass.client.display;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 显示上下文接口，包装显示模块Display的实现类
 */
public interface IDisplayContext {

    /**
     * 获取关联的上下文
     *
     * @return 上下文
     */
    Context getContext();

    /**
     * 要求刷新显示内容
     */
    void invalidate();

    /**
     * 获取显示内容的容器view
     *
     * @return view
     */
    FrameLayout getContainer();

}
