/*
 * Static entry points for reporting monitored calls: they reject null or empty input with a log
 * message and hand entities to MonitorHelper, which queues the upload on a worker. Any exception
 * thrown while queuing is logged and not passed on to the caller.
 */
package com.evrebex.myou.monitor;

import android.content.Context;

import com.evrebex.myou.monitor.model.BasicMonitorEntity;
import com.evrebex.util.ExceptionUtil;
import com.evrebex.util.LogUtil;

import java.util.ArrayList;

/**
 * 对外接口封装
 */
public class MengYouMonitor {

    /**
     * 发送http接口到数据统计
     * @param context 上下文
     * @param httpMonitorEntityEntity 监控对象
     */
    public static void send(Context context, ArrayList<BasicMonitorEntity> httpMonitorEntityEntity) {
        // An empty list counts as invalid, the same as a null one.
        if (context == null || httpMonitorEntityEntity == null || httpMonitorEntityEntity.size() == 0) {
            LogUtil.error("参数为空");
            return;
        }

        // Only failures while queuing are caught here; errors during the later upload are handled
        // inside MonitorHelper's runnable.
        try {
            MonitorHelper.sendEntities(context, httpMonitorEntityEntity);
        } catch (Exception e) {
            LogUtil.error("调用接口监控时send接口出错");
            LogUtil.error(ExceptionUtil.getStackTraceString(e));
        }
    }
    
    /**
     * 发送http接口到数据统计
     * @param context 上下文
     * @param httpMonitorEntityEntity 监控对象
     */
    public static void send(Context context, BasicMonitorEntity httpMonitorEntityEntity) {
    	// Single-entity form; MonitorHelper wraps it in a new one-element list.
    	if (context == null || httpMonitorEntityEntity == null) {
    		LogUtil.error("参数为null");
    		return;
    	}
    	
    	try {
    		MonitorHelper.sendEntity(context, httpMonitorEntityEntity);
    	} catch (Exception e) {
    		LogUtil.error("调用接口监控时send接口出错");
    		LogUtil.error(ExceptionUtil.getStackTraceString(e));
    	}
    }
}
