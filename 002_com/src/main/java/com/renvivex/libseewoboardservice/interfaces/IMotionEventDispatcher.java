package com.renvivex.libseewoboardservice.interfaces;

import com.renvivex.libseewoboardservice.RenvivexBoardServiceConfig;

/**
 * Both setters return an IMotionEventDispatcher so calls can chain, as in
 * setConfig(config).setListener(listener).start().
 */
public interface IMotionEventDispatcher {
    /**
     * 设置配置
     *
     * @param moduleConfig 模块配置
     * @return {@link IMotionEventDispatcher}
     */
    IMotionEventDispatcher setConfig(RenvivexBoardServiceConfig moduleConfig);

    /**
     * 设置外设监听器
     *
     * @param listener 外设监听器
     * @return {@link IMotionEventDispatcher}
     */
    IMotionEventDispatcher setListener(IExternalDeviceListener listener);

    /**
     * 开启
     */
    void start();

    /**
     * 关闭
     */
    void stop();

    /**
     * 释放
     */
    void release();
}
