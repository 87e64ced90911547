/*
 * Command message with no fields; its explicit empty constructor does nothing beyond the default.
 */
package com.renvivex.eclass.client.model.message.webrtc;

import com.renvivex.eclass.client.model.message.CommandMessage;

/**
 * PC屏幕镜像请求
 */
public class StartMirrorRequest extends CommandMessage {

    public StartMirrorRequest() {
    }
}
