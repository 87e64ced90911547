package com.lantara.xizhi_course.dto.data;

/**
 * Pairs a list position with an isCurrentEnd flag. The no-arg constructor leaves the position at 0
 * and the flag false, while the two-argument one sets both at once.
 */
public class TopicAnalysisAdapterAnimData {
    private int currentPosition;
    private boolean isCurrentEnd;

    public TopicAnalysisAdapterAnimData() {
    }

    public TopicAnalysisAdapterAnimData(int currentPosition,
                                        boolean isCurrentEnd) {
        this.currentPosition = currentPosition;
        this.isCurrentEnd = isCurrentEnd;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    /**
     * The getter and setter drop the is prefix from the field, so the bean property name is
     * currentEnd.
     */
    public boolean isCurrentEnd() {
        return isCurrentEnd;
    }

    public void setCurrentEnd(boolean currentEnd) {
        isCurrentEnd = currentEnd;
    }

    @Override
    public String toString() {
        return "TopicAnalysisAdapterAnimData{" +
                "currentPosition=" + currentPosition +
                ", isCurrentEnd=" + isCurrentEnd +
                '}';
    }
}
