package com.renvivex.eclass.client.model.message.photo;

import com.renvivex.eclass.client.model.message.CommandMessage;

public class UploadPhotoRequest extends CommandMessage {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
