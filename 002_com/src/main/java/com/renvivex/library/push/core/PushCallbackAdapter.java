/*
 * Receives the native library's replies to alias, tag and public requests and only logs each one
 * with its sequence id. describeResponse prints a null reply as "null".
 */
package com.renvivex.library.push.core;

import com.renvivex.library.push.common.PushLog;
import com.renvivex.rtmq.base.jni.BaseResponse;
import com.renvivex.rtmq.push.jni.AliasResponse;
import com.renvivex.rtmq.push.jni.IPushCallbackObserver;
import com.renvivex.rtmq.push.jni.TagResponse;

final class PushCallbackAdapter implements IPushCallbackObserver {
    private PushManager manager;

    PushCallbackAdapter(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPushAliasResponseCallback(AliasResponse response, long id) {
        // Nothing is forwarded to the listener here; alias and tag values reach it through
        // PushManager.fetchAlias and fetchTags.
        PushLog.logDebug("RenvivexPush", "onPushAliasResponseCallback: " + PushManager.describeResponse(response) + ", sequence: " + id);
    }

    @Override
    public final void onPushPublicResponseCallback(BaseResponse response, long id) {
        PushLog.logDebug("RenvivexPush", "onPushPublicResponseCallback: " + PushManager.describeResponse(response) + ", sequence: " + id);
    }

    @Override
    public final void onPushTagResponseCallback(TagResponse response, long id) {
        PushLog.logDebug("RenvivexPush", "onPushTagResponseCallback: " + PushManager.describeResponse(response) + ", sequence: " + id);
    }
}
