package com.renvivex.rtmq.push.jni;

import com.google.gson.JsonObject;
import com.renvivex.rtmq.base.jni.BaseResponse;
import com.renvivex.rtmq.base.jni.RtmqBase;
import com.renvivex.rtmq.base.jni.RtmqContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Plain stand-in for the native push client (a device library on rtmq_base's connection): the
 * alias and tags are kept here and told to the server, which pushes to them; the server's messages
 * and notifications go to the push observer unless push is stopped.
 */
public class RtmqPush {

    private static volatile IPushObserver observer;
    private static volatile IPushCallbackObserver callbackObserver;
    private static volatile String alias = "";
    private static final Set<String> tags = new LinkedHashSet<>();
    private static volatile boolean stopped;

    public void setPushObserver(IPushObserver pushObserver) {
        observer = pushObserver;
    }

    public void setPushCallbackObserver(IPushCallbackObserver pushCallbackObserver) {
        callbackObserver = pushCallbackObserver;
    }

    /** A line from the server: a message or a notification. */
    public static void receive(JsonObject json) {
        IPushObserver o = observer;
        if (o == null || stopped) {
            return;
        }
        RtmqContext context = new RtmqContext();
        if ("message".equals(json.get("op").getAsString())) {
            PushMessage message = new PushMessage();
            message.message = json.get("message").getAsString();
            message.metaMessage.msgId = json.get("msgId").getAsLong();
            o.onPushMessageCallback(message, context);
        } else if ("notification".equals(json.get("op").getAsString())) {
            PushNotification notification = new PushNotification();
            notification.title = json.has("title") ? json.get("title").getAsString() : "";
            notification.alert = json.get("alert").getAsString();
            notification.extras = json.has("extras") ? json.get("extras").getAsString() : "";
            notification.metaMessage.msgId = json.get("msgId").getAsLong();
            o.onPushNotificationCallback(notification, context);
        }
    }

    private static BaseResponse tell(String op, Object value) {
        JsonObject json = new JsonObject();
        json.addProperty("op", op);
        json.addProperty("value", String.valueOf(value));
        return RtmqBase.send(json) ? new BaseResponse(0, "") : new BaseResponse(-1, "not connected");
    }

    public BaseResponse setAlias(String newAlias) {
        BaseResponse response = tell("alias", newAlias);
        if (response.code == 0) {
            alias = newAlias;
        }
        return response;
    }

    public BaseResponse deleteAlias() {
        return setAlias("");
    }

    public AliasResponse getAlias() {
        AliasResponse response = new AliasResponse();
        response.alias = alias;
        return response;
    }

    private BaseResponse changeTags(Runnable change) {
        synchronized (tags) {
            change.run();
            return tell("tags", String.join(",", tags));
        }
    }

    public BaseResponse addTags(String[] added) {
        return changeTags(() -> tags.addAll(Arrays.asList(added)));
    }

    public BaseResponse setTags(String[] set) {
        return changeTags(() -> {
            tags.clear();
            tags.addAll(Arrays.asList(set));
        });
    }

    public BaseResponse deleteTags(String[] deleted) {
        return changeTags(() -> tags.removeAll(Arrays.asList(deleted)));
    }

    public BaseResponse cleanTags() {
        return changeTags(tags::clear);
    }

    public TagResponse getTags() {
        TagResponse response = new TagResponse();
        synchronized (tags) {
            response.tags = new ArrayList<>(tags);
        }
        return response;
    }

    public BaseResponse openMessage(long messageId) {
        return tell("opened", messageId);
    }

    public void stopPush() {
        stopped = true;
    }

    public void resumePush() {
        stopped = false;
    }

    public boolean isPushStopped() {
        return stopped;
    }
}
