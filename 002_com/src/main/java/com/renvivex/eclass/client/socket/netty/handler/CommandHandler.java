/*
 * Acts as the last inbound step on the command channel. It turns decoded message arrays into
 * per-message dispatches and any user event into a heartbeat request. When the channel goes
 * inactive, it posts a connection-closed action carrying the server host.
 */
package com.renvivex.eclass.client.socket.netty.handler;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.helper.CommandMessageHelper;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.logic.HeartBeatLogic;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.log.loglib.FLog;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * 网络消息处理
 */
public class CommandHandler extends ChannelInboundHandlerAdapter {
    private static final String TAG = CommandHandler.class.getSimpleName();

    /**
     * Every user event, whatever its type, posts a heartbeat action, and the event is not passed
     * on to later handlers.
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        CoreManager.getInstance().postAction(new Action(HeartBeatLogic.ACTION_SEND_HEARTBEAT));
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        String serverAddress = ctx.channel().remoteAddress().toString().substring(1).split(":")[0];
        FLog.info(TAG, "channelInactive to disconnect: " + serverAddress);

        super.channelInactive(ctx);
        CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_SERVER_CONNECTION_CLOSED), serverAddress);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        FLog.errorWithThrowable(TAG, "CommandHandler exception", cause);
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg == null) {
            return;
        }

        handleMessages(msg);
    }

    private void handleMessages(Object msg) {
        //保证消息顺序性
        if (!(msg instanceof CommandMessage[])) {
            return;
        }

        // Each message is dispatched synchronously on the event loop before the next one, and none
        // is forwarded to later handlers.
        CommandMessage[] messages = (CommandMessage[]) msg;
        for (CommandMessage message: messages) {
            CommandMessageHelper.dispatch(message);
        }
    }
}
