/*
 * Handles the answer logic for a competition quiz. It scores the latest answer against earlier
 * ones, sends it over the command socket, and stores answers and a stat value in the competition
 * preferences. initKeys or setTaskId must run first, since taskId, answerKey and statKey start out
 * null. evaluateAnswer writes combo, state and scores onto the current ExamAnswer and shows them
 * on the view. submitAnswer then sends those stored values. reportStats totals the stored states
 * for a summary.
 */
package com.renvivex.eclass.client.service.competion.presenter;

import android.util.Log;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.renvivex.commons.utils.StringUtils;
import com.renvivex.eclass.client.base.BasePresenter;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.message.CommonSendMessage;
import com.renvivex.eclass.client.model.message.classexam.QuestionAnswer;
import com.renvivex.eclass.client.model.message.classexam.bean.Answer;
import com.renvivex.eclass.client.model.message.classexam.bean.ExamAnswer;
import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion;
import com.renvivex.eclass.client.service.competion.helper.CompetitionSharePreference;
import com.renvivex.eclass.client.service.competion.view.ICompetitionView;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.GsonUtils;
import com.renvivex.log.loglib.FLog;

import java.util.ArrayList;
import java.util.List;

public class CompetitionPresenter extends BasePresenter {

    private ICompetitionView view;

    private String taskId;

    private String answerKey;

    private String statKey;

    private boolean comboEnabled;

    public CompetitionPresenter(ICompetitionView view) {
        this.view = view;
    }

    /**
     * Blank answers return early and stay unmarked as answered. The sent score already includes
     * the bonus, and the bonus is also sent on its own.
     */
    public void submitAnswer(ExamAnswer answer, int questionOrder) {
        if (StringUtils.isBlank(answer.getAnswer())) {
            //未作答不上报
            FLog.error("CompetitionPresenter", "empty: " + answer.getAnswer());
            return;
        }
        CommonSendMessage commonSendMessage = new CommonSendMessage();
        commonSendMessage.setCommandId(1);
        commonSendMessage.setCommandType((byte) 13);
        QuestionAnswer questionAnswer = new QuestionAnswer();
        questionAnswer.setTaskId(taskId);
        questionAnswer.setUserId(UserHelper.getInstance().getId());
        questionAnswer.setCombo(answer.getCombo());
        questionAnswer.setState(answer.getState());
        questionAnswer.setUsedTime((int) answer.getUsedTime());
        questionAnswer.setScore(answer.getScore() + answer.getBonusScore());
        questionAnswer.setBonusScore(answer.getBonusScore());
        questionAnswer.setAnswer(buildAnswer(questionOrder, answer));
        answer.setAnswered(true);
        commonSendMessage.setJsonString(GsonUtils.toJson(questionAnswer));
        CommandClient.getInstance().sendMessage(commonSendMessage);
    }

    private Answer buildAnswer(int questionOrder, ExamAnswer answer) {
        Answer realAnswer = new Answer();
        realAnswer.setAnswer(answer.getAnswer());
        if (StringUtils.isBlank(realAnswer.getAnswer())) {
            realAnswer.setAnswer("");
        }
        realAnswer.setQuestionOrder(questionOrder);
        return realAnswer;
    }

    /**
     * Walks back from questionOrder to question 0, comparing each non-skipped answer with the
     * correct answer. Skipped earlier questions are ignored and do not break a streak.
     * correctCount is the run of correct answers ending at the current question; combo counts all
     * correct answers; maxContinueCount is the longest run. For example, with answers correct,
     * wrong, correct, correct and the current question 3: correctCount is 2, combo is 3, the
     * longest run of 2 is stored as 1, and the bonus is 3.
     */
    public void evaluateAnswer(int score, int questionOrder, List<ExamAnswer> answerList, List<ExamQuestion> examQuestionList, boolean showRank) {
        int continueCount = 0;
        int maxContinueCount = 0;
        int totalScore = 0;
        boolean skipDetected = false;
        int combo = 0;
        int correctCount = 0;
        int i = questionOrder;
        while (i >= 0) {
            String realAnswer = examQuestionList.get(i).getAnswer();
            ExamAnswer answerSelected = answerList.get(i);
            // A skipped current question adds nothing for itself and blocks correctCount from
            // counting earlier answers.
            if (i == questionOrder && answerSelected.isSkip()) {
                skipDetected = true;
            } else {
                if (!answerSelected.isSkip()) {
                    if (!StringUtils.isBlank(realAnswer) && realAnswer.equals(answerSelected.getAnswer())) {
                        continueCount++;
                        if (!skipDetected) {
                            correctCount++;
                        }
                        combo++;
                        if (continueCount > maxContinueCount) {
                            maxContinueCount = continueCount;
                        }
                    } else {
                        if (continueCount > maxContinueCount) {
                            maxContinueCount = continueCount;
                        }
                        continueCount = 0;
                        // a wrong answer ends the current streak of correct answers
                        skipDetected = true;
                    }
                    // The current question's score is left out here because it is set below and
                    // added after that.
                    if (i != questionOrder) {
                        totalScore += answerSelected.getScore() + answerSelected.getBonusScore();
                    }
                }
            }
            i--;
        }
        // A run of n correct answers counts as n−1 combos; a single correct answer gives 0.
        if (maxContinueCount > 0) {
            maxContinueCount--;
        }
        ExamAnswer answer = answerList.get(questionOrder);
        answer.setCombo(maxContinueCount);
        answer.setState(correctCount > 0 ? 1 : 0);
        // When showRank is false, the answer keeps whatever score it already had.
        if (showRank) {
            answer.setScore(correctCount > 0 ? score : 0);
        }
        // The 3-point bonus applies only from the second correct answer in a row.
        answer.setBonusScore(correctCount > 1 ? 3 : 0);
        totalScore += answer.getScore() + answer.getBonusScore();
        view.showOptionResults(answer.getAnswer(), examQuestionList.get(questionOrder), maxContinueCount, totalScore, combo);
        // In combo mode, whether the answer was right is shown. Otherwise the combo and the
        // earned score appear from the second correct answer in a row.
        if (comboEnabled && showRank) {
            view.showAnswerResult(answer.getState() > 0);
        } else if (correctCount > 1 && showRank) {
            view.showComboAndScore(correctCount - 1, score + answer.getBonusScore());
        }
    }

