/*
 * Command message carrying a task id, an int port and an image URL for a remote-screen start. All
 * three are stored unchecked; an unset port reads 0 and unset strings read null.
 */
package com.renvivex.eclass.client.model.message.remotescreen;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class StartRemoteScreenRequest extends CommandMessage {

    private String taskId;

    private int port;

    private String imgUrl;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
