/*
 * Pairs a boolean result with a nullable CQTQaResponseErrorBean; the code ties neither value to
 * the other, so result can be true while error is set.
 */
package com.lantara.xizhi_course.dto.bean;

import androidx.annotation.Nullable;

public class CQTQaResponseData {
    /**
     * Defaults to false when the empty constructor is used.
     */
    private boolean result;
    private @Nullable CQTQaResponseErrorBean error;

    public CQTQaResponseData() {
    }

    public CQTQaResponseData(boolean result, @Nullable CQTQaResponseErrorBean error) {
        this.result = result;
        this.error = error;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    @Nullable
    public CQTQaResponseErrorBean getError() {
        return error;
    }

    public void setError(@Nullable CQTQaResponseErrorBean error) {
        this.error = error;
    }

    /**
     * The error prints through its own toString, and an empty object gives
     * CQTQaResponseData{result=false, error=null}.
     */
    @Override
    public String toString() {
        return "CQTQaResponseData{" +
                "result=" + result +
                ", error=" + error +
                '}';
    }
}
