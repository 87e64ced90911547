/*
 * Drives a timed multi-question competition screen. It subscribes to the competition logic
 * actions, switches between the prepare, question, pause and rank views, and keeps one answer
 * entry per question in step with question switches that arrive as actions. createView must run
 * first: it builds the presenter, views and subscriptions that handleIntent and every action
 * handler use. handleIntent sets the mode flags and the progress state, then sends an unblock
 * action. The question view calls back through sendCurrentAnswer, markAnswered, setUsedTime and
 * submitAnswer, which work on the entry at currentQuestion and leave scoring and storage to
 * CompetitionPresenter.
 */
package com.renvivex.eclass.client.display;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.commons.utils.StringUtils;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.base.BasePresenter;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.message.classexam.bean.ExamAnswer;
import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion;
import com.renvivex.eclass.client.model.message.competition.QuestionListReq;
import com.renvivex.eclass.client.model.message.competition.SwitchQuestionReq;
import com.renvivex.eclass.client.service.competion.helper.CompetitionHelper;
import com.renvivex.eclass.client.service.competion.helper.CompetitionSharePreference;
import com.renvivex.eclass.client.service.competion.presenter.CompetitionPresenter;
import com.renvivex.eclass.client.service.competion.view.AnswerResultView;
import com.renvivex.eclass.client.service.competion.view.CompetitionPrepareView;
import com.renvivex.eclass.client.service.competion.view.CompetitionQuestionContentView;
import com.renvivex.eclass.client.service.competion.view.CompetitionRankNewView;
import com.renvivex.eclass.client.service.competion.view.CompetitionRankView;
import com.renvivex.eclass.client.service.competion.view.CompetitionScoreView;
import com.renvivex.eclass.client.service.competion.view.EnumProgressState;
import com.renvivex.eclass.client.service.competion.view.ICompetitionView;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.log.loglib.FLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompetitionDisplay extends BaseInteractModuleDisplay implements CompetitionPrepareView.IOnItemChangedListener, ICompetitionView {
    /**
     * 当前显示的题目序号
     */
    private int currentQuestion = -1;
    /**
     * 退出时是否保存答案
     */
    private boolean submitOnExit = true;
    /**
     * Stays null until the exam data action arrives, and a question switch that comes before then
     * is dropped.
     */
    private List<ExamQuestion> questions;
    private CompetitionPresenter presenter;
    private CompetitionQuestionContentView questionView;
    private CompetitionPrepareView prepareView;
    private CompetitionScoreView scoreView;
    private AnswerResultView answerResultView;
    /**
     * 竞赛全员排名view
     */
    private CompetitionRankView rankView;

    private CompetitionRankNewView rankNewView;

    private boolean simpleMode;
    /**
     * 保存答案结构
     * 会随着答题进度而更新
     */
    private List<ExamAnswer> answers;
    /**
     * 反刍模式
     */
    private boolean reflectMode;
    private boolean showResult;
    private View view;
    private View pauseLayout;
    /**
     * Taken from the intent's "state" extra. While it is prepare or countdown, a question switch
     * only records the answer status and changes no view.
     */
    private EnumProgressState progressState = EnumProgressState.UN_SET;
    /**
     * The same list objects are passed to the question view on every bind, and release hands the
     * web views back to it.
     */
    private List<WebView> webViews;
    private List<View> optionViews;

    /**
     * A single callback instance serves every subscribed action name and sends each one to
     * handleAction.
     */
    private ActionCallback actionCallback = (action, os) -> onAction(action, os);


    private void onAction(Action action, Object[] os) {
        handleAction(action, os);
    }

    @Override
    public View createView() {
        presenter = new CompetitionPresenter(this);
        // The presenter must be in the set before bindPresenters, which calls setView on each
        // member of the set.
        presenters.add(presenter);
        bindPresenters();
        // release removes this same list of names, so the two lists must be kept matching.
        registerActions(actionCallback, "CompetitionLogic_finish",
                "CompetitionLogic_start",
                "CompetitionLogic_single_rank",
                "CompetitionLogic_in_time_rank",
                "CompetitionLogic_single_status",
                "CompetitionLogic_all_rank",
                "CompetitionLogic_exam_data",
                "CompetitionLogic_switch_question");
        // Starts empty and is replaced by presenter.loadAnswers once the exam data arrives.
        answers = new ArrayList<>();
        webViews = new ArrayList<>();
        optionViews = new ArrayList<>();
        initViews();
        return view;
    }

    private void initViews() {
        view = View.inflate(this.context, R.layout.competition_activity,null);
        questionView = view.findViewById(R.id.competition_question_view);
        questionView.setCompetitionDisplay(this);
        scoreView = view.findViewById(R.id.competition_comp_view);
        answerResultView = view.findViewById(R.id.answerResultView);
        prepareView = view.findViewById(R.id.competition_prepare_view);
        prepareView.setOnItemChangedListener(this);
        rankView = view.findViewById(R.id.competition_rank_view);
        rankNewView = view.findViewById(R.id.competition_rank_new_view);
        pauseLayout = view.findViewById(R.id.competition_pause_layout);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        FridayUtil.reportLabelEvent("competition_show_task", ConnectionInfoHelper.getInstance().getSubject());
        // A missing extra passes -1. Any state this switch does not list falls to the default
        // branch, which changes no view.
        progressState = EnumProgressState
                .getTypeFromValue(intent
                        .getIntExtra("state", -1));
        // Hidden on every intent and shown again only in the pause state.
        pauseLayout.setVisibility(View.GONE);
        String taskId = intent
                .getStringExtra("taskId");
        simpleMode = intent.getBooleanExtra("isSimpleMode", false);
        reflectMode = intent.getBooleanExtra("isReflectMode", false);
        questionView.setViewOnly(reflectMode);
        questionView.setSimpleMode(simpleMode);

        presenter.setComboEnabled(simpleMode);
        switch (progressState) {
            case STATE_PREPARE:
                // Reset so that the end of the countdown shows question 0.
                currentQuestion = -1;
                prepareView.setVisibility(View.VISIBLE);
                questionView.setVisibility(View.GONE);
                rankView.setVisibility(View.GONE);
                rankNewView.setVisibility(View.GONE);
                try {
                    // A different task id clears the stored preferences and the answer list. An
                    // exception here is only logged, and the prepare view stays shown.
                    if (presenter.isTaskChanged(taskId)) {
                        CompetitionSharePreference.clear();
                        answers.clear();
                        presenter.setTaskId(taskId);
                    }
                }catch (Exception e){
                    FLog.error("CompetitionDisplay", e.toString());
                }
                break;
            case STATE_DOWN_COUNT:
                // Only the countdown starts here. The views switch later, in onCountdownFinished.
                prepareView.startCountdown();
                break;
            case STATE_DOING:
                prepareView.setVisibility(View.GONE);
                questionView.setVisibility(View.VISIBLE);
                if (simpleMode) {
                    questionView.setSimpleModeState(progressState);
                } else {
                    questionView.setCurrentState(progressState);
                }
                break;
            case STATE_PAUSE:
                prepareView.setVisibility(View.GONE);
                questionView.setVisibility(View.VISIBLE);
                pauseLayout.setVisibility(View.VISIBLE);
                if (simpleMode) {
                    questionView.setSimpleModeState(progressState);
                } else {
                    questionView.setCurrentState(progressState);
                }
                break;
            default:

                break;
        }

        FLog.info("CompetitionDisplay", "unblock");
        // Sent after every intent that is not null, whatever the state. A null intent returns
        // before this, so no unblock is sent for it.
        sendAction(new Action("CompetitionLogic_block") , new Object[]{false});
    }


    @Override
    public void release() {
        unbindPresenters();
        removeActions( "CompetitionLogic_finish",
                        "CompetitionLogic_start",
                        "CompetitionLogic_single_rank",
                        "CompetitionLogic_in_time_rank",
                        "CompetitionLogic_single_status",
                        "CompetitionLogic_all_rank",
                        "CompetitionLogic_exam_data",
                        "CompetitionLogic_switch_question");
        // Saves the current answer list unless a finish action or a reflect-mode ranking cleared
        // the flag.
        if (submitOnExit) {
            presenter.saveAnswers(answers);
        }
        questionView.releaseWebViews(webViews);
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public View getView() {
        return view;
    }

    private void handleAction(Action action, Object[] params) {
        if (action.equals("CompetitionLogic_finish")) {
            FLog.info("CompetitionDisplay", "finish");
            try {
                // 不提交答案，释放
                submitOnExit = false;
                CompetitionSharePreference.clear();
            } catch (Exception e) {
                Log.e("CompetitionDisplay", e.toString());
            } finally {
                finish();
            }
        } else if (action.equals("CompetitionLogic_exam_data")) {
            // params[0] must be a QuestionListReq, or the cast throws ClassCastException.
            loadQuestions((QuestionListReq) params[0]);

        } else if (action.equals("CompetitionLogic_switch_question")) {
            SwitchQuestionReq resp = (SwitchQuestionReq) params[0];
            showResult = resp.isShowResult();
            Map<String, Integer> answerStatus = resp.getAnswerStatus();
            int questionOrder = resp.getQuestionOrder();
            if (questions == null) {
                return;
            }
            // questionOrder indexes both questions and answers, so both lists must be longer than
            // it, or get throws IndexOutOfBoundsException.
            questions.get(questionOrder).setAnswerStatus(answerStatus);
            if (progressState == EnumProgressState.STATE_PREPARE || progressState == EnumProgressState.STATE_DOWN_COUNT) {
                Log.d("CompetitionDisplay", "ignore");
                return;
            }

            // A switch to the question already shown, with showResult set, closes that question.
            // For example, with question 2 shown and unanswered, markAnswered stores an empty
            // answer and evaluates it with score 0, then the result progress bar fills.
            if (questionOrder == currentQuestion && showResult) {
                questionView.updateCommitButton();

                if (!answers.get(questionOrder).isAnswered()) {
                    markAnswered();
                }
                if (!simpleMode) {
                    questionView.showResultProgress(0, true);
                }
                if (reflectMode && !simpleMode) {
                    // 反刍模式，刷新界面
                    showQuestion(questionOrder, showResult, 0);
                }
            } else {
                // Any other switch takes the server's used time, marks the answer answered when
                // results are shown, and then shows that question.
                ExamAnswer answer = answers.get(questionOrder);
                answer.setUsedTime(resp.getUsedTime());
                if (showResult) {
                    answer.setAnswered(true);
                }

                showQuestion(questionOrder, showResult, resp.getUsedTime());

                if (simpleMode) {
                    answerResultView.clearAnimation();
                    answerResultView.setVisibility(View.GONE);
                }
                // The questionOrder > 0 check keeps the index from reaching -1. The previous
                // answer is then marked both skipped and answered.
                if (questionOrder > 0 && resp.isIgnoreLast()) {
                    ExamAnswer lastAnswer = answers.get(questionOrder - 1);
                    lastAnswer.setSkip(true);
                    lastAnswer.setAnswered(true);
                }
                // Stats are reported only in live, non-simple mode.
                if (!reflectMode && !simpleMode) {
                    presenter.reportStats(questionOrder, answers);
                }
            }
        } else if (action.equals("CompetitionLogic_in_time_rank")) {
            Integer rank = (Integer) params[0];
            // Stays true only when no answer has a positive score, which includes an empty answer
            // list. For example, with every score 0 and rank 5, the rank shown and saved is 0.
            boolean rightAnswer = true;
            for (ExamAnswer answer : answers) {
                if (answer.getScore() > 0) {
                    rightAnswer = false;
                    break;
                }
            }
            // 没有任何得分时排名显示为0
            int finalRank = rightAnswer ? 0 : rank;
            questionView.setCurrentRank(finalRank);
            presenter.saveStat(finalRank);
        } else if (action.equals("CompetitionLogic_all_rank")) {
            // In reflect mode the final ranking ends the display without saving answers.
            if (reflectMode) {
                submitOnExit = false;
                finish();
                return;

            }
            List items = (List) params[0];
            prepareView.setVisibility(View.GONE);
            questionView.setVisibility(View.GONE);
            pauseLayout.setVisibility(View.GONE);

            // Simple mode shows the final ranking in rankNewView, and normal mode uses rankView.
            if (simpleMode) {
                rankNewView.setVisibility(View.VISIBLE);
                rankNewView.setData(items);
            } else {
                rankView.setVisibility(View.VISIBLE);
                rankView.setData(items);
            }
        }

    }


    private void loadQuestions(QuestionListReq rsp) {
        questions = rsp.getQuestions();
        String taskId = rsp.getTaskId();
        // For example, user id u1 and task t9 give the keys "u1_competition_t9" and
        // "u1_competition_rank_t9".
        String key = UserHelper.getInstance().getId() + "_competition_" + taskId;
        final String statKey = UserHelper.getInstance().getId() + "_competition_rank_" + taskId;
        presenter.initKeys(taskId, key, statKey);
        questionView.setTotalDownCount(rsp.getTotalCountDown());
        // The stored preferences are cleared before loading only while the task is still
        // preparing.
        if (progressState == EnumProgressState.STATE_PREPARE) {
            CompetitionSharePreference.clear();
        }
        // The answer list is replaced, so its entries line up with the new questions by index.
        answers = presenter.loadAnswers(questions);
    }

    @Override
    public void showOptionResults(String userAnswer, ExamQuestion question, int comboCount, int totalScore, int correctCount) {
        // Result states are applied to the question at currentQuestion, using the option views
        // from the last bind.
        questionView.applyOptionResultStates(userAnswer, optionViews, questions.get(currentQuestion));
        questionView.setTotalCompoValue(comboCount);
        questionView.setTotalScore(totalScore);
        questionView.setTotalWrightCount(correctCount);
    }

    @Override
    public void showComboAndScore(int combo, int score) {
        scoreView.setCompoAndScore(combo, score);
        // Animates only when combo and score are both positive.
        if (score > 0 && combo > 0) {
            CompetitionHelper.animateIn(scoreView);
        }
    }

    @Override
    public void showAnswerResult(boolean right) {
        answerResultView.setResult(right);
        CompetitionHelper.animateIn(answerResultView);
    }


    @Override
    public void showScore(int score, int compoNum, int correctNum) {
        questionView.setTotalCompoValue(compoNum);
        questionView.setTotalScore(score);
        questionView.setTotalWrightCount(correctNum);
        // A score of 0 forces rank 0, the same rule as the in-time rank. Otherwise the rank comes
        // from presenter.loadStat, which is saved by saveStat.
        if (score == 0) {
            questionView.setCurrentRank(0);
        } else {
            int rank = presenter.loadStat();
            questionView.setCurrentRank(rank);
        }
    }

    @Override
    public void onCountdownFinished() {
        questionView.setVisibility(View.VISIBLE);
        showQuestion(currentQuestion + 1, false, 0L);
        prepareView.setVisibility(View.GONE);
    }


    public void showQuestion(int position, boolean animates, long usedTime) {
        // An index out of range returns silently and leaves currentQuestion unchanged.
        if (questions == null || questions.size() <= 0 || position < 0 || position >= questions.size()) {
            return;
        }
        currentQuestion = position;
        // Progress is 1-based: position 0 of 10 questions shows as 1/10.
        questionView.setQuestionProgress((position + 1), this.questions.size());
        questionView.setCommitViewStatus(false);
        bindQuestion(questions.get(position));
        ExamAnswer answer = answers.get(position);
        long timeMillis = answers.get(position).getUsedTime();
        // In normal mode, an answered question with a non-blank answer shows the student's own
        // time, which setUsedTime records, instead of the server-side used time.
        if (answer.isAnswered() && !StringUtils.isBlank(answer.getAnswer()) && !simpleMode) {
            timeMillis = answer.getStuUsedTime();
        }
        if (simpleMode || !animates) {
            if (simpleMode) {
                // Simple mode restarts the timer from now each time a question is shown.
                questionView.setStartTime(System.currentTimeMillis());
            }
            questionView.onTimeTick(timeMillis);
        } else {
            // Fills the result bar by the share of 8000 ms used, clamped to 0..1. For example,
            // 2000 gives 0.25, 12000 gives 1, and a negative value gives 0.
            float ratio = usedTime * 1.0f / 8000.0f;
            ratio = ratio > 1 ? 1 : ratio;
            ratio = ratio < 0 ? 0 : ratio;
            // The second argument is true only while the state is STATE_DOING.
            questionView.showResultProgress(ratio, progressState == EnumProgressState.STATE_DOING);
        }
    }

    private void bindQuestion(ExamQuestion question) {
        questionView.showQuestion(question, answers, optionViews, webViews, questions);
    }

    /**
     * 提交当前题目的答案
     */
    public void sendCurrentAnswer() {
        // currentQuestion must already point at a shown question. At -1, get throws
        // IndexOutOfBoundsException.
        ExamAnswer answer = answers.get(currentQuestion);
        presenter.submitAnswer(answer, currentQuestion);
    }

    public void markAnswered() {
        ExamAnswer answer = answers.get(currentQuestion);
        // An unanswered question gets an empty answer, then is evaluated with score 0 and
        // showRank false.
        if (!answer.isAnswered()) {
            answer.setAnswer("");
        }
        // An answer that already exists is kept, and evaluation is forced with score 0 and
        // showRank false.
        answer.setAnswered(true);
        submitAnswer(0, false);
    }

    public boolean isAnswered() {
        // Returns false while no valid question is shown, including before any answers are loaded.
        if (currentQuestion < 0 || answers.size() <= 0 || currentQuestion >= answers.size()) {
            return false;
        }
        return answers.get(currentQuestion).isAnswered();
    }

    public void setUsedTime(long time) {
        if (currentQuestion < 0 || answers.size() <= 0 || currentQuestion >= answers.size()) {
            return;
        }
        ExamAnswer answer = answers.get(currentQuestion);
        answer.setUsedTime(time);
        // Both fields are set, and showQuestion later prefers stuUsedTime for answered questions.
        answer.setStuUsedTime(time);
    }


    public void saveAnswers() {
        presenter.saveAnswers(answers);
    }

    public boolean isShowResult() {
        return showResult;
    }

    public void submitAnswer(int score, boolean showRank) {
        // Reflect mode never evaluates answers, so it leaves scores and ranks unchanged.
        if (!reflectMode) {
            presenter.evaluateAnswer(score, currentQuestion, answers, questions, showRank);
        }
    }

    /**
     * Holds only the presenter added in createView. bindPresenters and unbindPresenters call
     * setView and detachView on each member.
     */
    private Set<BasePresenter> presenters = new HashSet<>(1);

    private void bindPresenters() {
        if (presenters != null && !presenters.isEmpty()) {
            for (BasePresenter p : presenters) {
                p.setView(this);
            }
        }
    }

    private void unbindPresenters() {
        if (presenters != null && !presenters.isEmpty()) {
            for (BasePresenter p : presenters) {
                p.detachView();
            }
        }
    }
}
