package com.renvivex.eclass.client.model.message.remotescreen;

import com.renvivex.eclass.client.model.message.CommandMessage;

/**
 * The PC's answer (6/1001) to the student's upload request of a remote screenshot: result 1 lets
 * the upload go on, to uploadUrl.
 */
public class UploadImageReply extends CommandMessage {

    private int result;
    private String uploadUrl;

    public int getResult() {
        return result;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }
}
