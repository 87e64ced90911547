/*
 * Message that switches a task to another question. It carries the target order, several timing
 * values, a result flag and a per-question answer status, and all eight fields are read by the
 * inherited toJsonString. The setters store values as given, so answerStatus is the caller's own
 * map. Nothing here checks that questionOrder matches a key in that map.
 */
package com.renvivex.eclass.client.model.message.competition;

import com.renvivex.eclass.client.model.message.CommandMessage;

import java.util.Map;

/**
 * 比拼切换问题请求消息
 *
 */
public class SwitchQuestionReq extends CommandMessage {
    private String taskId;
    private int questionOrder;//切换到大序号
    private int totalCountDown;//全部的剩余时间
    private long ts;//时间戳
    private boolean ignoreLast;//是否忽略最后一秒
    private long usedTime;//走过的时间（ms）
    private boolean showResult;//显示结果
    /**
     * Keys are strings and values are Integer objects, so a get on an absent key returns null
     * rather than 0, and unboxing that null would throw.
     */
    private Map<String,Integer> answerStatus;//每道大题的作答情况

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getQuestionOrder() {
        return questionOrder;
    }

    public void setQuestionOrder(int questionOrder) {
        this.questionOrder = questionOrder;
    }

    public int getTotalCountDown() {
        return totalCountDown;
    }

    public void setTotalCountDown(int totalCountDown) {
        this.totalCountDown = totalCountDown;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public boolean isIgnoreLast() {
        return ignoreLast;
    }

    public void setIgnoreLast(boolean ignoreLast) {
        this.ignoreLast = ignoreLast;
    }

    public long getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(long usedTime) {
        this.usedTime = usedTime;
    }

    public boolean isShowResult() {
        return showResult;
    }

    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
    }

    public Map<String, Integer> getAnswerStatus() {
        return answerStatus;
    }

    public void setAnswerStatus(Map<String, Integer> answerStatus) {
        this.answerStatus = answerStatus;
    }
}
