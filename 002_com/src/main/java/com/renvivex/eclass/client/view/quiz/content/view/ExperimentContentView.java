/*
 * Lets a student type numeric answers to one or more questions with an on-screen key grid, submit
 * each one over the command socket, and go back to them later. The four-argument constructor
 * restores answers stored under the user id, quiz id and question index, then re-sends them and
 * sets up the question list. The other constructors only inflate and bind the views. A commit
 * stores the answer in the question list, sends it and saves it, then either moves to the next
 * question with an empty input or switches to the committed layout. The timer runs only while the
 * view is attached to a window.
 */
package com.renvivex.eclass.client.view.quiz.content.view;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.clvlib.core.Action;
import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.controller.QuestionController;
import com.renvivex.eclass.client.controller.selector.BaseSelectorController;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.logic.QuizLogic;
import com.renvivex.eclass.client.socket.CommandClient;
import com.renvivex.eclass.client.utils.JsonParseUtil;
import com.renvivex.eclass.client.utils.MessageUtil;
import com.renvivex.eclass.client.utils.QuizPreferencesUtil;
import com.renvivex.eclass.studentzone.exercise.ui.widget.TimerTextView;
import com.renvivex.eclass.client.view.quiz.VirtualKeyboardView;
import com.renvivex.eclass.client.view.quiz.choice.ISelectorItemView;
import com.renvivex.eclass.client.view.quiz.choice.QuestionListView;
import com.renvivex.eclass.client.view.quiz.content.IQuizActionHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Listens to selection changes in the question list so that picking a question switches between
 * the editing and committed layouts; the quiz action callbacks do nothing here.
 */
