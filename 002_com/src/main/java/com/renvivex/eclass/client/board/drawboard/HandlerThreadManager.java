/*
 * Runs one background looper thread through a lazily created singleton and forwards every message
 * its handler receives to the one registered listener. getHandler starts the thread on first use,
 * and each direct call to startHandlerThread creates a new thread and handler. destroy clears the
 * listener, drops pending MSG_DRAW messages and quits the looper. removeHandlerMessage and destroy
 * use the handler directly, so the thread must have been started before either is called.
 */
package com.renvivex.eclass.client.board.drawboard;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.renvivex.eclass.client.board.BasePostilBoardImpl;

public class HandlerThreadManager {
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private HandlerThreadListener threadListener;
    private static final int MSG_DRAW = 0x123;

    private HandlerThreadManager(){}

    public static HandlerThreadManager getInstance(){
        return SingletonHolder.manager;
    }


    public void setHandlerThreadListener(HandlerThreadListener threadListener){
        this.threadListener = threadListener;
    }

    public void startHandlerThread(){
        mHandlerThread = new HandlerThread(BasePostilBoardImpl.class.getSimpleName() + "_" + hashCode());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after destroy has cleared the listener are dropped.
                if (null != threadListener){
                    threadListener.handleThreadMessage(msg);
                }
            }
        };
    }

    public Handler getHandler(){
        if (null == mHandler){
            startHandlerThread();
        }
        return mHandler;
    }

    //-----------------------------单例静态内部类-----------------------------
        private static class SingletonHolder{
            /**
             * The holder class is loaded only on the first getInstance call, so the class loader
             * creates the instance lazily and only once.
             */
            private static final HandlerThreadManager manager = new HandlerThreadManager();
        }
    //-----------------------------单例静态内部类-----------------------------

    public void removeHandlerMessage(int what){
        mHandler.removeMessages(what);
    }

    public void destroy(){
        threadListener = null;
        mHandler.removeMessages(MSG_DRAW);
        mHandlerThread.quit();
    }

}
