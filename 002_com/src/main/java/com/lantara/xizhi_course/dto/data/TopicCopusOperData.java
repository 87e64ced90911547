package com.lantara.xizhi_course.dto.data;

import com.lantara.xizhi_course.dto.bean.CQTCorpusBean;

/**
 * Carries a CQTCorpusBean with its list position and an isCurrentEnd flag. It follows the same
 * layout as TopicAnalysisAdapterAnimData and adds only the data field; toString prints data
 * through the bean's own toString.
 */
public class TopicCopusOperData{
    private int currentPosition;
    private CQTCorpusBean data;
    /**
     * The no-arg constructor leaves this false, currentPosition 0 and data null.
     */
    private boolean isCurrentEnd;

    public TopicCopusOperData() {
    }

    public TopicCopusOperData(int currentPosition,
                              CQTCorpusBean data, boolean isCurrentEnd) {
        this.currentPosition = currentPosition;
        this.data = data;
        this.isCurrentEnd = isCurrentEnd;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public CQTCorpusBean getData() {
        return data;
    }

    public void setData(CQTCorpusBean data) {
        this.data = data;
    }

    public boolean isCurrentEnd() {
        return isCurrentEnd;
    }

    public void setCurrentEnd(boolean currentEnd) {
        isCurrentEnd = currentEnd;
    }

    @Override
    public String toString() {
        return "TopicCopusOperData{" +
                "currentPosition=" + currentPosition +
                ", data=" + data +
                ", isCurrentEnd=" + isCurrentEnd +
                '}';
    }
}
