package com.huawei.android.hms.agent.push.handler;

/** Plain stand-in for Huawei's HMS push agent: the result of getToken. */
public interface GetTokenHandler {
    void onResult(int rtnCode);
}
