/*
 * Runs one in-class exam screen: a vertical list of question items beside a content area that
 * shows one question at a time as WebView HTML, with choice options, fill-in blanks or an
 * attachment area, plus a timer that counts up or down. handleIntent loads the questions through
 * the presenter, restores cached answers and the last question index from shared preferences,
 * builds the item adapter and starts the timer. onItemChanged, the listener handed to that
 * adapter, tears down the previous question's WebViews and renders the next one. Answers live in
 * the presenter's list; option clicks and blank edits change them in place, submit them through
 * the presenter and write them as JSON under a per-user, per-task key. Upload results are posted
 * back onto the handler's thread and forwarded to the presenter, and the finish action or release
 * ends the session.
 */
package com.renvivex.eclass.client.display;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.czt.mp3recorder.Mp3RecorderUtil;
import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.observer.ActionCallback;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.classexam.ClassExamHelper;
import com.renvivex.eclass.client.classexam.ClassExamItemAdapter;
import com.renvivex.eclass.client.classexam.OnItemChangeListener;
import com.renvivex.eclass.client.helper.ConnectionInfoHelper;
import com.renvivex.eclass.client.helper.KeyboardLayoutHelper;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.AudioUploadModel;
import com.renvivex.eclass.studentzone.repository.model.QiliuResponseModel;
import com.renvivex.eclass.client.model.message.classexam.FinishExamRequest;
import com.renvivex.eclass.client.model.message.classexam.bean.ExamAnswer;
import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion;
import com.renvivex.eclass.client.service.exam.presenter.ClassExamPresenter;
import com.renvivex.eclass.client.service.exam.view.IClassExamView;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.utils.GsonUtils;
import com.renvivex.eclass.client.utils.StringUtils;
import com.renvivex.eclass.client.utils.SystemUtil;
import com.renvivex.eclass.client.utils.cache.ClassExamSharePreference;
import com.renvivex.eclass.client.view.ClientLengthLimitEditText;
import com.renvivex.eclass.client.view.board.DrawBoardActivityVO;
import com.renvivex.eclass.client.view.exam.AttachmentLayout;
import com.renvivex.eclass.client.view.exam.AudioUploadBusiness;
import com.renvivex.eclass.studentzone.widget.resource.audio.RecordVoicePlayer;
import com.renvivex.eclass.client.view.quiz.EditTextInputView;
import com.renvivex.eclass.studentzone.exercise.ui.widget.FillInBlankView;
import com.renvivex.eclass.studentzone.vo.drawboard.BoardBackgroundVO;
import com.renvivex.log.loglib.FLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

public class ClassExamDisplay extends BaseInteractModuleDisplay implements OnItemChangeListener, IClassExamView {

    private TextView previousTextView;

    private TextView nextTextView;
    private View previousLayout;
    private View nextLayout;

    /**
     * The callback is built here, before createView runs, because registerActions in createView
     * passes it to the base class for the finish action.
     */
    public ClassExamDisplay() {
        actionCallback = (action, datas) -> onExamAction(action, datas);
    }

    private View rootView;
    private ClassExamItemAdapter itemAdapter;
    private int questionCount;
    private RecyclerView itemsRecyclerView;
    private ClassExamPresenter presenter;
    private Handler handler;
    private AudioUploadBusiness audioUploadBusiness;

    private ViewGroup questionContentLayout;

    private View questionHeaderView;

    private String taskId;
    private ScrollView questionScrollView;
    /**
     * True only in count-up mode; TimeCountCountTask reschedules itself while this holds, and
     * release clears it to stop that loop.
     */
    private boolean isTiming;
    private DownCountTask downCountTask;
    private TimeCountCountTask timeCountCountTask;

    /**
     * Count-up clock: shows the minutes and seconds spent by adding the time recorded before this
     * session to the seconds elapsed since startTime, then posts itself again one second later.
     */
    private class TimeCountCountTask implements Runnable {


        @Override
        public void run() {
            long runningUserTime = System.currentTimeMillis() / 1000 - startTime;
            long totalTime = usedTime + runningUserTime;
            // Example: usedTime 30 and 95 seconds since startTime give 125 seconds, shown as
            // "02:05"; minutes are not capped at 59, so 3725 seconds shows "62:05".
            long minitue = totalTime / 60;
            long second = totalTime % 60;
            timeTextView.setText(String.format("%02d", minitue) + ":" + String.format("%02d", second));
            timeTextView.setTextColor(context.getResources().getColor(R.color.gray_2));
            // isTiming is checked after drawing, so a tick already running when release clears it
            // still updates the text once but schedules no further tick.
            if (isTiming) {
                handler.postDelayed(timeCountCountTask, 1000);
            }
        }
    }


    /**
     * Countdown clock: the remaining time is the total limit minus time used before this session
     * minus seconds elapsed now. It turns red in the last minute, pulses once, and stops
     * rescheduling at zero.
     */
    private class DownCountTask implements Runnable {

        @Override
        public void run() {

            // The extra 1 makes the first tick, posted right after startTime is set, already show
            // one second gone. Example: limit 600, usedTime 120 and 10 seconds elapsed give 600 -
            // 120 - 11 = 469, shown as "07:49".
            long runningUserTime = System.currentTimeMillis() / 1000 - startTime - 1;
            long timeRemaining = totalCountDown - usedTime - runningUserTime;

            // Clamping keeps a session resumed after the limit has passed from showing negative
            // minutes; with zero left the task draws "00:00" and does not post itself again.
            if (timeRemaining < 0) {
                timeRemaining = 0;
            }

            long minitue = timeRemaining / 60;
            long second = timeRemaining % 60;

            timeTextView.setText(String.format("%02d", minitue) + ":" + String.format("%02d", second));
            // Red covers exactly 01:00 and every value under one minute, including 00:00; 01:01
            // and above stay gray.
            if (minitue == 0 || (minitue == 1 && second == 0)) {
                timeTextView.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                timeTextView.setTextColor(context.getResources().getColor(R.color.gray_2));
            }

            // 最后一分钟时只启动一次提醒动画
            if (!((boolean) timeTextView.getTag()) &&
                    ((minitue == 1 && second == 0) || (minitue == 0 && second > 0))) {
                // The tag is the once-only flag; initViews seeds it with false, and the unboxing
                // cast above needs a Boolean there before the first tick. The condition also
                // matches any second inside the last minute, so a countdown resumed with 40
                // seconds left still pulses once.
                timeTextView.setTag(true);
                ClassExamHelper.startPulseAnimation(timeTextView);
            }

            // Rescheduling here depends only on the remaining time, not on isTiming.
            if (minitue > 0 || second > 0) {
                handler.postDelayed(downCountTask, 1000);
            }
        }
    }


