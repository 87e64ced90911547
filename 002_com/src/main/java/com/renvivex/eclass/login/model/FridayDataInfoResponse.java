/*
 * Response wrapper whose FridayDataInfo payload is held in data, with the shared response fields
 * inherited from BaseResponse.
 */
package com.renvivex.eclass.login.model;

import com.renvivex.eclass.client.model.http.BaseResponse;
import com.renvivex.eclass.studentzone.repository.model.FridayDataInfo;

public class FridayDataInfoResponse extends BaseResponse {
    private FridayDataInfo data;

    public FridayDataInfo getData() {
        return data;
    }

    public void setData(FridayDataInfo data) {
        this.data = data;
    }
}
