package com.renvivex.eclass.client.model.message.quiz;

import java.io.Serializable;

public class EnowCooperation implements Serializable {
    private String resId;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }
}
