/*
 * Response wrapper whose captcha payload is held in data, alongside whatever BaseResponse itself
 * carries.
 */
package com.renvivex.eclass.login.model;

import com.renvivex.eclass.client.model.http.BaseResponse;

public class CaptchaInfoResponse extends BaseResponse {
    private CaptchaInfo data;

    public CaptchaInfo getData() {
        return data;
    }

    public void setData(CaptchaInfo data) {
        this.data = data;
    }
}
