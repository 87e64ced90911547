/*
 * Shows one or several choice questions with a grid of answer options, and lets the student
 * commit, revisit and change answers. Each commit is sent through CommandClient and stored via
 * QuizPreferencesUtil under the user id, task id and question index; the BaseChoiceInfo
 * constructor reads those answers back, sizes the grid and fills the question list. A single
 * action button runs whichever Runnable its tag holds, switched between commit and re-choose.
 * Selecting a question in the list toggles between the answer grid and the result panel. A timer
 * runs while the view is attached, and the owning content reads the three counters on finish.
 */
package com.renvivex.eclass.client.view.quiz.content.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.controller.QuestionController;
import com.renvivex.eclass.client.controller.selector.BaseSelectorController;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.logic.QuizLogic;
import com.renvivex.eclass.client.model.choice.BaseChoiceInfo;
import com.renvivex.eclass.client.model.choice.MultiChoiceInfo;
import com.renvivex.eclass.client.model.choice.ScoreInfo;
import com.renvivex.eclass.client.model.choice.SingleChoiceInfo;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.JsonParseUtil;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.eclass.client.utils.QuizPreferencesUtil;
import com.renvivex.eclass.client.utils.QuizUtils;
import com.renvivex.eclass.studentzone.exercise.ui.widget.TimerTextView;
import com.renvivex.eclass.client.view.quiz.choice.AnswerGroupView;
import com.renvivex.eclass.client.view.quiz.choice.ISelectorItemView;
import com.renvivex.eclass.client.view.quiz.choice.QuestionListView;
import com.renvivex.eclass.client.view.quiz.content.IQuizActionHandler;

import java.util.List;
import java.util.Map;

