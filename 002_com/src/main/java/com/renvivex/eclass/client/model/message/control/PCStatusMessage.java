/*
 * Command message bundling a snapshot of PC state: play, lamp, lock and shutdown flags held as
 * ints, a subject name and an HTTP port. Each field is a plain value with a getter and setter that
 * store input unchecked, so any field never set stays 0 or null.
 */
package com.renvivex.eclass.client.model.message.control;

import com.renvivex.eclass.client.model.message.CommandMessage;

/**
 * pc状态同步
 */
public class PCStatusMessage extends CommandMessage {
    // 播放状态
    private int isPlaying;
    // 灯光开关
    private int openLamp;
    // 课程名称
    private String subjectName;
    // 锁屏状态
    private int lockWindow;
    // Http服务端口
    private int httpPort;
    // 关机状态
    private int isShutdown;

    public int getIsPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(int isPlaying) {
        this.isPlaying = isPlaying;
    }

    public int getOpenLamp() {
        return openLamp;
    }

    public void setOpenLamp(int openLamp) {
        this.openLamp = openLamp;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getLockWindow() {
        return lockWindow;
    }

    public void setLockWindow(int lockWindow) {
        this.lockWindow = lockWindow;
    }

    /**
     * The port is an int with no range check; an unset port reads as 0.
     */
    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public int getIsShutdown() {
        return isShutdown;
    }

    public void setIsShutdown(int isShutdown) {
        this.isShutdown = isShutdown;
    }
}
