/*
 * Plain holder for one answer: the answer text, the order of the question it answers, an audio
 * duration that starts at 0, and two process strings. It has no logic, and every field is read and
 * written only through its getter and setter. The empty constructor leaves the other fields null
 * or 0.
 */
package com.renvivex.eclass.client.model.message.classexam.bean;

public class Answer {
    private String answer;//回答的答案
    private int audioDuration = 0;//音频时长（s）
    private int questionOrder;//回答的问题序号
    private String process;
    private String audioAnswerProcess;

    public Answer() {
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getQuestionOrder() {
        return questionOrder;
    }

    public void setQuestionOrder(int questionOrder) {
        this.questionOrder = questionOrder;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getAudioAnswerProcess() {
        return audioAnswerProcess;
    }

    public void setAudioAnswerProcess(String audioAnswerProcess) {
        this.audioAnswerProcess = audioAnswerProcess;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }
}