    /**
     * Stores the whole list as JSON under answerKey; a serialization error is logged and nothing
     * is saved.
     */
    public void saveAnswers(List<ExamAnswer> answerList) {
        try {
            CompetitionSharePreference.putString(answerKey, new GsonBuilder().create().toJson(answerList));
        } catch (Exception e) {
            Log.e("CompetitionPresenter", e.toString());
        }
    }

    /**
     * Restores the saved list only if it has one entry per question and each entry matches its
     * question's id and type state in the same position. Otherwise, including when nothing is
     * saved or the JSON fails to parse, it builds a fresh ExamAnswer per question from its index,
     * type state and question id.
     */
    public List<ExamAnswer> loadAnswers(List<ExamQuestion> examQuestions) {
        List<ExamAnswer> map = new ArrayList<>();
        boolean rebuild = true;
        String answerStr = CompetitionSharePreference.getString(answerKey);
        if (!StringUtils.isBlank(answerStr)) {
            try {
                map = new GsonBuilder().create().fromJson(answerStr, new TypeToken<List<ExamAnswer>>() {
                }.getType());
                if (map.size() == examQuestions.size()) {
                    int i = -1;
                    rebuild = false;
                    for (ExamAnswer answer : map) {
                        i++;
                        ExamQuestion examQuestion = examQuestions.get(i);
                        if (!examQuestion.getQuestionId().equals(answer.getQuestionId()) ||
                                examQuestion.getType().getState() != answer.getType()) {
                            rebuild = true;
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                rebuild = true;
                Log.e("CompetitionPresenter", e.toString());
            }
        }
        if (rebuild) {
            map = new ArrayList<>();
            for (int i = 0; i < examQuestions.size(); i++) {
                ExamQuestion examQuestion = examQuestions.get(i);
                map.add(new ExamAnswer(i, examQuestion.getType().getState(), examQuestion.getQuestionId()));
            }
        }
        return map;
    }

    /**
     * Unlike evaluateAnswer, this uses the stored state (1 means correct) instead of comparing
     * answers, and it sums score plus bonus only for correct ones. For example, states 1, 0, 1, 1
     * give 3 correct and a longest run of 2, reported as 1.
     */
    public void reportStats(int questionOrder, List<ExamAnswer> answerList) {
        int maxContinueCount = 0;
        int totalScore = 0;
        int continueCount = 0;
        int correctCount = 0;
        for (int i = questionOrder; i >= 0; i--) {
            ExamAnswer answerSelected = answerList.get(i);
            if (answerSelected.isSkip()) {
                continue;
            }
            if (answerSelected.getState() == 1) {
                continueCount++;
                correctCount++;
                totalScore += answerSelected.getScore() + answerSelected.getBonusScore();
            } else {
                if (continueCount > maxContinueCount) {
                    maxContinueCount = continueCount;
                }
                continueCount = 0;
            }
        }
        // A run that reaches question 0 never meets a wrong answer, so it is checked here.
        if (continueCount > maxContinueCount) {
            maxContinueCount = continueCount;
        }
        maxContinueCount = maxContinueCount > 0 ? maxContinueCount - 1 : 0;
        view.showScore(totalScore, maxContinueCount, correctCount);
    }

    public void initKeys(String taskId, String answerKey, String statKey) {
        this.taskId = taskId;
        this.answerKey = answerKey;
        this.statKey = statKey;
    }

    /**
     * True only when both ids are non-blank and differ; a blank id on either side counts as no
     * change.
     */
    public boolean isTaskChanged(String taskId){
        return !StringUtils.isBlank(taskId)&&!StringUtils.isBlank(this.taskId)&&!taskId.equals(this.taskId);
    }

    public void setTaskId(String taskId){
        this.taskId = taskId;
    }

    public void saveStat(int stat) {
        CompetitionSharePreference.putInt(statKey, stat);
    }

    /**
     * Returns 0 when no stat has been saved under statKey.
     */
    public int loadStat() {
        return CompetitionSharePreference.getInt(statKey);
    }

    public void setComboEnabled(boolean comboEnabled) {
        this.comboEnabled = comboEnabled;
    }
}