public class ChoiceContentView extends LinearLayout implements BaseSelectorController.IOnSelectChangedListener,
	IQuizActionHandler {
    /**
     * Copied from choiceInfo and sent with every commit message.
     */
    private int mode;

    private BaseChoiceInfo choiceInfo;

    private QuestionListView questionList;
    private AnswerGroupView answerGroup;
    private TimerTextView timerText;

    private TextView titleText;
    private TextView contentText;

    private TextView hintText;
    private View answerGroupLayout;
    private View resultLayout;
    private TextView answerDisplayText;
    private TextView questionCountText;

    private TextView actionButton;
    /**
     * When false, showResult makes the action button INVISIBLE, keeping its space, so re-choose is
     * not offered on the result panel.
     */
    private boolean canReChoose;

    /**
     * Maps a 0-based question index to the chosen answer indexes, as loaded from preferences; the
     * constructor allows it to be null.
     */
    private Map<Integer, List<Integer>> savedAnswers;

    /**
     * Option labels from the info's string-array resource; every answer index points into this
     * array.
     */
    private String[] answerItems;

    /**
     * Pixel width of the answer grid, set in the constructor before applyQuestionLayout reads it.
     */
    private int gridWidth;

    /**
     * Counted only when a non-empty answer is committed; like the two counters below, it is never
     * reset in this class.
     */
    private int summitCount;
    private int reChooseCount;
    private int skipCount;

    private QuestionController questionController = new QuestionController();

    private Runnable commitAction = new Runnable() {
	@Override
	public void run() {
	    List<Integer> result = answerGroup.getResult();
	    // checkAnswerSelected returns true for an empty selection after posting a toast, so
	    // nothing is sent; otherwise it has already saved the result into the question list.
	    if (!checkAnswerSelected(result)) {
		summitCount++;
		// 发送到服务器
		CommandClient.getInstance().sendMessage(
			MessageUtil.createCommitAnswerMessage(mode, questionList.getCurrentIndex() + 1,
				choiceInfo.convertToCommitResult(answerItems, result), choiceInfo.getTaskId()));
		// The server gets a 1-based question number, while the stored key stays 0-based, matching
		// the savedAnswers keys the constructor reads back.
		QuizPreferencesUtil.saveQuizValue(UserHelper.getInstance().getId(), choiceInfo.getTaskId(),
			questionList.getCurrentIndex(), JsonParseUtil.toJson(result));
		// 更新提交进度
		questionController.checkProgress(questionList.getCurrentIndex());
		// The OR short-circuits: once time is up, moveToNext is not called and the list stays on
		// this question. Otherwise, a false result from moveToNext also ends on the result panel,
		// while a true one opens the grid preset to that question's stored answer.
		if (questionController.isTimeUp() || !questionList.moveToNext()) {
		    showResult(result);
		} else {
		    showCommitButton();
		    resultLayout.setVisibility(GONE);
		    answerGroupLayout.setVisibility(VISIBLE);
		    answerGroup.setResult(questionList.getCurrentAnswer());
		}
	    }
	}
    };

    private Runnable reChooseAction = new Runnable() {
	@Override
	public void run() {
	    // Reopens the grid for the current question with its last answer preselected and puts the
	    // commit button back.
	    reChooseCount++;
	    showCommitButton();
	    resultLayout.setVisibility(GONE);
	    answerGroupLayout.setVisibility(VISIBLE);
	    answerGroup.setResult(questionList.getCurrentAnswer());
	}
    };

    /**
     * Must run after initLayout, since findViewById only finds children once the layout has been
     * inflated.
     */
    private void initViews() {
	questionCountText = (TextView) findViewById(R.id.tvQuestionCount);
	timerText = (TimerTextView) findViewById(R.id.tvTimerText);
	answerDisplayText = (TextView) findViewById(R.id.answer_display_view);
	questionList = (QuestionListView) findViewById(R.id.content_question_list);
	answerGroupLayout = findViewById(R.id.answer_group_layout);
	resultLayout = findViewById(R.id.choice_result_layout);
	hintText = (TextView) findViewById(R.id.content_hint_text_view);
	contentText = (TextView) findViewById(R.id.content_text_view);
	questionList.setOnSelectChangedListener(this);
	answerGroup = (AnswerGroupView) findViewById(R.id.answer_group);
	titleText = (TextView) findViewById(R.id.quiz_container_top_bar_text);
	actionButton = (TextView) findViewById(R.id.action_button);
	// The click runs the Runnable held in the tag, so a tag must be set first; the
	// showCommitButton call below sets it to commitAction.
	actionButton.setOnClickListener(new OnClickListener() {
	    @Override
	    public void onClick(View v) {
		((Runnable) v.getTag()).run();
	    }
	});
	showCommitButton();
    }

    @Override
    protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	// A positive countdown turns the timer red and counts down from that value; any other value
	// goes to start instead.
	if (choiceInfo.getCountdown() > 0) {
	    timerText.setTextColor(getContext().getResources().getColor(R.color.red_fb));
	    timerText.startCountdown(choiceInfo.getCountdown());
	} else {
	    timerText.start(choiceInfo.getCountdown());
	}
    }

    @Override
    protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	timerText.stop();
    }

    private void setQuestionCount(int count) {
	boolean needShowQuestionCountText = count > 1;
	questionCountText.setVisibility(needShowQuestionCountText ? VISIBLE : GONE);
	questionCountText.setText(getContext().getString(R.string.question_count, count));
    }

    private void initLayout() {
	setOrientation(HORIZONTAL);
	inflate(getContext(), R.layout.choice_content_layout, this);
    }

    public ChoiceContentView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	initLayout();
	initViews();
    }

    public ChoiceContentView(Context context) {
	this(context, null, 0);
    }

    public ChoiceContentView(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    public ChoiceContentView(Context context, int questionCount, BaseChoiceInfo choiceInfo) {
	this(context, null, 0);
	this.choiceInfo = choiceInfo;
	mode = this.choiceInfo.getMode();
	savedAnswers = QuizPreferencesUtil.loadIntListMap(UserHelper.getInstance().getId(), this.choiceInfo.getTaskId(),
		questionCount);
	// 单选题和多选题只有一道题时显示为2列
	boolean isSingleQuestionSelect = (choiceInfo instanceof SingleChoiceInfo || choiceInfo instanceof MultiChoiceInfo)
		&& questionCount == 1;
	// For example, a single-question SingleChoiceInfo or MultiChoiceInfo uses 2 columns, while
	// several questions use the info's column count.
	int columnCount = isSingleQuestionSelect ? 2 : choiceInfo.getColumnCount();
	// Small items take the info's item height; a single question that is not a ScoreInfo uses the
	// big list item size.
	boolean isSmall = questionCount > 1 || choiceInfo instanceof ScoreInfo;
	int sideSize = 0;
	if (isSmall) {
	    sideSize = choiceInfo.getItemSize().mHeight;
	} else {
	    sideSize = getResources().getDimensionPixelSize(R.dimen.quiz_choice_question_list_item_big_size);
	}
	int hSpace = 0;
	if (choiceInfo instanceof ScoreInfo) {
	    hSpace = getResources().getDimensionPixelSize(R.dimen.quiz_choice_content_grid_big_divider);
	} else {
	    hSpace = getResources().getDimensionPixelSize(R.dimen.quiz_choice_content_grid_divider);
	}
	// For example, 4 columns of 100 px with 20 px gaps give 4*100 + 3*20 = 460 px; this must be
	// computed before applyQuestionLayout uses it.
	gridWidth = columnCount * sideSize + (columnCount - 1) * hSpace;
	applyQuestionLayout(questionCount);
	answerItems = getResources().getStringArray(choiceInfo.getAnswerItems());
	questionList.setAnswers(answerItems);
	answerGroup.setMode(choiceInfo.setSelectType());
	answerGroup.setItemTextSize(choiceInfo.getItemTextSize());
	answerGroup.setItemSize(sideSize);
	answerGroup.loadAnswers(columnCount, answerItems);
	answerGroup.setVerticalSpacing( isSmall ? getResources().getDimensionPixelSize(R.dimen.quiz_choice_content_grid_small_divider):getResources().getDimensionPixelSize(R.dimen.quiz_choice_content_grid_divider) );
	answerGroup.setHorizontalSpacing(hSpace);
	// Pushes the stored answers into the question list so that revisited questions show them.
	questionList.setAllResult(savedAnswers);
	// A hint resource id of 0 means no hint, so the view is hidden rather than given text.
	if (this.choiceInfo.getHintText() == 0) {
	    hintText.setVisibility(GONE);
	} else {
	    hintText.setVisibility(VISIBLE);
	    hintText.setText(this.choiceInfo.getHintText());
	}
	contentText.setText(this.choiceInfo.getResultText());
	canReChoose = this.choiceInfo.canBeReChoose();
	titleText.setText(this.choiceInfo.getTitleText());
	// Only a single question jumps straight to its stored answer as a result; with several
	// questions, the grid starts in answering mode until one is selected in the list.
	if (questionCount == 1 && savedAnswers != null && !savedAnswers.isEmpty()) {
	    if (savedAnswers.containsKey(0)) {
		showResult(savedAnswers.get(0));
		questionList.setCurrentPosition(0);
	    }
	}
	// 设置题目数量
	setQuestionCount(questionCount);
    }

    private void applyQuestionLayout(int questionCount) {
	if (questionCount == 1) {
	    // hide question list
	    questionList.setVisibility(GONE);
	} else {
	    // show question list
	    questionList.setVisibility(VISIBLE);
	}
	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) answerGroup.getLayoutParams();
	params.width = gridWidth;
	answerGroup.setLayoutParams(params);
	questionList.setQuestionCount(questionCount);
    }

    private void showCommitButton() {
	actionButton.setTag(commitAction);
	actionButton.setText(R.string.choice_commit);
	actionButton.setTextColor(getResources().getColor(R.color.filled_button_text_color));
	actionButton.setBackgroundResource(R.drawable.quiz_fill_button_drawable);
    }

    private void showReChooseButton() {
	actionButton.setTag(reChooseAction);
	actionButton.setText(R.string.choice_re_choose);
	actionButton.setTextColor(getResources().getColor(R.color.textPrimary));
	actionButton.setBackgroundResource(R.drawable.button_round_bg_white);
    }

    @Override
    public void onSelectChanged(int position, ISelectorItemView item, boolean isSelected) {
	// Deselection is ignored. Each selection counts as a skip and clears the grid, then either
	// opens a question with no stored answer for answering or shows a stored answer as the result.
	if (isSelected) {
	    skipCount++;
	    answerGroup.clearSelection();
	    List<Integer> answer = questionList.getAnswerIndexes(position);
	    if (answer.isEmpty()) {
		showAnswering();
	    } else {
		showResult(answer);
	    }
	}
    }

    public boolean checkAnswerSelected(List<Integer> result) {
	if (result == null || result.isEmpty()) {
	    CoreManager.getInstance().postAction(new Action(QuizLogic.ACTION_TOAST),
		    getContext().getString(R.string.choice_must_choose_first));
	    return true;
	}
	questionList.saveResult(result);
	return false;
    }

    private void showResult(List<Integer> answer) {
	showReChooseButton();
	answerDisplayText.setText(QuizUtils.joinByIndices(answer, answerItems));
	resultLayout.setVisibility(VISIBLE);
	answerGroupLayout.setVisibility(GONE);
	if (canReChoose) {
	    actionButton.setVisibility(VISIBLE);
	} else {
	    actionButton.setVisibility(INVISIBLE);
	}
    }

    private void showAnswering() {
	showCommitButton();
	// Set visible explicitly because showResult may have left the button INVISIBLE when
	// re-choosing is off.
	actionButton.setVisibility(VISIBLE);
	resultLayout.setVisibility(GONE);
	answerGroupLayout.setVisibility(VISIBLE);
    }

    public int getSummitCount() {
        return summitCount;
    }

    public int getReChooseCount() {
        return reChooseCount;
    }

    public int getSkipCount() {
        return skipCount;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void handleAction(int action, Object data) {

    }
}
