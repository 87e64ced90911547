/*
 * Plain stand-in for the iFlytek MSC speech SDK: one chunk of a recognition result, as JSON
 * {"sn","ls","bg","ed","ws":[{"bg","cw":[{"w","sc"}]}]}.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
