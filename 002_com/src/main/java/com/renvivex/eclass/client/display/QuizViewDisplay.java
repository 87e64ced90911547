/*
 * Shows a classroom quiz screen: a question image fetched from the server, next to a quiz panel
 * whose content depends on the mode in the launching intent. createView registers for quiz and
 * connection actions. Each handleIntent builds or resets the views, reads count, countdown, mode
 * and taskId, picks the panel content and clears the image. Later actions arriving through
 * registerActions drive image updates, panel start and results, and exit. In mode 8 an answer
 * table of students is built from a student list and filled cell by cell as answers arrive.
 * release sets a destroyed flag that stops image loads and retries, and removes every action
 * registered at creation.
 */
package com.renvivex.eclass.client.display;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.controller.CustomSystemController;
import com.renvivex.eclass.client.logic.ConnectLogic;
import com.renvivex.eclass.client.logic.QuizLogic;
import com.renvivex.eclass.client.model.Student;
import com.renvivex.eclass.client.model.StudentAnswer;
import com.renvivex.eclass.client.model.choice.JudgmentInfo;
import com.renvivex.eclass.client.model.choice.MultiChoiceInfo;
import com.renvivex.eclass.client.model.choice.ScoreInfo;
import com.renvivex.eclass.client.model.choice.SingleChoiceInfo;
import com.renvivex.eclass.client.model.message.quiz.AllStudentAnswerRequest;
import com.renvivex.eclass.client.model.message.quiz.StudentAnswerInfo;
import com.renvivex.eclass.client.model.message.quiz.StudentAnswerRequest;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.QuizPreferencesUtil;
import com.renvivex.eclass.client.utils.SharedPreferencesUtil;
import com.renvivex.eclass.client.view.photo.ZoomImageView;
import com.renvivex.eclass.client.view.quiz.QuizContainerView;
import com.renvivex.eclass.client.view.quiz.content.ChoiceContent;
import com.renvivex.eclass.client.view.quiz.content.ExperimentContent;
import com.renvivex.eclass.client.view.quiz.content.IQuizContent;
import com.renvivex.eclass.client.view.quiz.content.RaceQuestionContent;
import com.renvivex.eclass.client.view.quiz.content.RandomSelectContent;
import com.renvivex.eclass.client.view.quiz.content.view.ExperimentTableView;
import com.renvivex.log.loglib.FLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizViewDisplay extends BaseInteractModuleDisplay {
    private static final String TAG = "QuizViewDisplay";
    /**
     * Message codes for the private main-thread handler below, used only in its switch and in send
     * and remove calls.
     */
    private static final int MSG_HIDE_HINT = 564;
    private static final int MSG_SHOW_HINT = 565;
    /**
     * Shared-preferences key for how many times the touch hint has been shown; showHint stops once
     * the stored count reaches 10.
     */
    private static final String KEY_SHOW_QUIZ_HINT_TIMES = "key_show_quiz_hint_times";

    private FrameLayout rootLayout;
    private ZoomImageView questionImage;
    private View loadingView;
    private ObjectAnimator loadingAnimator;
    private QuizContainerView quizContainer;
    /**
     * Quiz mode from the intent: 0 single choice, 1 multiple choice, 2 judgment, 7 score, 4 random
     * select, 3 race, 8 experiment table, 99 image with no panel; any other value finishes the
     * display.
     */
    private int mode;
    /**
     * Number of items from the intent; in mode 8 it is also the number of numbered answer columns
     * in the table.
     */
    private int count;
    private String taskId;
    private TextView topicButton;
    private TextView committedButton;
    private IQuizContent quizContent;
    private View hintView;
    private View questionMaskView;
    /**
     * Bound to the main looper, so hint views are added and removed on the UI thread whichever
     * thread sends the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_HINT:
                    hideHint();
                    break;
                case MSG_SHOW_HINT:
                    showHint();
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Countdown from the intent, passed to the choice, judgment and experiment panels.
     */
    private int countdown;
    /**
     * Set once in release; checked by loadImage and the Glide failure callback so no new load or
     * retry starts afterwards.
     */
    private boolean destroyed;
    private FrameLayout questionDisplayLayout;
    /**
     * Single callback for all registered actions; it forwards each one to onAction.
     */
    private ActionCallback actionCallback = new ActionCallback() {
        @Override
        public void callback(Action action, Object... args) {
            onAction(action, args);
        }
    };
    /**
     * Rows of the mode-8 answer table: a header row, one row per student keyed by student id, and
     * a blank last row. It stays null until a student list arrives, which makes both answer
     * updates return early.
     */
    private List<StudentAnswer> studentAnswers;
    private ExperimentTableView answerTableView;
    private LinearLayout topButtonLayout;
    /**
     * Width and visibility of the quiz container as inflated, kept so that the collapse done for
     * mode 99 can be undone by the next intent.
     */
    private int quizContainerWidth;
    private int quizContainerVisibility;
    /**
     * URL of the most recent load request, or null after the image is cleared; a failed load is
     * retried only while its URL still equals this.
     */
    private String currentImageUrl;

    /**
     * Exit, start and student-list actions carry a target mode in args[0] and are ignored when it
     * differs from this display's mode; the three answer-table actions are ignored outside mode 8.
     */
    private void onAction(Action action, Object... args) {
        if (action.equals(QuizLogic.ACTION_TOAST)) {
            quizContainer.showToast((String) args[0]);
        } else if (action.equals(QuizLogic.ACTION_EXIT)) {
            if ((int) args[0] != mode) {
                return;
            }
            // Stored quiz state is cleared before the display closes.
            QuizPreferencesUtil.clearAll();
            finish();
        } else if (action.equals(QuizLogic.ACTION_MODEL_START)) {
            if ((int) args[0] != mode) {
                return;
            }
            quizContent.start();
        } else if (action.equals(QuizLogic.ACTION_MODEL_SHOW_QUESTION_RESULT)) {
            // args[2] gates the result. When it is true, args[0] is the code passed to the panel
            // and args[1] is the payload, with args[3] used instead when args[1] is null.
            if (!(boolean) args[2]) {
                return;
            }
            if (quizContent != null) {
                quizContent.handleAction((Integer) args[0], args[1] != null ? args[1] : args[3]);
                quizContainer.setVisibility(View.VISIBLE);
            }
        } else if (action.equals(ConnectLogic.ACTION_SERVER_CONNECTION_CLOSED)) {
            finish();
        } else if (action.equals(QuizLogic.ACTION_SHOW_REMOTE_SCREEN)) {
            // The image update touches views, so it is posted to the main looper instead of
            // running on the thread that delivered the action.
            new Handler(Looper.getMainLooper()).post(() -> handleRemoteScreen(args));
        } else if (action.equals(QuizLogic.ACTION_SHOW_STUDENT_LIST_INFORMATION)) {
            if (mode != 8) {
                return;
            }
            if (mode != (Integer) args[0]) {
                return;
            }
            showStudentList(count, (List<Student>) args[1]);
        } else if (action.equals(QuizLogic.ACTION_SHOW_STUDENT_ANSWER)) {
            if (mode != 8) {
                return;
            }
            updateStudentAnswer((StudentAnswerRequest) args[0]);
        } else if (action.equals(QuizLogic.ACTION_SHOW_ALL_STUDENT_ANSWER)) {
            AllStudentAnswerRequest request = (AllStudentAnswerRequest) args[0];
            if (mode != 8) {
                return;
            }
            updateAllStudentAnswers(request);
        }
    }

    private void handleRemoteScreen(Object[] args) {
        updateImage((String) args[0]);
    }

    /**
     * Builds the table model and view for mode 8; an empty or null list builds nothing. The header
     * is an empty corner cell, labels for items 1 to count, then an empty cell, so each row has
     * count + 2 cells. With count 3 the header has five cells, and each student row is the name
     * plus four empty cells.
     */
    private void showStudentList(int count, List<Student> studentInfos) {

        if (studentInfos != null && studentInfos.size() > 0) {

            // A fresh model replaces any earlier one, so later answer updates target the latest
            // list.
            studentAnswers = new ArrayList<>();
            //header row
            List<String> titleAnswers = new ArrayList<>();
            titleAnswers.add("");
            for (int i = 0; i < (count + 1); i++) {
                if (i != count) {
                    titleAnswers.add(context.getResources().getString(R.string.experiment_answer_data_with_index, i + 1));
                } else {
                    titleAnswers.add("");
                }
            }
            StudentAnswer answer = new StudentAnswer();
            answer.setAnswers(titleAnswers);
            studentAnswers.add(answer);
            //one row per student, name first and empty answer cells
            for (Student student : studentInfos) {
                List<String> answers = new ArrayList<>();
                answers.add(student.getName());
                // titleAnswers.size() - 1 blanks after the name keep each student row as wide as
                // the header.
                for (int i = 0; i < titleAnswers.size() - 1; i++) {
                    answers.add("");
                }
                studentAnswers.add(new StudentAnswer(student.getId(), student.getName(), answers));
            }
            //empty last row
            List<String> lastAnswers = new ArrayList<>();
            for (int i = 0; i < titleAnswers.size(); i++) {
                lastAnswers.add("");
            }
            StudentAnswer lastAnswer = new StudentAnswer();
            lastAnswer.setAnswers(lastAnswers);
            studentAnswers.add(lastAnswer);

            // The tag lets the tab buttons and initViews find this table inside
            // questionDisplayLayout.
            answerTableView = new ExperimentTableView(context);
            answerTableView.setTag("AnswerDataView");

            //隐藏表格标题
            answerTableView.setTableTitleLayoutVisibility(View.GONE);

            // Index 0 draws the table beneath the question image and any hint view added later.
            questionDisplayLayout.addView(answerTableView, 0);

            // The Committed tab becomes usable only once a table has been built.
            committedButton.setEnabled(true);
            committedButton.setTextColor(context.getResources().getColor(R.color.normal_text_color));
            // The rows are handed to the table 30 ms later, through a handler on the current
            // thread's looper, not right after addView.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerTableView.setStudentAnswerTableData(studentAnswers);
                }
            }, 30);
        }
    }

    /**
     * Applies one answer. It finds the row whose id matches, stores the answer at the given cell
     * index when that index lies inside the row, then updates the matching cell view. Rows with an
     * empty or null id never match.
     */
    private void updateStudentAnswer(StudentAnswerRequest studentAnswerInfo) {

        if (studentAnswerInfo==null||studentAnswers==null) {
            return;
        }

        int canModify = -1;
        for (int i = 0; i < studentAnswers.size(); i++) {
            StudentAnswer answer = studentAnswers.get(i);
            String id = answer.getId();
            if (!TextUtils.isEmpty(id)&&id.equals(studentAnswerInfo.getId())) {
                canModify = i;
                break;
            }
        }

        if (canModify != -1) {
            int index = studentAnswerInfo.getIndex();
            // Accepted indices run from 0 to the row size minus 1. With count 3 a row has 5 cells,
            // so an index of 5 is not stored in the model.
            if (index >= 0 && index < studentAnswers.get(canModify).getAnswers().size()) {
                studentAnswers.get(canModify).getAnswers().set(index, studentAnswerInfo.getAnswer());
            }
        }

        // cells are tagged "<studentId>*<answerIndex>"
        View view = answerTableView.findViewWithTag(studentAnswerInfo.getId() + "*" + studentAnswerInfo.getIndex());

        // The cell view is looked up even when no model row matched; for student s1 and index 2
        // the tag searched is s1*2.
        if (view != null && view instanceof TextView) {
            TextView viewText = (TextView) view;
            viewText.setText(studentAnswerInfo.getAnswer());
        } else {
            // When no TextView carries the tag, resetPanel is called on the table instead.
            answerTableView.resetPanel();
        }
    }

    /**
     * Applies a batch of answers. They are keyed by the same id*index form as the cell tags, so
     * each row needs one map lookup per column, and a later entry with the same key replaces an
     * earlier one. Unlike the single update, a missing cell view is skipped without resetting the
     * panel.
     */
    private void updateAllStudentAnswers(AllStudentAnswerRequest studentAnswerInfo) {
        if (studentAnswerInfo==null||studentAnswers==null) {
            return;
        }
        List<StudentAnswerInfo> answerList = studentAnswerInfo.getAnswers();
        if (answerList == null || answerList.isEmpty()) {
            return;
        }
        Map<String, StudentAnswerInfo> cache = new HashMap<>(answerList.size());
        for (StudentAnswerInfo answer : answerList) {
            cache.put(answer.getId() + "*" + answer.getIndex(), answer);
        }
        for (int i = 0; i < studentAnswers.size(); i++) {
            StudentAnswer answer = studentAnswers.get(i);
            String id = answer.getId();
            if (TextUtils.isEmpty(id)) {
                continue;
            }
            // j runs from 1 to the row size, so column 0, the name, is never looked up, and the
            // last j equals the size and fails the bounds check below. With 5 cells, keys id*1 to
            // id*5 are tried and index 5 is skipped.
            for (int j = 1; j <= answer.getAnswers().size(); j++) {
                String key = id + "*" + j;
                StudentAnswerInfo studentAnswer = cache.get(key);
                if (studentAnswer != null) {
                    int index = studentAnswer.getIndex();
                    if (index < 0 || index >= answer.getAnswers().size()) {
                        continue;
                    }
                    answer.getAnswers().set(index, studentAnswer.getAnswer());
                    View view = answerTableView.findViewWithTag(id + "*" + studentAnswer.getIndex());
                    if (view != null && view instanceof TextView) {
                        TextView viewText = (TextView) view;
                        viewText.setText(studentAnswer.getAnswer());
                    }
                }
            }
        }
    }

    @Override
    public View createView() {
        registerQuizActions();
        rootLayout = new FrameLayout(context);
        return rootLayout;
    }

    private void registerQuizActions() {
        registerActions(actionCallback,
                QuizLogic.ACTION_TOAST,
                QuizLogic.ACTION_EXIT,
                QuizLogic.ACTION_SHOW_REMOTE_SCREEN,
                QuizLogic.ACTION_MODEL_START,
                QuizLogic.ACTION_MODEL_SHOW_QUESTION_RESULT,
                ConnectLogic.ACTION_SERVER_CONNECTION_CLOSED,
                QuizLogic.ACTION_SHOW_STUDENT_LIST_INFORMATION,
                QuizLogic.ACTION_SHOW_STUDENT_ANSWER,
                QuizLogic.ACTION_SHOW_ALL_STUDENT_ANSWER);
    }

    /**
     * The first call inflates the quiz layout, saves the container's original width and
     * visibility, wires the tab buttons and the mask, and attaches the layout. Later calls reuse
     * the views, undo an earlier mode-99 collapse and drop the old answer table. Both paths end
     * with the Committed tab disabled and the tab bar hidden.
     */
    private void initViews() {
        if (quizContainer == null) {
            FrameLayout rootView = (FrameLayout) View.inflate(context, R.layout.quiz_layout, null);
            quizContainer =  rootView.findViewById(R.id.quiz_content_view);
            quizContainerWidth = quizContainer.getLayoutParams().width;
            quizContainerVisibility = quizContainer.getVisibility();
            questionImage = rootView.findViewById(R.id.quiz_question_image_view);
            questionDisplayLayout =  rootView.findViewById(R.id.quiz_question_display_layout);
            topButtonLayout = rootView.findViewById(R.id.ll_top_button);
            topicButton = topButtonLayout.findViewById(R.id.btn_topic);
            committedButton = topButtonLayout.findViewById(R.id.btn_committed);
            questionMaskView = rootView.findViewById(R.id.quiz_question_mask_view);
            //设置题目按钮点击事件
            topicButton.setOnClickListener(new View.OnClickListener() {
                // Moves the indicator and orange text to the question tab, greys the Committed
                // label only while it is enabled and leaves a disabled label's colour alone, then
                // shows the image and hides the table.
                @Override
                public void onClick(View view) {
                    topicButton.setTextColor(context.getResources().getColor(R.color.orange_1));
                    topicButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.quiz_title_bar_indicator);
                    committedButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    if (committedButton.isEnabled()) {
                        committedButton.setTextColor(context.getResources().getColor(R.color.gray_5));
                    }
                    questionImage.setVisibility(View.VISIBLE);

                    View answerView =  questionDisplayLayout.findViewWithTag("AnswerDataView");
                    if (answerView!=null){
                        answerView.setVisibility(View.GONE);
                    }
                }
            });
            //设置已提交按钮点击事件
            committedButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    topicButton.setTextColor(context.getResources().getColor(R.color.gray_5));
                    committedButton.setTextColor(context.getResources().getColor(R.color.orange_1));
                    committedButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, R.drawable.quiz_title_bar_indicator);
                    topicButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);

                    // The views switch only when a table exists; without one the image stays
                    // visible even though this tab is highlighted.
                    View answerView =  questionDisplayLayout.findViewWithTag("AnswerDataView");
                    if (answerView!=null){
                        answerView.setVisibility(View.VISIBLE);
                        questionImage.setVisibility(View.GONE);
                    }

                }
            });
            //遮罩层点击事件
            questionMaskView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideHint();
                }
            });
            loadingView = rootView.findViewById(R.id.quiz_loading_view);
            rootLayout.addView(rootView);
            // Paired with the enable call in release.
            CustomSystemController.getInstance().setState(false);
        } else {
            // mode still holds the previous intent's value here, because handleIntent reads the
            // new extras only after initViews returns.
            if (mode == 99) {
                // restore the container collapsed by the previous intent
                quizContainer.setVisibility(quizContainerVisibility);
                ViewGroup.LayoutParams containerParams = quizContainer.getLayoutParams();
                containerParams.width = quizContainerWidth;
                quizContainer.setLayoutParams(containerParams);
            }
            View answerView =  questionDisplayLayout.findViewWithTag("AnswerDataView");
            if (answerView!=null){//从已提交界面切换到题目界面
                questionDisplayLayout.removeView(answerView);
                topicButton.setTextColor(context.getResources().getColor(R.color.orange_1));
            }
        }
        // Reset on every intent; showStudentList enables the Committed tab again when a new table
        // is built.
        committedButton.setEnabled(false);
        committedButton.setTextColor(context.getResources().getColor(R.color.gray_5));
        // The tab bar stays hidden until an image arrives while in mode 8.
        topButtonLayout.setVisibility(View.GONE);

    }

    @Override
    public void handleIntent(Intent intent) {
        initViews();
        CoreManager.getInstance().postAction(new Action(QuizLogic.ACTION_BLOCK), false);
        if (intent != null) {
            count = intent.getIntExtra("count", 1);
            countdown = intent.getIntExtra("countdown", 0);
            mode = intent.getIntExtra("mode", 1);
            taskId = intent.getStringExtra("taskId");
            setupContent(intent);
        }
        updateImage("");
    }

    /**
     * Maps mode to a panel. Modes 0, 1, 2 and 8 receive the countdown and score mode does not.
     * Mode 99 creates no content and collapses the container to zero width. An unknown mode
     * finishes the display and returns before setContent.
     */
    private void setupContent(Intent intent) {
        switch (mode) {
            case 0:
                quizContent = new ChoiceContent(context, new SingleChoiceInfo(count, taskId, countdown));
                break;
            case 1:
                quizContent = new ChoiceContent(context, new MultiChoiceInfo(count, taskId, countdown));
                break;
            case 2:
                quizContent = new ChoiceContent(context, new JudgmentInfo(count, taskId, countdown));
                break;
            case 7:
                quizContent = new ChoiceContent(context, new ScoreInfo(count, taskId));
                break;
            case 4:
                quizContent = new RandomSelectContent(context);
                break;
            case 3:
                quizContent = new RaceQuestionContent(context);
                break;
            case 99:
                // no quiz panel: hide the container and collapse its width
                quizContainer.setVisibility(View.INVISIBLE);
                ViewGroup.LayoutParams layoutParams = quizContainer.getLayoutParams();
                layoutParams.width = 0;
                quizContainer.setLayoutParams(layoutParams);
                break;
            case 8:
                quizContent = new ExperimentContent(context, count, taskId, countdown);
                break;
            default:
                finish();
                return;
        }
        quizContainer.setContent(quizContent);
    }

    /**
     * An empty or null URL clears the image and hides the loading view and the tab bar. Any other
     * value starts the loading pulse, shows the image area on white and starts the load.
     */
    private void updateImage(String textUrl) {
        if (TextUtils.isEmpty(textUrl)) {
            currentImageUrl = null;
            questionDisplayLayout.setBackgroundColor(context.getResources().getColor(R.color.half_transparent));
            questionImage.setImageDrawable(null);
            questionImage.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            if(mode == 8){
                questionImage.setVisibility(View.GONE);
            }else{
                questionImage.setVisibility(View.VISIBLE);
            }
            loadingView.setVisibility(View.GONE);
            topButtonLayout.setVisibility(View.GONE);
        } else {

            if(mode == 8){
                topButtonLayout.setVisibility(View.VISIBLE);
            }

            questionImage.setBackgroundColor(context.getResources().getColor(R.color.gray_3));
            FLog.info(TAG, "updateImage: " + textUrl);
            loadingView.setVisibility(View.VISIBLE);
            startLoadingAnimation();
            questionDisplayLayout.setBackgroundColor(Color.WHITE);
            this.questionImage.setVisibility(View.VISIBLE);
            try {
                if (textUrl.startsWith("http")) {
                    loadImage(textUrl);
                } else {
                    // relative path: served by the connected server
                    loadImage("http://" + CommandClient.getInstance().getServerAddress() + ":" + textUrl);
                }
            } catch (Exception e) {
                // Exceptions while building the URL or starting the request are only logged.
                FLog.error(TAG, "load bitmap exception: " + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Records the URL as current, then loads it at original size with both the disk and memory
     * caches bypassed, so each load and retry fetches the image again instead of reusing an older
     * copy at the same URL.
     */
    private void loadImage(String url) {
        if (destroyed) {
            return;
        }
        currentImageUrl = url;
        RequestOptions requestOptions = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        Glide.with(context).load(url).apply(requestOptions).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (destroyed) {
                    return false;
                }
                FLog.info(TAG, "load image error: " + model, e);
                // Every failure queues another load of the same model, so retries continue until
                // one succeeds, another image or a clear replaces it, or release() sets destroyed.
                // The retry is posted rather than started inside the listener callback.
                questionImage.post(()->retryLoad(model));
                return false;
            }

            // The check runs when the posted retry executes, not at failure time, so a newer image
            // or a clear that happened in between cancels the retry.
            private void retryLoad(Object model) {
                if (model.equals(currentImageUrl)) {
                    loadImage((String) model);
                }
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Any queued show-hint message is replaced by a single new one, the pulse stops
                // and the loading view hides; returning false lets Glide put the drawable into
                // questionImage.
                FLog.debug(TAG, "load mode: " + model + " on ready");
                handler.removeMessages(MSG_SHOW_HINT);
                handler.sendEmptyMessage(MSG_SHOW_HINT);
                stopLoadingAnimation();
                loadingView.setVisibility(View.GONE);
                return false;
            }
        }).into(questionImage);
    }

    /**
     * Shows the touch hint over the image at most 10 times in total, counted in shared
     * preferences, and never while one is already shown. A stored count of 9 shows it and stores
     * 10, after which it is not shown again while that count stays. The mask catches taps to
     * dismiss it early, and it hides itself after 3 seconds.
     */
    private void showHint() {
        int showCount = SharedPreferencesUtil.getInt(KEY_SHOW_QUIZ_HINT_TIMES);
        if ((showCount < 10) && (hintView == null)) {
            showCount++;
            SharedPreferencesUtil.putInt(KEY_SHOW_QUIZ_HINT_TIMES, showCount);
            hintView = View.inflate(context, R.layout.remote_screen_touch_hint, null);
            hintView.setPadding(0, 0, 0, 0);
            hintView.setBackgroundColor(context.getResources().getColor(R.color.half_transparent));
            questionDisplayLayout.addView(hintView);
            questionMaskView.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(MSG_HIDE_HINT, 3 * 1000);
        }
    }


    @Override
    public void release() {
        // destroyed is set first so Glide callbacks still in flight stop retrying; clearing all
        // handler messages drops any pending show or hide of the hint.
        destroyed = true;
        if (quizContent != null) {
            quizContent.onDestroy();
        }
        CustomSystemController.getInstance().enable();
        unregisterActions();
        handler.removeCallbacksAndMessages(null);
    }

    private void unregisterActions() {
        removeActions(QuizLogic.ACTION_TOAST,
                QuizLogic.ACTION_EXIT,
                QuizLogic.ACTION_MODEL_START,
                QuizLogic.ACTION_SHOW_REMOTE_SCREEN,
                QuizLogic.ACTION_MODEL_SHOW_QUESTION_RESULT,
                ConnectLogic.ACTION_SERVER_CONNECTION_CLOSED,
                QuizLogic.ACTION_SHOW_STUDENT_LIST_INFORMATION,
                QuizLogic.ACTION_SHOW_STUDENT_ANSWER,
                QuizLogic.ACTION_SHOW_ALL_STUDENT_ANSWER);
    }

    /**
     * Works whether or not a hint is shown: it always hides the mask and cancels the pending timed
     * hide.
     */
    private void hideHint() {
        if (hintView != null) {
            questionDisplayLayout.removeView(hintView);
            hintView = null;
        }
        questionMaskView.setVisibility(View.GONE);
        handler.removeMessages(MSG_HIDE_HINT);
    }

    private void startLoadingAnimation() {
        // A new animator is built on each call, pulsing the loading view's alpha from 0.05 to 0.15
        // and back every 1.5 s until it is cancelled.
        loadingAnimator = ObjectAnimator.ofFloat(loadingView, "alpha", new float[]{0.05f, 0.15f, 0.05f});
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
        loadingAnimator.setDuration(1500);
        loadingAnimator.start();
    }

    private void stopLoadingAnimation() {
        // Cancels only the animator created by the latest start call.
        loadingAnimator.cancel();
    }

    @Override
    public View getView() {
        return rootLayout;
    }

    @Override
    public int getType() {
        return 2;
    }

}
