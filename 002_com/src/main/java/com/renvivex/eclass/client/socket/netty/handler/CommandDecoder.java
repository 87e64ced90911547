/*
 * Turns inbound bytes into command messages. Each decode call drains every readable byte and hands
 * them to a per-decoder helper, and the helper's result goes on to the next inbound handler.
 * Errors are passed along the pipeline first and then logged.
 */
package com.renvivex.eclass.client.socket.netty.handler;

import com.renvivex.eclass.client.helper.CommandMessageHelper;
import com.renvivex.log.loglib.FLog;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;

/**
 * 解码器
 */
public class CommandDecoder extends LengthFieldBasedFrameDecoder {
    private static final String TAG = CommandDecoder.class.getSimpleName();

    /**
     * Each decoder owns its own helper, so each channel's pipeline needs its own decoder, as Netty
     * byte decoders cannot be shared.
     */
    private CommandMessageHelper messageHelper = new CommandMessageHelper();

    public CommandDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);
        FLog.errorWithThrowable(TAG, "CommandDecoder exception", cause);
    }

    /**
     * Replaces the length-field framing entirely, so the constructor's frame settings are not
     * consulted here. A null result from parseFrames adds nothing to the output list.
     */
    @Override
    protected Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {
        byte[] data = new byte[in.readableBytes()];
        in.readBytes(data);
        FLog.info(TAG, "receive data: " + data.length);

        return messageHelper.parseFrames(data, data.length);
    }
}
