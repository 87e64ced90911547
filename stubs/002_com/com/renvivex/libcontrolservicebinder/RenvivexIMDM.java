package com.renvivex.libcontrolservicebinder;

import android.content.Context;

/**
 * Plain stand-in for the tablet's MDM control service binder (a device service): it keeps the
 * class and student LED flags and the last message sent to each.
 */
public class RenvivexIMDM {

    public boolean classFlag, studentFlag;
    public String classMessage, studentMessage;

    public RenvivexIMDM(Context context) {
    }

    public void setClassFlag(boolean flag) {
        classFlag = flag;
    }

    public void setStudentFlag(boolean flag) {
        studentFlag = flag;
    }

    public void sendClassMessage(String message) {
        classMessage = message;
    }

    public void sendStudentMessage(String message) {
        studentMessage = message;
    }
}