public class ExperimentContentView extends LinearLayout implements
        BaseSelectorController.IOnSelectChangedListener, IQuizActionHandler {

    private TimerTextView timerText;

    private TextView questionCountText;

    private QuestionListView questionList;

    /**
     * Consulted after each commit for per-question progress and for whether time is up.
     */
    private QuestionController questionController = new QuestionController();

    /*未提交答案View*/
    private LinearLayout havenCommitLayout;

    /*已提交答案View*/
    private RelativeLayout committedLayout;

    /*键盘*/
    private VirtualKeyboardView keyboard;

    /*键盘里的GridView*/
    private GridView keyboardGrid;

    /*回答内容顶部的标题*/
    private TextView topBarText;

    /*答案输入框*/
    private EditText answerInput;

    /*提交按钮*/
    private TextView commitButton;

    /*输入框里的字符长度text*/
    private TextView currentLengthText;

    /*重新编辑按钮*/
    private TextView reEditButton;

    /*键盘列表内容*/
    private ArrayList<Map<String, String>> keyItems;

    /*倒计时时间限制, 0表示不进行倒计时*/
    private int timeLimit;

    /**
     * Together with the user id and the 0-based question index, this forms the key under which
     * answers are saved and restored.
     */
    private String quizId;

    /*
    * 判断并且提交答案;
    * 然后判断是否有下一题;
    * 如果有下一题，转到下一题且清除EditText;
    * 如果没有，切换到已提交布局且显示答案;
    * */
    private Runnable commitAction = new Runnable() {
        @Override
        public void run() {
            // Trimmed, so leading or trailing spaces are neither sent nor stored.
            String uploadAnswer = answerInput.getText().toString().trim();
            // validateAnswer returns true for an empty answer, after posting a toast, so nothing
            // below runs; for a non-empty answer it has already stored the text in the question
            // list.
            if (!validateAnswer(uploadAnswer)) {
                // The question number sent is 1-based while the storage index below is 0-based;
                // the third question, for example, is sent as 3 and saved under 2.
                CommandClient.getInstance().sendMessage(MessageUtil.createCommitAnswerMessage(
                        8,
                        questionList.getCurrentIndex() + 1, uploadAnswer));
                // Saved as a one-element JSON list, the same shape the constructor reads back
                // through loadStringListMap before taking element 0.
                List<String> saveList = new ArrayList<>();
                saveList.add(uploadAnswer);
                QuizPreferencesUtil.saveQuizValue(UserHelper.getInstance().getId(), quizId, questionList.getCurrentIndex(), JsonParseUtil.toJson(saveList));
                // Progress is checked and the answer saved before moveToNext, because moveToNext
                // changes the value getCurrentIndex returns.
                questionController.checkProgress(questionList.getCurrentIndex());
                // When time is up, moveToNext is not called and the view stays on this question
                // with the committed layout; it does the same when there is no next question;
                // otherwise the list has already advanced and the input is cleared for the next
                // answer.
                if (questionController.isTimeUp() || !questionList.moveToNext()) {
                    showCommitted(uploadAnswer);
                } else {
                    committedLayout.setVisibility(View.GONE);
                    answerInput.setText("");
                    havenCommitLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /*已保存的参与者输入的答案*/
    private Map<Integer, List<String>> savedAnswers;

    /**
     * keyItems comes from the keyboard view, so it can only be read after bindViews has found that
     * view.
     */
    public ExperimentContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout();
        bindViews(context);
        keyItems = keyboard.getValueList();
    }

    private void showCommitted(String uploadAnswer) {
        committedLayout.setVisibility(View.VISIBLE);
        havenCommitLayout.setVisibility(View.GONE);
    }

    /**
     * Clearing the input also fires the text watcher, which disables the commit button for the
     * empty text.
     */
    private void showEditing() {
        committedLayout.setVisibility(View.GONE);
        answerInput.setText("");
        havenCommitLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true to reject the answer: an empty string posts a toast action through CoreManager
     * and stores nothing; any other string becomes the current question's answer text and false is
     * returned.
     */
    public boolean validateAnswer(String answerString) {
        if (TextUtils.isEmpty(answerString)) {
            CoreManager.getInstance().postAction(new Action(QuizLogic.ACTION_TOAST), getContext().getString(R.string.edit_must_edit_first));
            return true;
        }
        questionList.saveAnswerText(answerString);
        return false;
    }

    public ExperimentContentView(Context context) {
        this(context, null);
    }

    public ExperimentContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * this(context) inflates and binds every view before the fields are set; count is the number
     * of questions, and limit decides in onAttachedToWindow between counting down and counting up.
     */
    public ExperimentContentView(Context context, int count, String id, int limit) {
        this(context);
        this.timeLimit = limit;
        this.quizId = id;
        // Keys are 0-based question indexes, and each value is a list in the form commitAction
        // saved.
        this.savedAnswers = QuizPreferencesUtil.loadStringListMap(UserHelper.getInstance().getId(), quizId, count);
        updateQuestionList(count);
        questionList.setExpAllResult(savedAnswers);
        // With one question the list is hidden, so the committed layout is chosen here when index
        // 0 has a stored answer; with several questions the layout follows selection through
        // onSelectChanged.
        if (count == 1) {
            if (savedAnswers != null && !savedAnswers.isEmpty() && savedAnswers.containsKey(0)) {
                List<String> answers = savedAnswers.get(0);
                if (answers != null && !answers.isEmpty()) {
                    showCommitted(answers.get(0));
                }
                questionList.setCurrentPosition(0);
            }
        }
        // auto upload saved answer
        if (savedAnswers != null && savedAnswers.size() > 0) {
            // Re-sends every stored non-empty answer with its 1-based number, so a saved index 0
            // goes out as question 1; keys at or above count are not sent.
            for (int i = 0; i < count; i++) {
                List<String> answers = savedAnswers.get(i);
                if (answers != null && !answers.isEmpty()) {
                    CommandClient.getInstance().sendMessage(MessageUtil.createCommitAnswerMessage(
                            8,
                            i + 1, answers.get(0)));
                }
            }
        }
        // The counter text is hidden when there is at most one question.
        setQuestionCount(count);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A positive limit runs a countdown in red; otherwise the timer is started with the limit
        // as given.
        if (timeLimit > 0) {
            timerText.setTextColor(getContext().getResources().getColor(R.color.red_fb));
            timerText.startCountdown(timeLimit);
        } else {
            timerText.start(timeLimit);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so that it does not run after the view has left the window.
        timerText.stop();
    }

    private void inflateLayout() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.experiment_content_layout, this);
    }

    private void setQuestionCount(int count) {
        boolean invisibility = count <= 1;
        questionCountText.setVisibility(invisibility ? View.GONE : View.VISIBLE);
        questionCountText.setText(getContext().getString(R.string.question_count, count));
    }

    private void bindViews(Context context) {
        timerText = (TimerTextView) findViewById(R.id.tvTimerText);
        questionCountText = (TextView) findViewById(R.id.tvQuestionCount);
        questionList = (QuestionListView) findViewById(R.id.content_question_list);
        havenCommitLayout = (LinearLayout) findViewById(R.id.ll_haven_commit);
        committedLayout = (RelativeLayout) findViewById(R.id.rl_committed);
        keyboard = (VirtualKeyboardView) findViewById(R.id.ll_keymap);
        keyboardGrid = keyboard.getGridView();
        topBarText = (TextView) findViewById(R.id.quiz_container_top_bar_text);
        topBarText.setText(context.getResources().getString(R.string.experiment_question));
        answerInput = (EditText) findViewById(R.id.et_answer_input);
        // Keeps a cursor and a selection usable without the system keyboard; the key grid reads
        // them to place digits and to replace selected text.
        answerInput.setTextIsSelectable(true);
        commitButton = (TextView) findViewById(R.id.btn_commit);
        currentLengthText = (TextView) findViewById(R.id.tv_current_length);
        reEditButton = (TextView) findViewById(R.id.btn_re_edit);
        commitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commitAction.run();
            }
        });
        reEditButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is cleared, refilled with the current question's stored answer, and
                // fully selected, so the next digit key replaces the whole answer.
                showEditing();
                answerInput.setText(questionList.getCurrentAnswerString());
                answerInput.selectAll();
            }
        });
        answerInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Shows the raw character count and enables commit only for non-empty text; this
                // check uses the untrimmed text.
                currentLengthText.setText(s.toString().length() + "");
                if (TextUtils.isEmpty(s.toString())) {
                    commitButton.setEnabled(false);
                } else {
                    commitButton.setEnabled(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }
        });
        // The key grid's click listener is attached inside disableSoftKeyboard, so the on-screen
        // keys work only after this call.
        disableSoftKeyboard();
        // Starts disabled because the watcher fires only when the text later changes.
        commitButton.setEnabled(false);
        questionList.setOnSelectChangedListener(this);
    }

    //禁止弹出系统键盘
    private void disableSoftKeyboard() {
        // On API 10 and lower the input type is cleared; on later versions
        // setShowSoftInputOnFocus(false) is called through reflection, and any exception is
        // printed and otherwise ignored.
        if (Build.VERSION.SDK_INT <= 10) {
            answerInput.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(answerInput, new Object[]{false});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Attached on every path, including after a reflection failure.
        keyboardGrid.setOnItemClickListener(new MyOnItemClickListener(answerInput));
    }


    private void updateQuestionList(int count) {
        if (count == 1) {
            questionList.setVisibility(View.GONE);
        } else {
            questionList.setVisibility(View.VISIBLE);
        }
        questionList.setQuestionCount(count);
    }

    @Override
    public void handleAction(int action, Object data) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSelectChanged(int index, ISelectorItemView view, boolean lastSelectState) {
        // Acts only when lastSelectState is true: a question with no stored answer text shows the
        // editing layout, and any other shows the committed layout.
        if (lastSelectState) {
            String answerText = questionList.getAnswerText(index);
            if (TextUtils.isEmpty(answerText)) {
                showEditing();
            } else {
                showCommitted(answerText);
            }
        }
    }

    /**
     * Edits the answer by grid position: positions 0 to 8 and 10 insert that key's "name" text, 9
     * inserts the decimal point and 11 deletes; every edit goes through the Editable, so the text
     * watcher sees it.
     */
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        private EditText editText;

        public MyOnItemClickListener(EditText editText) {
            this.editText = editText;

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < 11 && position != 9) {    //点击0-9按钮
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();

                Editable editable = editText.getText();
                if (end > start) {  //反白，需要被替换的内容
                    editable.delete(start, end);
                }
                // With no point present any digit is inserted; with a point, a digit is allowed
                // only while fewer than five characters follow the point, wherever the cursor is.
                // For "3.1415", 6 - 1 - 1 = 4, so a digit is added; at "3.14159" the count is 5
                // and further digits are dropped.
                if ((editable.toString().indexOf(".")) < 0) {
                    editable.insert(start, keyItems.get(position).get("name"));
                } else {
                    if ((editable.toString().length() - 1 - editable.toString().indexOf(".")) < 5) {
                        editable.insert(start, keyItems.get(position).get("name"));
                    }
                }
            } else {
                if (position == 9) { //点击"."
                    String origin = editText.getText().toString().trim();
                    // A point is added only once, never to empty text and never at position 0, so
                    // the text cannot begin with it.
                    if (!origin.contains(".") && !TextUtils.isEmpty(origin) && editText.getSelectionStart() != 0) {
                        int start = editText.getSelectionStart();
                        Editable editable = editText.getText();
                        editable.insert(start, keyItems.get(position).get("name"));
                    }
                }
                if (position == 11) {
                    //点击退格键
                    if (editText.getText().toString().trim().length() > 0) {
                        int start = editText.getSelectionStart();
                        Editable editable = editText.getText();
                        // Removes the one character before the cursor; with the cursor at 0
                        // nothing is deleted.
                        if (start > 0) {
                            editable.delete(start - 1, start);
                        }
                    }
                }
            }
        }
    }

}
