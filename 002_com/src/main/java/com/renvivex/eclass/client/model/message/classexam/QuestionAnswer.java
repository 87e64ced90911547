package com.renvivex.eclass.client.model.message.classexam;

import com.renvivex.eclass.client.model.message.classexam.bean.Answer;

/**
 * One answer sent to the teacher: the class exam's 12/1 and the competition's 13/1 (with its
 * score, combo and time).
 */
public class QuestionAnswer {
    private String taskId;
    private String userId;
    private Answer answer;
    private int combo;
    private int state;
    private int usedTime;
    private int score;
    private int bonusScore;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUsedTime(int usedTime) {
        this.usedTime = usedTime;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setBonusScore(int bonusScore) {
        this.bonusScore = bonusScore;
    }
}
