package com.renvivex.eclass.client.model.http;

/** The access code of a group's ENow cooperation. */
public class AccessCodeResponse extends BaseResponse {

    private AccessCode data;

    public AccessCode getData() {
        return data;
    }

    public void setData(AccessCode data) {
        this.data = data;
    }

    public static class AccessCode {
        private String accessCode;

        public String getAccessCode() {
            return accessCode;
        }

        public void setAccessCode(String accessCode) {
            this.accessCode = accessCode;
        }
    }
}
