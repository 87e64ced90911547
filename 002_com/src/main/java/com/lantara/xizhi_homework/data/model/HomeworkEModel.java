/*
 * Process-wide holder of state for a homework session in progress. It keeps the data passed into
 * the homework stage, a resume flag, timer values (the current question's time, the formatted time
 * text, the elapsed cost, paused and stop flags and a list of cost entries), the order in which
 * questions were entered, the current question index, the user homework index and the saved
 * answers. The constructor sets the inherited homeworkService to a Retrofit IHomeworkService.
 * State changes only through accessors, and destroyInstance drops the singleton so that the next
 * getInstance starts from default values.
 */
package com.lantara.xizhi_homework.data.model;

import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkIndex;
import com.lantara.xizhi_homework.data.bean.DoHomeworkBean;
import com.lantara.xizhi_homework.data.bean.QuestionHistoryBean;
import com.lantara.xizhi_homework.net.HomeworkBaseModel;
import com.lantara.xizhi_homework.net.service.IHomeworkService;
import com.lorvora.xizhi_net.HttpServiceFactory;

import java.util.ArrayList;
import java.util.List;

public class HomeworkEModel extends HomeworkBaseModel {
    private DoHomeworkBean intentDoHomeworkBean; //意图到作业阶段传输的数据
    private static HomeworkEModel INSTANCE;

    private boolean resumeHomework;//是否继续作业
    /**
     * stopTimer starts false and curQuestionIndex starts at 0. The other scalar fields start at 0
     * or false and the references at null, so a fresh instance begins at index 0 with no timer
     * state.
     */
    private boolean stopTimer = false;
    private int[] inTimeList;  //进入题目顺序
    private int curTimerTime; //当前题目计时时间
    private int curQuestionIndex = 0; //当前题目
    private UserHomeworkIndex index;//  用户作业数据
    private ArrayList<QuestionHistoryBean> questionHistoryBeans; //题目答案保存实体列表
    private String timeStr;  //计时器时间
    private long costTime;  //计时器耗时
    private boolean paused; //计时器是否暂停
    /**
     * Starts as an empty list rather than null, so callers can add entries straight away;
     * setCostTimes can replace it with any list, null included.
     */
    private List<Long> costTimes  = new ArrayList<>();

    private HomeworkEModel() {
        homeworkService = HttpServiceFactory.createRetrofitService(IHomeworkService.class);
    }

    /**
     * The check-then-create is unsynchronized, so it relies on calls from one thread. Together
     * with destroyInstance, it rebuilds the model after a reset.
     */
    public static HomeworkEModel getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new HomeworkEModel();
        }
        return INSTANCE;
    }

    /**
     * Only clears the static reference. Objects that already hold the old instance keep seeing its
     * state, while the next getInstance builds a new one.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    public DoHomeworkBean getIntentDoHomeworkBean() {
        return intentDoHomeworkBean;
    }

    public void setIntentDoHomeworkBean(DoHomeworkBean intentDoHomeworkBean) {
        this.intentDoHomeworkBean = intentDoHomeworkBean;
    }

    public boolean isResumeHomework() {
        return resumeHomework;
    }

    public void setResumeHomework(boolean resumeHomework) {
        this.resumeHomework = resumeHomework;
    }

    public boolean isStopTimer() {
        return stopTimer;
    }

    public void setStopTimer(boolean stopTimer) {
        this.stopTimer = stopTimer;
    }

    public int getCurTimerTime() {
        return curTimerTime;
    }

    public void setCurTimerTime(int curTimerTime) {
        this.curTimerTime = curTimerTime;
    }

    public int getCurQuestionIndex() {
        return curQuestionIndex;
    }

    public void setCurQuestionIndex(int curQuestionIndex) {
        this.curQuestionIndex = curQuestionIndex;
    }

    /**
     * Returns the array itself, so writing into it changes the stored entry order.
     */
    public int[] getInTimeList() {
        return inTimeList;
    }

    public void setInTimeList(int[] inTimeList) {
        this.inTimeList = inTimeList;
    }

    public UserHomeworkIndex getIndex() {
        return index;
    }

    public void setIndex(UserHomeworkIndex index) {
        this.index = index;
    }

    /**
     * Returns the live list, so adding or removing answers through it updates the model directly.
     */
    public ArrayList<QuestionHistoryBean> getQuestionHistoryBeans() {
        return questionHistoryBeans;
    }

    public void setQuestionHistoryBeans(ArrayList<QuestionHistoryBean> questionHistoryBeans) {
        this.questionHistoryBeans = questionHistoryBeans;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Returns the live list, so values the caller appends land in the model's state.
     */
    public List<Long> getCostTimes() {
        return costTimes;
    }

    public void setCostTimes(List<Long> costTimes) {
        this.costTimes = costTimes;
    }
}
