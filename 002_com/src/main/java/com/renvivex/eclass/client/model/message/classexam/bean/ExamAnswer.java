/*
 * Mutable record of one answer to an exam question: the answer itself, picture and audio
 * attachments with their upload progress, and scoring and timing results. Apart from the three
 * constructor arguments, every field starts at Java's default of null, 0 or false. Each field
 * changes only through its own setter, which stores the value with no checks and no effect on any
 * other field. Values that describe one upload, such as a task id, a local path and an uploading
 * flag, are kept consistent only by the callers that set them.
 */
package com.renvivex.eclass.client.model.message.classexam.bean;

import com.renvivex.eclass.client.model.AudioUploadModel;

import java.util.List;

public class ExamAnswer {
    private String questionId;
    private String answer;
    private int type;
    private String process;
    private String localPicPath;
    private int index;
    private String uploadPicTaskId;
    /**
     * All three flags start false; isSkip gets that from the default rather than an initializer.
     * The accessors drop the is prefix in their setter names: setUploading, setAnswered and
     * setSkip write these fields.
     */
    private boolean isUploading = false, isAnswered = false,isSkip;
    /**
     * Stored and returned as the same array the caller passed, so changing that array's elements
     * afterwards changes this answer too.
     */
    private String[] blankAnswer;
    private int state;
    private int combo;
    /**
     * usedTime and stuUsedTime are separate longs; setting one never updates the other.
     */
    private long usedTime;
    private int score;
    private int bonusScore;
    private long stuUsedTime;
    private String audioAnswerProcess;
    private String uploadAudioTaskId;
    private int audioDuration;
    private boolean isAudioUploading;
    private String localAudioPath;
    /**
     * Tracks audio completion apart from isAudioUploading. Neither setter clears the other flag,
     * so both can be true at once.
     */
    private boolean audioHasUpload;
    /**
     * Both lists hold AudioUploadModel items, the picture list included. They are null until set,
     * and the setters keep the caller's list rather than a copy.
     */
    private List<AudioUploadModel> imgList;
    private List<AudioUploadModel> audioList;

    /**
     * Only index, type and questionId are set here. type and questionId have no setters, so they
     * stay fixed for the object's life, while index can be reassigned with setIndex.
     */
    public ExamAnswer(int index, int type, String questionId) {
        this.type = type;
        this.questionId = questionId;
        this.index = index;
    }

    public String getAudioAnswerProcess() {
        return audioAnswerProcess;
    }

    public void setAudioAnswerProcess(String audioAnswerProcess) {
        this.audioAnswerProcess = audioAnswerProcess;
    }

    public String getUploadAudioTaskId() {
        return uploadAudioTaskId;
    }

    public void setUploadAudioTaskId(String uploadAudioTaskId) {
        this.uploadAudioTaskId = uploadAudioTaskId;
    }

    public int getAudioDuration() {
        return audioDuration;
    }

    public void setAudioDuration(int audioDuration) {
        this.audioDuration = audioDuration;
    }

    public int getType() {
        return type;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String[] getBlankAnswer() {
        return blankAnswer;
    }

    public void setBlankAnswer(String[] blankAnswer) {
        this.blankAnswer = blankAnswer;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getLocalPicPath() {
        return localPicPath;
    }

    public void setLocalPicPath(String localPicPath) {
        this.localPicPath = localPicPath;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setUploadPicTaskId(String uploadPicTaskId) {
        this.uploadPicTaskId = uploadPicTaskId;
    }

    public String getUploadPicTaskId() {
        return uploadPicTaskId;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setUploading(boolean uploading) {
        isUploading = uploading;
    }

    public boolean isAnswered() {
        return isAnswered;
    }

    public void setAnswered(boolean answered) {
        isAnswered = answered;
    }

    public boolean isSkip() {
        return isSkip;
    }

    public void setSkip(boolean skip) {
        isSkip = skip;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public long getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(long usedTime) {
        this.usedTime = usedTime;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getStuUsedTime() {
        return stuUsedTime;
    }

    public void setStuUsedTime(long stuUsedTime) {
        this.stuUsedTime = stuUsedTime;
    }

    public void setBonusScore(int bonusScore) {
        this.bonusScore = bonusScore;
    }

    public int getBonusScore() {
        return bonusScore;
    }

    public void setAudioUploading(boolean audioUploading) {
        isAudioUploading = audioUploading;
    }

    public boolean isAudioUploading() {
        return isAudioUploading;
    }

    public String getLocalAudioPath() {
        return localAudioPath;
    }

    public void setLocalAudioPath(String localAudioPath) {
        this.localAudioPath = localAudioPath;
    }

    public void setAudioHasUpload(boolean audioHasUpload) {
        this.audioHasUpload = audioHasUpload;
    }

    public boolean isAudioHasUpload() {
        return audioHasUpload;
    }

    public List<AudioUploadModel> getImgList() {
        return imgList;
    }

    public void setImgList(List<AudioUploadModel> imgList) {
        this.imgList = imgList;
    }

    public List<AudioUploadModel> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<AudioUploadModel> audioList) {
        this.audioList = audioList;
    }
}
