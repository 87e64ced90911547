/*
 * Encodes outbound command messages into bytes. It logs each message with the peer address and
 * then writes the frame produced by one of two helper routines, chosen by message class.
 */
package com.renvivex.eclass.client.socket.netty.handler;

import com.renvivex.eclass.client.helper.CommandMessageHelper;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.model.message.CommonSendMessage;
import com.renvivex.log.loglib.FLog;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

/**
 * 数据编码处理类
 */
public class CommandEncoder extends MessageToByteEncoder {
    private static final String TAG = CommandEncoder.class.getSimpleName();

    /**
     * The superclass is raw, so it accepts every outbound object, and anything that is not a
     * CommandMessage fails this cast with a ClassCastException.
     */
    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
        writeMessage(ctx, (CommandMessage) msg, out);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The super call forwards the exception to the next handler before it is logged.
        super.exceptionCaught(ctx, cause);
        FLog.errorWithThrowable(TAG, "CommandEncoder exception", cause);
    }

    protected void writeMessage(ChannelHandlerContext ctx, CommandMessage msg, ByteBuf out) throws Exception {
        if (msg == null) {
            throw new NullPointerException("package is null");
        }

        FLog.info(TAG, ctx.channel().remoteAddress() + ": " + msg.toString());
        // CommonSendMessage instances, including subclasses, use encodeFrameAlt; every other
        // CommandMessage uses encodeFrame.
        if (msg instanceof CommonSendMessage) {
            out.writeBytes(CommandMessageHelper.encodeFrameAlt(msg));
        } else {
            out.writeBytes(CommandMessageHelper.encodeFrame(msg));
        }
    }
}