    /**
     * Builds the view tree and every collaborator in a fixed order: the handler, upload business,
     * task objects and WebView list must exist before handleIntent posts timer ticks or
     * onItemChanged renders a question, and initViews must run before any timer tick reads the
     * time view's tag.
     */
    @Override
    public View createView() {
        rootView = createRootView();

        // The shared bottom input bar is inflated separately and handed to EditTextInputView as
        // its display; every fill-in blank reuses this single bar when tapped.
        inputView = View.inflate(context, R.layout.client_fill_in_question_input, null);
        editTextInputView = (EditTextInputView) rootView.findViewById(R.id.edit_text_input_view);
        editTextInputView.setDisplayView(inputView);

        View customInput = inputView.findViewById(R.id.limited_input_edit_text_1);

        ClientLengthLimitEditText inputEditText = (ClientLengthLimitEditText) customInput;

        editTextInputView.setInputView(inputEditText.getEditText());
        inputEditText.setInputMaxLines(2);
        // The limited edit text reports its line count; with at most two lines allowed, one line
        // keeps the single-line height and two lines switch to the multi-line height.
        inputEditText.setLineCountChangeListener((count) -> {
            updateInputHeight(inputEditText, count);
        });

        View commitView = inputView.findViewById(R.id.commit_button);
        commitView.setOnClickListener((v) -> {
            onCommitClick(v);
        });

        // The presenter receives this display as its view and owns the questions, the answers and
        // the caching helpers used throughout the methods below.
        presenter = new ClassExamPresenter(this);
        registerActions();
        audioUploadBusiness = new AudioUploadBusiness(uploadCallback);
        handler = new Handler();
        audioUploadModels = new HashMap<>();

        downCountTask = new DownCountTask();
        timeCountCountTask = new TimeCountCountTask();
        webViews = new ArrayList<>();

        // Indexed by question type minus one in showQuestion, so the order of these five strings
        // must match the type numbers 1 through 5 that the layout switch handles.
        questionTypeNames = new int[]{
                R.string.class_exam_question_type_single_choice,
                R.string.class_exam_question_type_multiple_choice,
                R.string.class_exam_question_type_judgment,
                R.string.class_exam_question_type_completion,
                R.string.class_exam_question_type_subjective,
        };

        Mp3RecorderUtil.init(context, false);
        initViews();
        CoreManager.getInstance().postAction(new Action("ExamLogic_block"), false);

        // Keeps the input bar above the soft keyboard: on each layout pass its bottom margin
        // becomes the screen height minus the bottom of the visible window frame. Example: screen
        // height 1920 and visible bottom 1200 while the keyboard is up give 720; once it closes
        // the bottom is 1920 and the margin returns to 0.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // After the root leaves the window the listener unregisters itself, so a closed
                // exam stops adjusting the bar.
                if (!rootView.isAttachedToWindow()) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    return;
                }
                rootView.getWindowVisibleDisplayFrame(visibleFrame);
                inputView.getLocationInWindow(windowLocation);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) inputView.getLayoutParams();
                int bottomMargin = SystemUtil.getScreenHeight() - visibleFrame.bottom;
                // Layout params are set only when the margin changed, since setLayoutParams
                // requests another layout and would otherwise retrigger this listener on every
                // pass.
                if (params.bottomMargin != bottomMargin) {
                    params.bottomMargin = bottomMargin;
                    inputView.setLayoutParams(params);
                }
            }
        });
        return rootView;
    }

    /**
     * Sets the same height on the wrapper and on its inner edit text, then tells the wrapper which
     * state it is in; a count above 1 selects the multi-line dimension.
     */
    private void updateInputHeight(ClientLengthLimitEditText inputEditText, int count) {
        ViewGroup.LayoutParams params = inputEditText.getLayoutParams();
        int height = context.getResources().getDimensionPixelSize(R.dimen.input_single_line_height);
        if (count > 1) {
            height = context.getResources().getDimensionPixelSize(R.dimen.input_multi_line_height);
        }
        params.height = height;
        inputEditText.setLayoutParams(params);
        View editText = inputEditText.getInputEditText();
        if (editText != null) {
            ViewGroup.LayoutParams lp = editText.getLayoutParams();
            lp.height = height;
            editText.setLayoutParams(lp);
        }
        inputEditText.setHeightStatus(count > 1);
    }

    /**
     * Confirms the text in the shared input bar, whose target input onBlankClicked chose with
     * setBindView.
     */
    private void onCommitClick(View v) {
        editTextInputView.confirm();
    }

    /**
     * Looks up the fixed widgets and wires navigation; the previous and next buttons only delegate
     * movement to the adapter.
     */
    private void initViews() {
        questionContentLayout = (ViewGroup) rootView.findViewById(R.id.class_exam_question_content_layout);
        questionScrollView = (ScrollView) rootView.findViewById(R.id.class_exam_question_content_scrollView);
        previousLayout = rootView.findViewById(R.id.class_exam_bottom_bar_previous_layout);
        nextLayout = rootView.findViewById(R.id.class_exam_bottom_bar_next_layout);
        previousTextView = (TextView) rootView.findViewById(R.id.class_exam_bottom_bar_previous_textView);
        nextTextView = (TextView) rootView.findViewById(R.id.class_exam_bottom_bar_next_textView);
        itemsRecyclerView = (RecyclerView) rootView.findViewById(R.id.class_exam_items_recyclerView);
        timeTextView = (TextView) rootView.findViewById(R.id.class_exam_time_textView);
        timeTextView.setTag(false);
        DefaultItemAnimator animator = (DefaultItemAnimator) itemsRecyclerView.getItemAnimator();
        // Change animations are off so updates to existing items redraw in place without the
        // default cross-fade.
        animator.setSupportsChangeAnimations(false);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        itemsRecyclerView.setLayoutManager(llm);
        previousLayout.setOnClickListener((v) -> onPreviousClick(v));
        nextLayout.setOnClickListener((v) -> onNextClick(v));

        KeyboardLayoutHelper.INSTANCE.controlKeyboardLayout(context, rootView, questionScrollView, questionContentLayout);
    }


    private void onPreviousClick(View view) {

        itemAdapter.selectPrevious();
    }

    private void onNextClick(View view) {

        itemAdapter.selectNext();
    }

    /**
     * Handles only the finish action. isActive is cleared first so later saveAnswers calls and the
     * save in release no longer rewrite the cache that is cleared below. A request marked discard
     * skips the submit; any failure, including datas not holding a FinishExamRequest, is logged
     * and finish still runs from the finally block.
     */
    private void onExamAction(Action action, Object... datas) {

        if (action.equals("ExamLogic_finish")) {
            try {
                isActive = false;
                FinishExamRequest request = (FinishExamRequest) datas[0];
                if (!request.isDiscard()) {
                    //提交缓存中答案
                    presenter.submitAllAnswers();
                }

                //清除答题数据
                ClassExamSharePreference.clearAll();
            } catch (Exception e) {
              FLog.error("ClassExamDisplay",e.toString());
            } finally {
                finish();
            }
        }
    }

    private View createRootView() {
        return View.inflate(context, R.layout.class_exam_layout, null);
    }


    /**
     * Entry point with the exam data; missing extras close the display at once. Otherwise it loads
     * questions, derives cache keys, starts the matching clock, chooses between restored and fresh
     * answers, then builds the item adapter, which is given the answer list chosen here, so that
     * choice must come first.
     */
    @Override
    public void handleIntent(Intent intent) {

        if (intent == null || intent.getExtras() == null) {
            FLog.info("ClassExamDisplay", "finish");
            finish();
            return;
        }
        FridayUtil.reportLabelEvent("exam_show_task", ConnectionInfoHelper.getInstance().getSubject());

        Bundle bundle = intent.getExtras();
        presenter.loadExamData(intent);
        taskId = bundle.getString("task_id");
        presenter.setExamTaskId(taskId);
        // Seconds already spent in earlier sessions of this exam; both clocks add it to the time
        // measured from startTime.
        usedTime = bundle.getInt("exam_used_time", 0);
        // Answers and the current index are stored under separate keys built from user id and task
        // id. Example: user id 42 and task "t1" give "42_t1" for answers and "42_t1_index" for the
        // index.
        cacheKey = UserHelper.getInstance().getId() + "_" + taskId;
        presenter.setSpfKey(cacheKey);
        indexCacheKey = UserHelper.getInstance().getId() + "_" + taskId + "_index";
        presenter.setExamKey(indexCacheKey);
        totalCountDown = bundle.getInt("EXAM_TOTAL_COUNT_DOWN", 0);
        this.startTime = System.currentTimeMillis() / 1000;
        // A missing or non-positive limit means count up; otherwise the countdown runs. Only the
        // count-up path sets isTiming.
        if (totalCountDown <= 0) {
            //正计时
            isTiming = true;
            handler.post(timeCountCountTask);
        } else {
            handler.post(downCountTask);
        }

        questionCount = presenter.getQuestionCount();

        String cachedAnswer = ClassExamSharePreference.readString(cacheKey);
        boolean needAnswer = true;
        // A cached answer list is reused only when it has one answer per question and, position by
        // position, each answer carries the same question id and type number as its question; any
        // mismatch falls back to fresh answers from initAnswers.
        if (!StringUtils.isBlank(cachedAnswer)) {
            try {
                presenter.restoreAnswerCache(cachedAnswer);
                if (presenter.getAnswerCount() == questionCount) {
                    needAnswer = false;
                    int index = -1;
                    for (ExamAnswer answer : presenter.getAnswers()) {
                        index++;
                        ExamQuestion examQuestion = presenter.getQuestion(index);
                        if (!examQuestion.getQuestionId().equals(answer.getQuestionId())
                                || examQuestion.getType().getState() != answer.getType()) {
                            needAnswer = true;
                            break;
                        }

                        if (answer.getType() == 5) {
                            //恢复缓存时重置上传状态
                            answer.setUploading(false);
                            // Both upload flags are reset because the AudioUploadBusiness created
                            // in createView has no task running for an upload that was in flight
                            // when the cache was written.
                            answer.setAudioUploading(false);
                        }
                    }
                }
            } catch (Exception e) {
              FLog.error("ClassExamDisplay",e.toString());
            }
        }

        if (needAnswer) {
            presenter.initAnswers();
        }
        // The saved index is handed to the adapter as the starting question.
        int currentQuestionIndex = ClassExamSharePreference.readInt(indexCacheKey);
        itemAdapter = new ClassExamItemAdapter(context, presenter.getQuestions(), presenter.getAnswers(), this, currentQuestionIndex);
        itemsRecyclerView.setAdapter(itemAdapter);
        int questionCount = presenter.getQuestionCount();

        TextView topQuestionCountTextView = (TextView) rootView.findViewById(R.id.class_exam_count_textView);
        topQuestionCountTextView.setText(context.getString(R.string.class_exam_title_with_question_count, questionCount));
        CoreManager.getInstance().postAction(new Action("ExamLogic_block"), false);


        View linearLayoutFooter = rootView.findViewById(R.id.linearLayoutFooter);
        // With a single question the footer navigation and item list are hidden, leaving only the
        // question content.
        if (questionCount == 1) {
            linearLayoutFooter.setVisibility(View.GONE);
            itemsRecyclerView.setVisibility(View.GONE);
        } else {
            linearLayoutFooter.setVisibility(View.VISIBLE);
            itemsRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops audio playback and the count-up loop, cancels all uploads and drops the finish
     * registration. Answers are saved only while still active with a cache key, so an exam already
     * finished, whose cache was cleared, is not written back. WebViews are destroyed before the
     * presenter is detached.
     */
    @Override
    public void release() {
        RecordVoicePlayer.instance.stop(3);
        isTiming = false;
        audioUploadBusiness.cancelAll();
        unregisterActions();
        if (isActive && presenter != null && !StringUtils.isBlank(cacheKey)) {
            presenter.saveAnswers();
        }
        destroyWebViews();

        if(null!=presenter){
            presenter.detachView();
        }
    }

    @Override
    public View getView() {
        return rootView;
    }


    /**
     * Writes the whole answer list as JSON under cacheKey, replacing the previous entry; does
     * nothing after the finish action and only logs serialization or write errors.
     */
    private void saveAnswers() {
        if (isActive) {
            try {
                ClassExamSharePreference.writeString(cacheKey, GsonUtils.toJson(presenter.getAnswers()));
            } catch (Exception e) {
              FLog.error("ClassExamDisplay",e.toString());
            }
        }
    }


    /**
     * Reused by the global layout listener on every pass instead of allocating a new rectangle
     * each time.
     */
    private Rect visibleFrame = new Rect();

    private int[] windowLocation = new int[2];

    /**
     * Skipped once the display is finished; otherwise board backgrounds saved in the bundle are
     * reapplied to the current question.
     */
    @Override
    public void restoreState(Bundle bundle) {
        if (!finished) {
            restoreBoardBackgrounds(bundle);
        }
    }

    private void registerActions() {

        registerActions(actionCallback, new String[]{"ExamLogic_finish"});
    }

    private void unregisterActions() {

        removeActions(new String[]{"ExamLogic_finish"});
    }

    private View inputView;
    private EditTextInputView editTextInputView;
    private TextView timeTextView;
    private ActionCallback actionCallback;
    private String cacheKey;
    private String indexCacheKey;
    private int totalCountDown;
    private int usedTime;
    private long startTime;
    /**
     * Index of the question shown before the current one, or -1 before the first render;
     * onItemChanged uses it to submit a fill-in question when leaving it.
     */
    private int previousIndex = -1;
    private Map<String, AudioUploadModel> audioUploadModels;
    /**
     * Question shown now, -1 until onItemChanged runs; it is the index persisted under
     * indexCacheKey and the target of restored board backgrounds.
     */
    private int currentIndex = -1;
    private List<WebView> webViews;
    private AttachmentLayout attachmentLayout;
    private int[] questionTypeNames;

    /**
     * Switches the content area to another question. The old question's attachment reference,
     * audio playback, WebViews and keyboard are cleared before the new layout is inflated, the
     * item list is scrolled to the target, and the previous and next buttons are restyled. The
     * answer for the question being left is submitted if it was a fill-in, and the index and all
     * answers are persisted at the end.
     */
    @Override
    public void onItemChanged(int questionOrder, boolean isClick) {

        attachmentLayout = null;
        RecordVoicePlayer.instance.stop(3);

        questionContentLayout.scrollTo(0, 0);
        questionScrollView.setTag(null);
        if (isClick) {
            FridayUtil.reportEvent("change_question");
        }

        // WebViews from the previous question, body and options alike, are destroyed here because
        // showQuestion removes their views and would otherwise leave them loaded.
        destroyWebViews();

        removeKeyboardListener();

        scrollToItem(questionOrder);

        ClassExamHelper.getInstance().stopAnimation();

        currentIndex = questionOrder;

        hideSoftKeyboard(context, rootView);
        // The first question shows previous in the disabled style; this changes appearance only,
        // and the click listener stays set.
        if (questionOrder < 1) {
            previousTextView.setTextColor(context.getResources().getColor(R.color.divider));
            previousTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_previous_item_disabled, 0, 0, 0);
            previousLayout.setBackgroundResource(R.drawable.bg_exam_previous_question_disabled);

        } else {
            previousTextView.setTextColor(context.getResources().getColor(R.color.textPrimary));
            previousTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_previous_item, 0, 0, 0);
            previousLayout.setBackgroundResource(R.drawable.bg_exam_previous_question);
        }

        // Next looks disabled on the last position. Example: with 5 questions, order 4 matches
        // since 4 >= 5 - 1.
        if (questionOrder >= questionCount - 1) {
            nextTextView.setTextColor(context.getResources().getColor(R.color.divider));
            nextTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_next_item_disabled, 0);
            nextLayout.setBackgroundResource(R.drawable.bg_exam_next_question_disabled);

        } else {
            nextTextView.setTextColor(context.getResources().getColor(R.color.textPrimary));
            nextTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_next_item, 0);
            nextLayout.setBackgroundResource(R.drawable.bg_exam_next_question);
        }

        // Rendering and persistence need at least one question and a non-negative order; a
        // negative order only restyles the buttons and saves answers.
        if (presenter.getQuestionCount() > 0 && questionOrder >= 0) {
            ExamQuestion examQuestion = presenter.getQuestion(questionOrder);
            if (previousIndex >= 0 && previousIndex < questionCount) {
                ExamQuestion previousQuestion = presenter.getQuestion(previousIndex);
                // Choice clicks submit immediately in selectSingleOption and toggleMultiOption,
                // but blank edits only update the answer array and the local cache, so a type 4
                // question is submitted when the user moves away from it.
                if (previousQuestion.getType().getState() == 4) {
                    //只需要关注填空题即可
                    presenter.submitAnswer(previousIndex);
                }
            }
            previousIndex = questionOrder;
            showQuestion(examQuestion);
            // Persisting after showQuestion lets a reopened exam start from this question through
            // the index read in handleIntent.
            ClassExamSharePreference.writeInt(indexCacheKey, currentIndex);
        }
        saveAnswers();

    }

    /**
     * Inflates the layout for the question's type number into the cleared content area, fills the
     * shared header with type label, background and 1-based number, loads the body WebView, then
     * adds the type-specific part: options for 1 to 3, blanks for 4 and an attachment area for 5.
     */
    @SuppressLint("DefaultLocale")
    private void showQuestion(ExamQuestion examQuestion) {

        int questionStyle = examQuestion.getType().getState();
        // questionHeaderView is reset along with the content so getScreenshot returns null if this
        // type has no layout.
        questionContentLayout.removeAllViews();
        questionHeaderView = null;
        int resourceId = -1;
        switch (questionStyle) {
            case 1:
            case 2:
            case 3:
                resourceId = R.layout.exam_question_choice_layout;
                break;
            case 4:
                resourceId = R.layout.exam_question_completion_layout;
                break;
            case 5:
                resourceId = R.layout.exam_question_subjective_layout;
                break;
        }

        // Any type outside 1 to 5 leaves the content area empty.
        if (resourceId <= 0) {
            return;
        }

        View questionView = LayoutInflater.from(context).inflate(resourceId, questionContentLayout, true);
        final TextView typeTextView = (TextView) questionView.findViewById(R.id.class_exam_question_type_textView);
        TextView indexTextView = (TextView) questionView.findViewById(R.id.class_exam_question_index_textView);
        typeTextView.getPaint().setFakeBoldText(true);
        // Orders are zero-based, so order 0 is labelled "1.".
        indexTextView.setText(String.format("%d.", (examQuestion.getQuestionOrder() + 1)));

        optionLayout = (ViewGroup) questionView.findViewById(R.id.class_exam_question_option_layout);

        questionHeaderView = questionView.findViewById(R.id.rlQuestionHeader);

        // Guards the array only from above; types reaching here are 1 to 5, so the index stays
        // within 0 to 4.
        if (questionTypeNames.length >= questionStyle) {
            typeTextView.setText(questionTypeNames[questionStyle - 1]);
        }

        if (1 == questionStyle || 2 == questionStyle) {
            typeTextView.setBackgroundResource(R.drawable.bg_exam_question_type_choice);
        } else if (3 == questionStyle) {
            typeTextView.setBackgroundResource(R.drawable.bg_exam_question_type_judge);
        } else if (4 == questionStyle) {
            typeTextView.setBackgroundResource(R.drawable.bg_exam_question_type_completion);
        } else if (5 == questionStyle) {
            typeTextView.setBackgroundResource(R.drawable.bg_exam_question_type_subjective);
        }

        WebView webView = (WebView) questionView.findViewById(R.id.class_exam_question_content_webView);
        // Tracked so destroyWebViews can stop and destroy it on the next question change or
        // release.
        webViews.add(webView);

        if (1 == questionStyle || 2 == questionStyle || 3 == questionStyle) {
            loadRichHtml(webView, examQuestion.getBody());
            renderChoiceOptions(examQuestion, questionStyle, optionLayout);
        } else if (4 == questionStyle) {
            // The blank count comes from the raw body, and zero blanks leaves only the body shown.
            int blankCount = presenter.countBlanks(examQuestion.getBody());
            loadRichHtml(webView, examQuestion.getBody());
            renderFillInBlanks(blankCount, optionLayout, examQuestion);
        } else if (5 == questionStyle) {
            loadRichHtml(webView, examQuestion.getBody());

            AttachmentLayout attachmentLayout = (AttachmentLayout) questionView.findViewById(R.id.class_exam_question_subjective_file_layout);
            // Kept in the field so getAttachmentLayout() returns it. It stays null for
            // non-subjective questions because onItemChanged clears it.
            ClassExamDisplay.this.attachmentLayout = attachmentLayout;
            bindAttachment(attachmentLayout, examQuestion);

        }
    }

    /**
     * Lets the presenter fill the attachment area for this question's order.
     */
    private void bindAttachment(AttachmentLayout attachmentLayout, ExamQuestion examQuestion) {

        int questionOrder = examQuestion.getQuestionOrder();
        presenter.buildSubjectLayout(context, attachmentLayout, questionOrder);

    }


    /**
     * Adds one inflated row per option. A row starts selected when the stored answer string
     * contains its option label, so answer "AC" highlights the rows labelled A and C. Rows are
     * added to optionLayout in option order, which the click handlers rely on when they map list
     * index to child index. Types 1 and 3 get single-choice clicks; any other type reaching here
     * gets toggles.
     */
    private void renderChoiceOptions(ExamQuestion examQuestion, int questionStyle,
                                     ViewGroup optionLayout) {
        if (examQuestion.getOptions() == null || examQuestion.getOptions().size() == 0) {
            return;
        }

        // The answer object must exist for this order; answers come from initAnswers or the
        // validated cache in handleIntent.
        String answer = presenter.getAnswer(examQuestion.getQuestionOrder()).getAnswer();

        final List<TextView> choiceTextList = new ArrayList<>();
        final List<WebView> optionWebViewList = new ArrayList<>();
        for (final ExamQuestion.Option option : examQuestion.getOptions()) {
            String optionHtml = presenter.formatQuestionBody(option.getBody());
            View optionView = LayoutInflater.from(context).inflate(R.layout.exam_question_choice_option_web_item_1, null, false);
            optionLayout.addView(optionView);
            WebView webView = (WebView) optionView.findViewById(R.id.exam_item_option_webView);
            if (!StringUtils.isBlank(answer) && answer.contains(option.getOption())) {
                loadOptionHtml(webView, optionHtml, true);
                webView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                optionView.setBackgroundResource(R.drawable.bg_high_line_multi_line_edit_text);
            } else {
                loadPlainHtml(webView, optionHtml);
                webView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                optionView.setBackgroundResource(R.drawable.bg_multi_line_edit_text);
            }

            optionWebViewList.add(webView);
            webViews.add(webView);
            final TextView choiceTextView = (TextView) optionView.findViewById(R.id.exam_item_option_textView);
            choiceTextView.setText(option.getOption());
            choiceTextView.setTag(option.getOption());
            choiceTextList.add(choiceTextView);

            // Margins are read after addView because the row was inflated without a parent, so its
            // layout params come from optionLayout when it is added.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) optionView.getLayoutParams();
            lp.bottomMargin = (int) (context.getResources().getDimension(R.dimen.exam_item_option_padding));
            optionView.setLayoutParams(lp);

            if (1 != questionStyle && 3 != questionStyle) {
                optionView.setOnClickListener((v) -> onMultiChoiceClicked(optionLayout, choiceTextList, examQuestion, option, optionWebViewList, v));
            } else {
                //单选题
                optionView.setOnClickListener((v) -> onSingleChoiceClicked(optionLayout, choiceTextList, choiceTextView, examQuestion, option, optionWebViewList, v));

            }

        }

        // For an answered question the labels are recoloured and the list item refreshed so both
        // reflect the restored answer.
        if (!StringUtils.isBlank(answer)) {
            refreshOptionColors(choiceTextList, presenter.getAnswer(examQuestion.getQuestionOrder()).getAnswer());
            refreshItem(examQuestion.getQuestionOrder());
        }

    }

    /**
     * The clicked label's position in choiceTextList is the row index that selectSingleOption
     * highlights.
     */
    private void onSingleChoiceClicked(ViewGroup optionLayout, List<TextView> choiceTextList, TextView choiceTextView, ExamQuestion examQuestion, ExamQuestion.Option option, List<WebView> optionWebViewList, View v) {
        selectSingleOption(optionLayout, choiceTextList,
                choiceTextList.indexOf(choiceTextView), examQuestion.getQuestionOrder(),
                option.getOption(), optionWebViewList);
        refreshItem(examQuestion.getQuestionOrder());
    }

    private void onMultiChoiceClicked(ViewGroup optionLayout, List<TextView> choiceTextList, ExamQuestion examQuestion, ExamQuestion.Option option, List<WebView> optionWebViewList, View v) {
        toggleMultiOption(optionLayout, choiceTextList,
                examQuestion.getQuestionOrder(), option.getOption(), optionWebViewList);
        refreshItem(examQuestion.getQuestionOrder());
    }

    /**
     * Adds one FillInBlankView per blank, numbered from 1 for hints and ids while the answer array
     * is indexed from 0. Example: three blanks give hints 1 to 3 writing positions 0 to 2. Each
     * text change writes straight into the answer array, refreshes the list item and saves the
     * cache, and tapping a blank opens the shared input bar on it.
     */
    private void renderFillInBlanks(int blankCount, ViewGroup optionLayout, ExamQuestion examQuestion) {
        if (blankCount < 1) {
            return;
        }
        final ExamAnswer answer = presenter.getAnswer(examQuestion.getQuestionOrder());

        // A new answer gets an array of blankCount empty slots; an existing array is kept so
        // restored text reappears below.
        if (answer.getBlankAnswer() == null || answer.getBlankAnswer().length == 0) {
            answer.setBlankAnswer(new String[blankCount]);
        }

        for (int i = 1; i <= blankCount; i++) {

            final FillInBlankView blankView = new FillInBlankView(context);
            blankView.setHint(context.getString(R.string.fill_in_blank_hint, i));
            blankView.setQuestionId(i);
            optionLayout.addView(blankView);

            final int position = i - 1;
            String blankContent = answer.getBlankAnswer()[position];
            if (!StringUtils.isBlank(blankContent)) {
                blankView.showContent(blankContent, false, null);
            }
            blankView.getInputView().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // position is captured per blank, so each watcher writes only its own slot of
                    // the shared array.
                    answer.getBlankAnswer()[position] = s.toString();
                    refreshItem(examQuestion.getQuestionOrder());
                    saveAnswers();
                }
            });

            blankView.setSupportImage(false);
            // The click action is a Kotlin function returning Unit, so the lambda returns
            // Unit.INSTANCE.
            blankView.setClickAction(() -> {
                onBlankClicked(blankView, position, blankView);
                return Unit.INSTANCE;
            });

            // Same parent-supplied params as the option rows; they exist only after addView.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) blankView.getLayoutParams();
            lp.bottomMargin = (int) (context.getResources().getDimension(R.dimen.exam_item_option_padding));
            lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.exam_item_option_padding_right);
            blankView.setLayoutParams(lp);
        }
    }

    /**
     * Binds the shared input bar to this blank's input, preloads it with pendingInput, tags the
     * bar's edit text with the 1-based blank number and shows it. The dismiss listener stores
     * whatever was left in the bar as the next draft.
     */
    private void onBlankClicked(FillInBlankView blankView, int position, View v) {
        editTextInputView.setBindView(blankView.getInputView());
        if (pendingInput == null) {
            pendingInput = "";
        }

        editTextInputView.applyDraft(pendingInput);

        View customInput = inputView.findViewById(R.id.limited_input_edit_text_1);
        ((ClientLengthLimitEditText) customInput).setQuestionId(position + 1);
        editTextInputView.setVisibility(View.VISIBLE);
        editTextInputView.setDismissListener((input) -> setPendingInput(input));

    }

    private void setPendingInput(String input) {
        this.pendingInput = input;
    }

    /**
     * One draft shared by all blanks: text left in the bar when it is dismissed is offered again
     * on the next blank tapped, whichever blank that is.
     */
    private String pendingInput;

    /**
     * Wraps the formatted body in a page with inline styles and two stylesheet links that
     * webViewClient answers from app assets. Dimensions become CSS pixels as pixels divided by
     * density times 1.5; example: 16 px at density 2.0 gives 16 / 2.0 * 1.5 = 12, written as 12px
     * after truncation.
     */
    @SuppressLint("DefaultLocale")
    private void loadRichHtml(WebView webView, String html) {
        String body = presenter.formatQuestionBody(html);
        int bodyHtmlFontSizeFloat = context.getResources().getDimensionPixelSize(R.dimen.exam_html_font_size);
        double bodyHtmlFontSize = bodyHtmlFontSizeFloat / context.getResources().getDisplayMetrics().density * 1.5;
        int textIndent = context.getResources().getDimensionPixelSize(R.dimen.exam_html_text_indent);
        double textIntentSize = textIndent / context.getResources().getDisplayMetrics().density * 1.5;
        String htmlContent = String.format("<html>\n" +
                "<head> \n" +
                "<style>\n" +
                "html,body {margin: 0;padding: 0;} \n" +
                "* {font-size:%dpx; font-weight:800;}\n" +
                "body > div:first-child {text-indent: %dpx} \n" +
                "input { text-align: center; background: none; border: none; border-bottom: 1px #999 solid; max-width: 200px; }\n" +
                "</style>\n" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://eclass.css/katex.min.css\" />\n" +
                "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://eclass.css/question.body.css\" />\n" +
                "</head>\n" +
                "<body>%s</body>\n" +
                "</html>", (int) bodyHtmlFontSize, (int) textIntentSize, body);

        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(webViewClient);

        // The stylesheet links are absolute, so they resolve without a base URL and reach
        // shouldInterceptRequest.
        webView.loadDataWithBaseURL("", htmlContent, "text/html; charset=UTF-8", "utf-8", "");
    }

    private void loadPlainHtml(WebView webView, String htmlContent) {
        loadOptionHtml(webView, htmlContent, false);
    }

    /**
     * Renders one option's HTML, showing selection only through text color: light when select is
     * true, dark otherwise. Padding and font size use the same pixels / density * 1.5 conversion
     * as loadRichHtml.
     */
    @SuppressLint("DefaultLocale")
    private void loadOptionHtml(WebView webView, String body, boolean select) {
        int bodyHtmlFontSizeFloat = context.getResources().getDimensionPixelSize(R.dimen.exam_html_font_size);
        double bodyHtmlFontSize = bodyHtmlFontSizeFloat / context.getResources().getDisplayMetrics().density * 1.5;
        int textIndent = context.getResources().getDimensionPixelSize(R.dimen.exam_html_padding_top);
        double textIntentSize = textIndent / context.getResources().getDisplayMetrics().density * 1.5;
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        String htmlContent = String.format("<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"http://eclass.css/katex.min.css\" />\n" +
                        "<style>html,body {margin: 0;padding: 0; padding-top:%d; margin-top:-5px; line-height:45px; color:" + (select ? "rgb(248,248,248)" : "rgb(97,98,102)") + "; word-break: break-all;}* {font-size:%dpx}</style></head><body>%s</body></html>",
                (int) textIntentSize, (int) bodyHtmlFontSize, body);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(webViewClient);
        webView.loadData(htmlContent, "text/html; charset=UTF-8", null);
    }

    /**
     * Serves the fixed stylesheet addresses and font requests from the app's assets instead of the
     * network; when an asset cannot be opened the error is logged and the request falls through to
     * the default WebView handling.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if ("http://eclass.css/katex.min.css".equals(url)) {
                try {
                    return new WebResourceResponse("text/css", "utf-8", context.getResources().getAssets().open("css/katex.min.css"));
                } catch (Exception e) {
                  FLog.error("ClassExamDisplay",e.toString());
                }
            } else if ("http://eclass.css/question.body.css".equals(url)) {
                try {
                    return new WebResourceResponse("text/css", "utf-8", context.getResources().getAssets().open("css/question.body.css"));
                } catch (Exception e) {
                  FLog.error("ClassExamDisplay",e.toString());
                }
            } else if (url.startsWith("http://eclass.css/fonts/")) {
                // 去掉 "http://eclass.css/fonts/" 前缀
                String fontPath = url.substring(24);
                // ttf -> woff2
                if (fontPath.endsWith("ttf")) {
                    // substring(24) drops the 24-character fonts prefix, keeping the file path,
                    // and the file is served as woff2. Example: a request ending in "main.ttf" or
                    // "main.woff" is answered from "fonts/main.woff2" in assets.
                    fontPath = fontPath.replace("ttf", "woff2");
                } else if (fontPath.endsWith("woff")) {
                    fontPath = fontPath.replace("woff", "woff2");
                }

                try {
                    return new WebResourceResponse("text", "utf-8", context.getResources().getAssets().open("fonts/"+fontPath));
                } catch (Exception e) {
                  FLog.error("ClassExamDisplay",e.toString());
                }
            }

            return super.shouldInterceptRequest(view, request);
        }
    };

    /**
     * Highlights only the row at currentIndex and reloads every option WebView with its selection
     * state, then replaces the stored answer with the single chosen label, submits and saves it.
     * currentIndex here is the row position, not the field of the same name.
     */
    private void selectSingleOption(ViewGroup optionLayout, List<TextView> choiceTextList,
                                    int currentIndex, int questionOrder, String optionText,
                                    List<WebView> optionWebViewList) {

        ExamAnswer answerModel = presenter.getAnswer(questionOrder);
        ExamQuestion examQuestion = presenter.getQuestion(questionOrder);
        int index = -1;
        for (TextView choiceTextView : choiceTextList) {
            index++;
            View optionView = optionLayout.getChildAt(choiceTextList.indexOf(choiceTextView));
            if (index == currentIndex) {
                optionView.setBackgroundResource(R.drawable.bg_high_line_multi_line_edit_text);
                optionView.findViewById(R.id.selected_view).setVisibility(View.VISIBLE);
                choiceTextView.setTextColor(ContextCompat.getColor(context, R.color.white_f8));
            } else {
                optionView.setBackgroundResource(R.drawable.bg_multi_line_edit_text);
                optionView.findViewById(R.id.selected_view).setVisibility(View.INVISIBLE);
                choiceTextView.setTextColor(ContextCompat.getColor(context, R.color.black_61));
            }
            WebView optionWebView = optionWebViewList.get(index);

            // Selection in the WebView is matched by label tag, while the row styling above is
            // matched by position; both point at the clicked row because tags and positions come
            // from the same option list.
            if (choiceTextView.getTag().toString().equals(optionText)) {
                optionWebView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                loadOptionHtml(optionWebView, examQuestion.getOptions().get(index).getBody(), true);
            } else {
                optionWebView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                loadOptionHtml(optionWebViewList.get(index), examQuestion.getOptions().get(index).getBody(), false);
            }
        }

        answerModel.setAnswer(optionText);
        presenter.submitAnswer(questionOrder);
        saveAnswers();
    }

    /**
     * Adds or removes one label in the answer string, keeps it sorted, then restyles every row
     * from the result and submits. Example: answer "CA" plus B gives "CAB", sorted to "ABC";
     * tapping A on "ABC" leaves "BC"; tapping the only selected label leaves an empty answer.
     */
    private void toggleMultiOption(ViewGroup optionLayout, List<TextView> choiceTextList,
                                   int questionOrder, String optionText, List<WebView> optionWebViewList) {
        ExamAnswer answerModel = presenter.getAnswer(questionOrder);
        String optionString = answerModel.getAnswer();

        if (StringUtils.isBlank(optionString)) {

            optionString = optionText;
            answerModel.setAnswer(optionString);
            refreshOptionColors(choiceTextList, optionText);

        } else if (optionString.contains(optionText)) {

            // Removal relies on labels being distinct single characters, since replace deletes
            // every occurrence of optionText and the sort below works per character.
            optionString = optionString.replace(optionText, "");
            answerModel.setAnswer(optionString);
            refreshOptionColors(choiceTextList, optionString);
        } else {

            optionString += optionText;
            answerModel.setAnswer(optionString);
            refreshOptionColors(choiceTextList, optionString);
        }

        // Sorting happens after the colour refresh, so the stored answer is in character order
        // before the rows are restyled below.
        if (!StringUtils.isBlank(optionString) && optionString.length() > 1) {
            //排列一下选项afbc->abcf
            char[] arrayStr = optionString.toCharArray();
            Arrays.sort(arrayStr);
            optionString = String.valueOf(arrayStr);
            answerModel.setAnswer(optionString);
        }

        int index = -1;

        ExamQuestion examQuestion = presenter.getQuestion(questionOrder);
        for (TextView choiceTextView : choiceTextList) {
            index++;

            // A row counts as selected when the final answer string contains its tag.
            boolean selected = answerModel.getAnswer().contains(choiceTextView.getTag().toString());
            loadOptionHtml(optionWebViewList.get(index), examQuestion.getOptions().get(index).getBody(), selected);
            View optionView = optionLayout.getChildAt(index);
            TextView choiceText = choiceTextList.get(index);
            if (selected) {
                optionView.setBackgroundResource(R.drawable.bg_high_line_multi_line_edit_text);
                optionView.findViewById(R.id.selected_view).setVisibility(View.VISIBLE);
                choiceText.setTextColor(ContextCompat.getColor(context, R.color.white_f8));
            } else {

                optionView.setBackgroundResource(R.drawable.bg_multi_line_edit_text);
                optionView.findViewById(R.id.selected_view).setVisibility(View.INVISIBLE);
                choiceText.setTextColor(ContextCompat.getColor(context, R.color.black_61));
            }
        }

        presenter.submitAnswer(questionOrder);
    }

    /**
     * Colours each label light when its tag occurs in optionString and dark otherwise; only labels
     * change here, rows are styled by the callers.
     */
    private void refreshOptionColors(List<TextView> choiceTextList, String optionString) {
        for (TextView choiceTextView : choiceTextList) {

            if (optionString.contains(choiceTextView.getTag().toString())) {
                choiceTextView.setTextColor(context.getResources().getColor(R.color.white_f8));
            } else {
                choiceTextView.setTextColor(context.getResources().getColor(R.color.black_61));
            }
        }
    }

    /**
     * Cleared by the finish action; while false, saveAnswers and release stop writing answers to
     * the cache.
     */
    private boolean isActive = true;

    /**
     * The presenter keeps one recording flag, returned whatever questionOrder is.
     */
    @Override
    public boolean isRecordingAudio(int questionOrder) {

        return presenter.getRecordingAudio();
    }

    @Override
    public AttachmentLayout getAttachmentLayout() {
        return attachmentLayout;
    }

    /**
     * The upload is keyed by the upload model's task id and tagged with the answer's question id
     * and index.
     */
    @Override
    public void uploadImage(String localFile, ExamAnswer examAnswer, AudioUploadModel uploadModel) {

        int index = examAnswer.getIndex();
        String questionId = examAnswer.getQuestionId();
        audioUploadBusiness.uploadImage(uploadModel.getTaskId(), questionId, localFile, index);
    }

    @Override
    public void cancelUpload(String clientTaskId, int questionOrder) {
        audioUploadBusiness.cancelTask(clientTaskId);
    }

    @Override
    public void uploadAudio(String clientTaskId, String localPath, int duration, int questionOrder, String questionId) {

        audioUploadBusiness.uploadAudio(clientTaskId, questionId, localPath, duration, questionOrder);
    }

    /**
     * Does nothing until handleIntent has created the adapter.
     */
    @Override
    public void refreshItem(int questionOrder) {

        if (itemAdapter != null) {
            itemAdapter.refreshItem(questionOrder);
        }
    }

    /**
     * Each callback posts its work to handler, which is bound to the thread that ran createView,
     * so presenter updates run there rather than on the upload's calling thread.
     */
    private AudioUploadBusiness.UploadClassBack uploadCallback = new AudioUploadBusiness.UploadClassBack() {

        // Response type 2 goes to the audio path and 1 to the image path; other types are ignored,
        // and exceptions are logged.
        private void dispatchSuccess(QiliuResponseModel responseModel) {

            try {
                if (responseModel.getType() == 2) {
                    onAudioSuccess(responseModel);

                } else if (responseModel.getType() == 1) {
                    onImageSuccess(responseModel);
                }
            } catch (Exception e) {
              FLog.error("ClassExamDisplay",e.toString());
            }
        }

        // Answers are saved after the presenter handles the failure, so the cache holds the answer
        // as it stands afterwards.
        private void dispatchFailed(QiliuResponseModel responseModel) {
            try {
                presenter.onUploadFailed(responseModel);
                saveAnswers();
            } catch (Exception e) {
              FLog.error("ClassExamDisplay",e.toString());
            }
        }

        private void dispatchProgress(QiliuResponseModel responseModel) {

            presenter.onUploadProgress(responseModel);
        }

        @Override
        public void onUploadSuccess(QiliuResponseModel responseModel) {
            handler.post(() -> dispatchSuccess(responseModel));

        }

        @Override
        public void onUploadFailed(QiliuResponseModel responseModel) {
            handler.post(() -> dispatchFailed(responseModel));
        }

        @Override
        public void onUploadProgress(QiliuResponseModel responseModel) {
            handler.post(() -> dispatchProgress(responseModel));

        }

        private void onAudioSuccess(QiliuResponseModel responseModel) {
            presenter.onAudioUploadSuccess(responseModel);
        }

        private void onImageSuccess(QiliuResponseModel responseModel) {
            presenter.onImageUploadSuccess(responseModel);
        }
    };


    /**
     * Stops and destroys every tracked WebView, bodies and options alike, then empties the list so
     * the next question starts a fresh set; errors are only logged.
     */
    private void destroyWebViews() {
        try {
            if (webViews != null && !webViews.isEmpty()) {
                for (WebView webView : webViews) {
                    webView.stopLoading();
                    webView.destroy();
                }

                webViews.clear();
            }
        } catch (Exception e) {
          FLog.error("ClassExamDisplay",e.toString());
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    private ViewGroup optionLayout;

    private void removeKeyboardListener() {
        try {
            if (optionLayout != null && keyboardLayoutListener != null) {
                optionLayout.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            }
        } catch (Exception e) {
            Log.e("ClassExamDisplay", e.toString());
        }
    }


    /**
     * Scrolls only when the target is at or past either visible edge. Example: with positions 3 to
     * 9 visible, orders 3 and 9 and anything outside scroll, while 4 to 8 leave the list where it
     * is.
     */
    private void scrollToItem(int orderNumber) {
        LinearLayoutManager llm = (LinearLayoutManager) itemsRecyclerView.getLayoutManager();
        //首个可见itemId
        int firstId = llm.findFirstVisibleItemPosition();
        //末尾可见itemId
        int lastId = llm.findLastVisibleItemPosition();
        if ((orderNumber > lastId - 1) || (orderNumber <= firstId)) {
            itemsRecyclerView.scrollToPosition(orderNumber);
        }

    }

    /**
     * Uses the given view's window token; failures are only logged.
     */
    protected void hideSoftKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            Log.e("ClassExamDisplay", "ClassExamDisplay", e);
        }
    }

    private void applyBoardBackgrounds(List<BoardBackgroundVO> backgroundList) {
        presenter.syncBoardBackgrounds(currentIndex, backgroundList);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Context getViewContext() {
        return context;
    }

    /**
     * Reads the drawing board state saved under KEY_BACKGROUND and hands its background list to
     * the presenter for the question at currentIndex.
     */
    private void restoreBoardBackgrounds(Bundle bundle) {
        if (bundle != null) {
            DrawBoardActivityVO drawBoardActivityVO = (DrawBoardActivityVO)
                    bundle.getSerializable("KEY_BACKGROUND");
            applyBoardBackgrounds(drawBoardActivityVO.getBoardBackgroundVOList());
        }
    }

    /**
     * Captures the header of the current question. The drawing cache is tried first; if it yields
     * nothing, the header is drawn into a new ARGB_4444 bitmap. Returns null when no header is
     * shown, and also when the header has no size yet, because createBitmap rejects a zero width
     * or height and the exception is caught.
     */
    @Override
    public Bitmap getScreenshot() {

        try {
            if (questionHeaderView != null) {
                questionHeaderView.buildDrawingCache();
                Bitmap bitmap = questionHeaderView.getDrawingCache();
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(questionHeaderView.getWidth(),
                            questionHeaderView.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas c = new Canvas(bitmap);
                    questionHeaderView.draw(c);
                }
                return bitmap;
            }

        } catch (Exception e) {
          FLog.error("ClassExamDisplay",e.getMessage());
        }

        return null;
    }

    @Override
    public int getType() {
        return 2;
    }
}
