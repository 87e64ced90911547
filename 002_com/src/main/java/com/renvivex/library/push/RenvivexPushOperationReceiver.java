/*
 * Base receiver the host app extends to learn the results of alias and tag operations. onReceive
 * accepts only the OPERATION_RESULT action and reads the operation type extra. It then builds an
 * OperationResult holding either the tag set or the alias and passes it to the matching
 * overridable callback. Other types reach no callback and only produce a debug log line.
 */
package com.renvivex.library.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renvivex.library.push.common.PushConstants;
import com.renvivex.library.push.common.PushLog;
import com.renvivex.library.push.model.OperationResult;

import java.util.Arrays;
import java.util.HashSet;

/**
 * 推送操作结果回调, {@link #onAliasResult(OperationResult)} 与 {@link #onTagsResult(OperationResult)} 默认为空实现
 */
public class RenvivexPushOperationReceiver extends BroadcastReceiver {

    /**
     * 别名操作结果回调
     *
     * @param o 别名结果
     */
    public void onAliasResult(OperationResult o) {}

    /**
     * 标签操作结果回调
     *
     * @param o 标签结果
     */
    public void onTagsResult(OperationResult o) {}

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Intents with no action are dropped before any extras are read.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (TextUtils.equals(action, "com.renvivex.library.push.intent.OPERATION_RESULT")) {
            OperationResult operationResult = new OperationResult();
            // -1 marks a missing type; it matches neither case, so no callback runs and the empty
            // result is only logged.
            int type = intent.getIntExtra("extra_operation_type", -1);
            switch (type) {
                case PushConstants.OPERATION_TYPE_TAGS: // 标签操作结果
                    String[] tags =  intent.getStringArrayExtra("extra_tags");
                    // A missing tag array becomes an empty set, and duplicates collapse: tags {a,
                    // a, b} yield a set of two.
                    operationResult.setTags(new HashSet<>(Arrays.asList(tags == null ? new String[0] : tags)));
                    onTagsResult(operationResult);
                    break;
                case PushConstants.OPERATION_TYPE_ALIAS: // 别名操作结果
                    String alias = intent.getStringExtra("extra_alias");
                    // A missing alias extra is reported as the empty string, never null.
                    operationResult.setAlias(alias == null ? "" : alias);
                    onAliasResult(operationResult);
                    break;
            }
            // Runs after the callback and prints only while PushConfig.debugMode is true.
            PushLog.logDebug("RenvivexPush", "receive action: " + action + " with type: " + type + " and result: " + operationResult.toString());
        }
    }
}
