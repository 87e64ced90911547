/*
 * Numeric codes for what a conference view shows; updateViewState sends the int from getValue.
 */
package com.synevel.maxme;

// 视频流、屏幕共享、白板展示
public enum MaxViewState {

    MAX_VIEW_STATE_VIDEO(0),

    MAX_VIEW_STATE_DESKTOP(1),

    MAX_VIEW_STATE_WHITEBOARD(2);

    MaxViewState(int value) {
        this.value = value;
    }

    /**
     * Any value other than 0 or 1 maps to WHITEBOARD, for example 7 or -1.
     */
    public static MaxViewState getEnumFromValue(int viewState) {
        switch (viewState) {
            case 0:
                return MAX_VIEW_STATE_VIDEO;
            case 1:
                return MAX_VIEW_STATE_DESKTOP;
            default:
                return MAX_VIEW_STATE_WHITEBOARD;
        }
    }

    private int value;

    public int getValue() {
        return value;
    }

}
