/*
 * Names an action by a string and builds its lookup key, which is the name when multipleKey is
 * null and "multipleKey:name" otherwise, the same form CoreManager.buildKey produces. The mark is
 * a free integer slot where -1 means unset.
 */
package com.renvivex.clvlib.core;

/**
 * 用来标识当前发送的 Action 类型
 *
 * <p>
 * {@link #clearMark()} 和 {@link #setMark(int)} 和 {@link #getMark()} 用于给 Action 设置自定义标志
 */
public class Action {

    private String action;
    private String multipleKey;
    private int mark = -1;

    public Action(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public String getMultipleKey() {
        return multipleKey;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void clearMark() {
        this.mark = -1;
    }

    public int getMark() {
        return mark;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof String)
            return String.valueOf(object).equals(getKey());

        if (object instanceof Action) {
            Action action = (Action) object;
            if (action.action != null)
                return action.getKey().equals(getKey());
        }
        return super.equals(object);
    }

    public String getKey() {
        return multipleKey == null ? action : multipleKey + ":" + action;
    }

    @Override
    public String toString() {
        return "[action:" + action + ", multipleKey:" + multipleKey + "]";
    }
}
