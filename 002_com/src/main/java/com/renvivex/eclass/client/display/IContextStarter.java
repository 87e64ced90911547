package com.renvivex.eclass.client.display;

import android.content.Context;
import android.os.Bundle;

/**
 * 上下文启动器接口，包装启动模块的方法
 */
public interface IContextStarter {

    /**
     * 启动模块
     *
     * @param context     上下文
     * @param bundle      参数
     * @param displayClass 模块Class
     */
    void startModule(Context context, Bundle bundle, Class<? extends BaseInteractModuleDisplay> displayClass);
}
