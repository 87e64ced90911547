/*
 * Event contract: PostDataHelper keys events by getEventId and serializes each through toJson.
 */
package com.evrebex.myou.analyze;

import org.json.JSONObject;

public interface IBaseEvent {

    /**
     * 获取事件ID
     */
    String getEventId();

    /**
     * 将事件转换成JsonObject
     */
    JSONObject toJson();
}
