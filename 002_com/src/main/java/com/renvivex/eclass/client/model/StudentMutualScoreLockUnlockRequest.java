/*
 * Command message carrying one int flag for the student's mutual-scoring lock; the isEvaluating
 * accessor returns an int, not a boolean.
 */
package com.renvivex.eclass.client.model;

import com.renvivex.eclass.client.model.message.CommandMessage;

/**
 * 学生端互评锁屏解锁
 */
public class StudentMutualScoreLockUnlockRequest extends CommandMessage {

    private int isEvaluating; //1 评分 0 或其他上课

    public int isEvaluating() {
        return isEvaluating;
    }

    public void setEvaluating(int evaluating) {
        isEvaluating = evaluating;
    }

}
