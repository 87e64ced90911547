package com.renvivex.eclass.client.model.http;

import com.renvivex.eclass.studentzone.repository.model.FridayDataInfo;

public class FridayDataInfoResponse extends BaseResponse {

    /**
     * Stays null until setData is called, so read it with a null check.
     */
    private FridayDataInfo data;

    public FridayDataInfo getData() {
        return data;
    }

    public void setData(FridayDataInfo data) {
        this.data = data;
    }
}
