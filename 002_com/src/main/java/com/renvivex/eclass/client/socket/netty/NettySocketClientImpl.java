/*
 * Uses Netty to connect over TCP to one or more candidate servers at once and keeps the first that
 * succeeds as the active channel. connect starts a non-blocking connect per host and records its
 * future in connectFutures. The shared listener, on success, drops the other pending attempts,
 * replaces any old channel, keeps the host as serverAddress and posts connection-complete; a
 * failure posts a connect-error action. Sends and disconnects are queued on a private
 * HandlerThread so writes and teardown run in order on one thread. init must run first because it
 * creates the handler and the bootstrap.
 */
package com.renvivex.eclass.client.socket.netty;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.model.message.CommandMessage;
import com.renvivex.eclass.client.socket.ISocketClient;
import com.renvivex.eclass.client.socket.netty.handler.CommandDecoder;
import com.renvivex.eclass.client.socket.netty.handler.CommandEncoder;
import com.renvivex.eclass.client.socket.netty.handler.CommandHandler;
import com.renvivex.log.loglib.FLog;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateHandler;
import io.netty.util.concurrent.Future;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class NettySocketClientImpl implements ISocketClient {

    /**
     * Message codes for the private handler; within this class only their being distinct matters.
     */
    private static final int MSG_SEND_COMMAND = 547;
    private static final int MSG_DISCONNECT = 548;

    private Bootstrap bootstrap;
    private EventLoopGroup eventLoopGroup;

    private HandlerThread handlerThread;
    private Handler handler;

    /**
     * Set true when a connect succeeds and false when the handler processes a disconnect.
     */
    private boolean connected;
    /**
     * Holds only the host part, for example "hostA" taken from a remote address of "/hostA:9000".
     */
    private String serverAddress;
    private Channel channel;
    private ChannelFuture lastConnectFuture;
    /**
     * Keyed by the host string given to connect, so a second connect to the same host replaces the
     * earlier attempt.
     */
    private Map<String, ChannelFuture> connectFutures = new HashMap<>();

    private ChannelFutureListener connectListener = new ChannelFutureListener() {
        @Override
        public void operationComplete(ChannelFuture future) throws Exception {
            onConnectComplete(future);
        }

        public void onConnectComplete(ChannelFuture future) throws Exception {
            if (future != null) {
                if (future.isSuccess()) {
                    // The remote address string starts with a separator that substring(1) drops,
                    // so "/hostA:9000" becomes "hostA:9000" and remoteHost becomes "hostA".
                    String remoteAddress = future.channel().remoteAddress().toString();
                    remoteAddress = remoteAddress.substring(1);
                    String remoteHost = remoteAddress.split(":")[0];
                    // the first successful connection wins; drop the other pending ones
                    for (Map.Entry<String, ChannelFuture> stringChannelFutureEntry : connectFutures.entrySet()) {
                        if (!stringChannelFutureEntry.getKey().equals(remoteHost)) {
                            // Attempts that have not succeeded, whether pending or failed, lose
                            // the listener so they cannot later replace the winner, and their
                            // pipelines are closed.
                            if (!stringChannelFutureEntry.getValue().isSuccess()) {
                                stringChannelFutureEntry.getValue().removeListener(this);
                                stringChannelFutureEntry.getValue().channel().pipeline().close();
                                stringChannelFutureEntry.getValue().channel().closeFuture();
                            }
                        }
                    }
                    // Emptied so that closeAllChannels and later connects do not touch the winning
                    // channel.
                    connectFutures.clear();
                    // Any earlier active channel is closed before the new one takes its place.
                    if (channel != null) {
                        channel.pipeline().close();
                        channel.closeFuture();
                    }
                    channel = future.channel();
                    serverAddress = future.channel().remoteAddress().toString().substring(1);
                    String[] split = serverAddress.split(":");
                    serverAddress = split[0];
                    // Posts both the bare host and the host:port string.
                    CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_CONNECTING_SERVER_COMPLETE), true, serverAddress, remoteAddress);
                    connected = true;
                } else {
                    FLog.info("NettySocketClientImpl", "connect error: " + future.channel().remoteAddress());
                    CoreManager.getInstance().postAction(new Action(ConnectLogic.ACTION_OFFLINE_CONNECT_ERROR));
                }
            }
        }
    };

    public NettySocketClientImpl() {

    }

    @Override
    public void init() {
        // Returns early once the handler thread exists, so the bootstrap and event loop group are
        // built only once.
        if (handlerThread != null) {
            return;
        }
        handlerThread = new HandlerThread("NettySocketClientImpl");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_SEND_COMMAND) {
                    // A send made before any connection succeeds finds no channel, and the command
                    // is dropped.
                    if (msg.obj == null || channel == null) {
                        return;
                    }
                    channel.writeAndFlush(msg.obj);
                } else if (msg.what == MSG_DISCONNECT) {
                    if (channel != null) {
                        channel.pipeline().close();
                        channel.close();
                    }
                    // Clearing the channel here makes later queued sends no-ops until a new
                    // connection succeeds.
                    channel = null;
                    connected = false;
                    closeAllChannels();
                }
            }
        };

        initBootstrap();
    }

    @Override
    public void connect(String serverAddress, int port) {
        // A port of -1 starts no connection.
        if (port == -1) {
            return;
        }
        FLog.info("NettySocketClientImpl", "connectToServer: " + serverAddress + ", " + port + "， " + Thread.currentThread().getName());
        // Reconnecting to a host detaches the listener from its previous attempt and closes that
        // pipeline, so only the newest attempt can report back.
        if (connectFutures.containsKey(serverAddress)) {
            ChannelFuture channelFuture = connectFutures.get(serverAddress);
            channelFuture.removeListener(connectListener);
            if (channelFuture.channel() != null) {
                channelFuture.channel().pipeline().close();
                channelFuture.channel().closeFuture();
            }
        }
        lastConnectFuture = bootstrap.connect(serverAddress, port);
        connectFutures.put(serverAddress, lastConnectFuture);
        lastConnectFuture.addListener(connectListener);
    }

    @Override
    public String getServerAddress() {
        return serverAddress;
    }

    @Override
    public void sendMessage(CommandMessage commandMessage) {
        // Runs on the caller's thread; the actual write happens in order on the handler thread.
        Message msg = handler.obtainMessage(MSG_SEND_COMMAND);
        msg.obj = commandMessage;
        handler.sendMessage(msg);
    }

    @Override
    public void disconnect() {
        // Cleared at once, so getServerAddress returns null before the teardown has run.
        serverAddress = null;
        // Pending sends are removed so nothing is written after the disconnect request.
        handler.removeMessages(MSG_SEND_COMMAND);
        handler.sendEmptyMessage(MSG_DISCONNECT);
    }

    @Override
    public void release() {

    }

    private void initBootstrap() {
        eventLoopGroup = new NioEventLoopGroup();
        bootstrap = new Bootstrap();
        bootstrap.group(eventLoopGroup)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .handler(new ChannelInitializer<Channel>() {
                    @Override
                    protected void initChannel(Channel ch) throws Exception {
                        initPipeline((SocketChannel) ch);
                    }

                    protected void initPipeline(SocketChannel channel) throws Exception {
                        ChannelPipeline pipeline = channel.pipeline();
                        // Fires reader and writer idle events after 8 seconds of silence each,
                        // with the all-idle check disabled, for the handlers after it. Inbound
                        // data passes the decoder and then CommandHandler; writeAndFlush output
                        // goes through the encoder.
                        pipeline.addLast(new IdleStateHandler(8, 8, 0, TimeUnit.SECONDS));
                        pipeline.addLast("decoder", new CommandDecoder(65536, 0, 4, -4, 0));
                        pipeline.addLast("encoder", new CommandEncoder());
                        pipeline.addLast(new CommandHandler());
                    }
                });
    }

    /**
     * Closes every remembered connect attempt, detaches the listener and empties the map. It runs
     * on the handler thread after the active channel is closed.
     */
    private void closeAllChannels() {
        synchronized (this) {
            for (Map.Entry<String, ChannelFuture> connectFutureEntry : connectFutures.entrySet()) {
                ChannelFuture channelFuture = connectFutureEntry.getValue();
                channelFuture.removeListener(connectListener);
                if (channelFuture.channel() != null) {
                    channelFuture.channel().pipeline().close();
                    channelFuture.channel().closeFuture();
                }
            }
            connectFutures.clear();
        }
    }
}
