/*
 * Shows one competition question at a time. showQuestion inflates the question body and its
 * options into WebViews, option clicks write the chosen letters into the matching ExamAnswer, and
 * the commit button gives a time-based score to the CompetitionDisplay. The countdown is driven by
 * onTimeTick, setCurrentState or setSimpleModeState, and it moves a shared time bar and four score
 * markers through TransformAnimatorHelper. After the answer phase, showResultProgress runs a fixed
 * 8-second result bar. startTime, elapsedTime, totalTime and progressState are shared by every
 * timing method, and setCompetitionDisplay and setTotalDownCount must come before ticks arrive.
 * simpleMode and viewOnly change the layout, how options are drawn and how the commit button is
 * locked, while a global layout listener grows the option area as WebView content heights become
 * known.
 */
package com.renvivex.eclass.client.service.competion.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivex.commons.utils.DensityUtils;
import com.renvivex.commons.utils.StringUtils;
import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.display.CompetitionDisplay;
import com.renvivex.eclass.client.model.message.classexam.bean.ExamAnswer;
import com.renvivex.eclass.client.model.message.classexam.bean.ExamQuestion;
import com.renvivex.eclass.client.service.competion.helper.TransformAnimatorHelper;
import com.renvivex.eclass.client.view.exam.CompetitionScrollAnimView;
import com.renvivex.log.loglib.FLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CompetitionQuestionContentView extends RelativeLayout {

    /**
     * Log tag passed to FLog for every exception that is caught and only logged.
     */
    private static final String TAG = "CompetitionQuestion";

    /**
     * Context from the constructor, used to inflate layouts and read resources.
     */
    private Context context;

    /**
     * Receives the current number exactly as passed to setQuestionProgress; totalCountView shows
     * the total with a leading slash.
     */
    private TextView currentIndexView;

    private TextView totalCountView;

    /**
     * Shows whole remaining seconds, either of the answer countdown or of the 8-second result
     * phase.
     */
    private TextView downCountView;

    /**
     * Its result status and stored result fraction decide how setCurrentState resumes after a
     * pause.
     */
    private TimeProgressView timeProgressView;

    /**
     * Host of the inflated question; it is emptied on every showQuestion and made taller by
     * OnLayoutListener when option heights grow.
     */
    private ViewGroup questionContentLayout;

    /**
     * Commit button. Its enabled, selected and visible flags together show whether an answer can
     * be sent, and what they mean depends on simpleMode and viewOnly.
     */
    private View commitLayout;

    /**
     * Shown in simple mode and set to a fixed width otherwise.
     */
    private View totalWrightLayout;

    /**
     * Its top margin is changed in view-only mode.
     */
    private View scrollLayout;

    private CompetitionScrollAnimView totalRankView;

    private View compoLayout;

    private ViewGroup scoreLayout;

    private CompetitionScrollAnimView totalCompoView;

    private CompetitionScrollAnimView totalRightCountView;

    private CompetitionScrollAnimView totalScoreView;

    /**
     * Receives used time, score and answers, and reports isAnswered and isShowResult, which choose
     * branches in the timing code.
     */
    private CompetitionDisplay competitionDisplay;

    /**
     * Four markers with scores 10, 7, 4 and 1, moved by the same fraction as the time bar.
     */
    private TimeScoreView timeScoreView1, timeScoreView2, timeScoreView3, timeScoreView4;

    /**
     * Shown with the time bar while answering and hidden during the result phase.
     */
    private View progressMarker1, progressMarker2, progressMarker3;

    /**
     * The four score views in descending score order; onCommitClick scans them in this order.
     */
    private TimeScoreView[] scoreViews;

    /**
     * Only the newest listener is kept, and releaseWebViews detaches it before the next question
     * is built.
     */
    private OnLayoutListener layoutListener;

    /**
     * String ids indexed by type state minus one, so state 1 maps to single choice and state 5 to
     * subjective.
     */
    private int[] questionTypeNames;

    /**
     * Last state set by setCurrentState or setSimpleModeState; onTimeTick branches on it.
     */
    private EnumProgressState progressState = EnumProgressState.UN_SET;

    /**
     * startTime is a wall-clock mark in milliseconds, with 0 meaning no running stretch. totalTime
     * is the answer window in milliseconds, and elapsedTime is the last ticked or accumulated
     * elapsed time.
     */
    private long startTime, totalTime, elapsedTime;

    /**
     * Answer-phase animator, replaced on every updateProgress call.
     */
    private TransformAnimatorHelper progressAnimator;

    /**
     * Result-phase animator with a fixed length of 8000 ms.
     */
    private TransformAnimatorHelper resultAnimator;

    /**
     * In simple mode time accumulates across pauses and the commit button is disabled rather than
     * hidden.
     */
    private boolean simpleMode;
    /**
     * Previous rank, 0 until the first call; setCurrentRank compares against it to choose the
     * animation.
     */
    private int currentRank;
    /**
     * Read-only display: options get no click handlers and the commit button stays gone.
     */
    private boolean viewOnly;

    /**
     * Delegates with null attributes, so inflation and child lookup still run.
     */
    public CompetitionQuestionContentView(Context context) {
        this(context, null);
    }

    public CompetitionQuestionContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The order must follow type states 1 to 5, because showQuestion indexes this array with
        // type minus one.
        this.questionTypeNames = new int[]{
                R.string.class_exam_question_type_single_choice,
                R.string.class_exam_question_type_multiple_choice,
                R.string.class_exam_question_type_judgment,
                R.string.class_exam_question_type_completion,
                R.string.class_exam_question_type_subjective
        };
        // Runs after context is stored, because inflation uses it.
        this.initViews();
    }

    /**
     * Inflates competition_question_content into this view and caches its children; every id
     * looked up here must exist in that layout.
     */
    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.competition_question_content, this, true);

        this.scrollLayout = this.findViewById(R.id.scrollView_question_layout);
        this.totalRankView = this.findViewById(R.id.competition_content_total_rank_textView);
        this.totalCompoView = this.findViewById(R.id.competition_content_total_compo_textView);
        this.compoLayout = this.findViewById(R.id.llCompoLayout);
        this.scoreLayout = this.findViewById(R.id.llScoreLayout);
        this.totalScoreView = this.findViewById(R.id.competition_content_total_score_textView);

        this.currentIndexView = this.findViewById(R.id.competition_content_current_index_textView);
        this.totalCountView = this.findViewById(R.id.competition_content_total_ques_count_textView);
        this.downCountView = this.findViewById(R.id.competition_content_down_count_textView);
        this.questionContentLayout = this.findViewById(R.id.class_exam_question_content_layout);
        this.commitLayout = this.findViewById(R.id.competition_question_answer_commit_layout);
        this.timeProgressView = this.findViewById(R.id.competition_timeProgressView);
        this.totalWrightLayout = this.findViewById(R.id.llTotalWrightCount);
        this.totalRightCountView = this.findViewById(R.id.competition_content_total_right_count_textView);

        this.timeScoreView1 = this.findViewById(R.id.competition_time_score_1_timeScoreView);
        this.timeScoreView2 = this.findViewById(R.id.competition_time_score_2_timeScoreView);
        this.timeScoreView3 = this.findViewById(R.id.competition_time_score_3_timeScoreView);
        this.timeScoreView4 = this.findViewById(R.id.competition_time_score_4_timeScoreView);
        this.progressMarker1 = this.findViewById(R.id.competition_content_progress_1);
        this.progressMarker2 = this.findViewById(R.id.competition_content_progress_2);
        this.progressMarker3 = this.findViewById(R.id.competition_content_progress_3);
        // Kept in descending score order so the commit scan finds the highest-scoring fully
        // visible marker first.
        this.scoreViews = new TimeScoreView[]{this.timeScoreView1, this.timeScoreView2, this.timeScoreView3, this.timeScoreView4};
        // Fixed scores. The commit handler takes the score of the first marker that reports itself
        // fully visible, or 0 if none does.
        this.timeScoreView1.setScore(10);
        this.timeScoreView2.setScore(7);
        this.timeScoreView3.setScore(4);
        this.timeScoreView4.setScore(1);
        // Starts unselected; setCommitViewStatus selects it once an answer exists.
        this.commitLayout.setSelected(false);
        this.commitLayout.setOnClickListener(view -> onCommitClick(view));
    }

    /**
     * Measures used time from startTime, picks a score from the markers, and locks the commit
     * button. It then submits, sends and saves through the display, in that order.
     */
    private void onCommitClick(View view) {
        // startTime must already be set by onTimeTick, setSimpleModeState or setStartTime, or the
        // difference is measured from 0.
        long usedTime = System.currentTimeMillis() - startTime;
        // In simple mode earlier running stretches are carried in elapsedTime.
        if (simpleMode) {
            usedTime += elapsedTime;
        }
        competitionDisplay.setUsedTime(usedTime);

        // Stays 0 when no marker reports full visibility.
        int score = 0;
        for (TimeScoreView scoreView : scoreViews) {
            if (scoreView.isFullyVisible()) {
                score = scoreView.getScore();
                break;
            }
        }

        // Simple mode keeps the button on screen but disabled; other modes make it invisible while
        // it still takes space.
        if (simpleMode && !viewOnly) {
            commitLayout.setEnabled(false);
        } else {
            this.commitLayout.setVisibility(View.INVISIBLE);
        }
        // The score is submitted with the flag true before the current answer is sent and all
        // answers are saved.
        competitionDisplay.submitAnswer(score, true);
        competitionDisplay.sendCurrentAnswer();
        competitionDisplay.saveAnswers();
    }

    public void setCompetitionDisplay(CompetitionDisplay competitionDisplay) {
        this.competitionDisplay = competitionDisplay;
    }

    /**
     * Values are shown unchanged; for example, (3, 10) shows 3 and /10, with no index shift here.
     */
    public void setQuestionProgress(int current, int total) {
        this.currentIndexView.setText(Integer.toString(current));
        this.totalCountView.setText("/" + total);
    }

    /**
     * Locks every option and styles it against the answer key. Key options get the yes mark and
     * bold white text, a wrongly picked option gets the wrong mark, and the rest stay plain;
     * simple mode outside view-only keeps all of them neutral. Option rows are paired with
     * examQuestion options by position, so the two lists must share order and the option list must
     * be at least as long.
     */
    public void applyOptionResultStates(String userAnswer, List<View> optionViewList, ExamQuestion examQuestion) {
        int optionIndex = -1;
        for (View viewItem : optionViewList) {
            optionIndex++;
            viewItem.setClickable(false);
            // With a blank key the option gets no styling, but it is still made unclickable
            // because setClickable runs first.
            String result = examQuestion.getAnswer();
            String option = examQuestion.getOptions().get(optionIndex).getOption();
            if (StringUtils.isBlank(result)) {
                continue;
            }
            boolean answered = viewItem.isSelected();
            // Membership uses String.contains on the concatenated key, so with key AC both A and C
            // count as correct.
            boolean isOk = result.contains(option);
            // Simple mode outside view-only hides correctness and shows every option as plain.
            if (simpleMode && !viewOnly) {
                ((TextView) viewItem.findViewById(R.id.exam_item_option_textView)).setVisibility(View.VISIBLE);
                viewItem.findViewById(R.id.exam_item_option_status_imageView).setVisibility(View.INVISIBLE);
                viewItem.setBackgroundResource(R.drawable.competition_choice_item_bg);
            } else if (isOk) {
                String fragment = wrapHtml(examQuestion.getOptions().get(optionIndex).getBody());
                ((TextView) viewItem.findViewById(R.id.exam_item_option_textView)).setVisibility(View.INVISIBLE);
                viewItem.findViewById(R.id.exam_item_option_status_imageView).setVisibility(View.VISIBLE);
                viewItem.findViewById(R.id.exam_item_option_status_imageView).setBackgroundResource(R.mipmap.competition_yes);
                viewItem.setBackgroundResource(R.drawable.competition_choice_item_yes_bg);
                loadOptionHtml((WebView) viewItem.findViewById(R.id.exam_item_option_webView), fragment, true);
            } else if (answered) {
                ((TextView) viewItem.findViewById(R.id.exam_item_option_textView)).setVisibility(View.INVISIBLE);
                viewItem.findViewById(R.id.exam_item_option_status_imageView).setVisibility(View.VISIBLE);
                viewItem.findViewById(R.id.exam_item_option_status_imageView).setBackgroundResource(R.mipmap.competition_wrong);
                viewItem.setBackgroundResource(R.drawable.competition_choice_item_wrong_bg);
            } else {
                ((TextView) viewItem.findViewById(R.id.exam_item_option_textView)).setVisibility(View.VISIBLE);
                viewItem.findViewById(R.id.exam_item_option_status_imageView).setVisibility(View.INVISIBLE);
                viewItem.setBackgroundResource(R.drawable.competition_choice_item_bg);
            }
            // The check mark follows the user's own answer, whatever the result. With user answer
            // B and key AC, B shows both the wrong mark and the check.
            if (!StringUtils.isBlank(userAnswer) && userAnswer.contains(option)) {
                viewItem.findViewById(R.id.exam_item_option_checked_view).setVisibility(View.VISIBLE);
            } else {
                viewItem.findViewById(R.id.exam_item_option_checked_view).setVisibility(View.INVISIBLE);
            }
        }

        // In simple mode the disabled button says it was already committed when an answer exists,
        // or keeps the commit label otherwise; both are gray.
        if (simpleMode && !viewOnly) {
            commitLayout.setEnabled(false);
            TextView commitText = commitLayout.findViewById(R.id.competition_question_answer_commit_textView);
            if (!StringUtils.isBlank(userAnswer)) {
                commitText.setText(R.string.edit_committed_already);
                commitText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_af, null));
            } else {
                commitText.setText(R.string.choice_commit);
                commitText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.gray_af, null));
            }
        } else {
            this.commitLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Used for answered questions in view-only mode. Each option shows how many picked it, read
     * from getAnswerStatus by option letter, and key options are highlighted.
     */
    public void showOptionCheckStats(List<View> optionViewList, ExamQuestion examQuestion) {
        Map<String, Integer> stat = examQuestion.getAnswerStatus();
        int optionIndex = -1;
        for (View viewItem : optionViewList) {
            optionIndex++;
            String result = examQuestion.getAnswer();
            String option = examQuestion.getOptions().get(optionIndex).getOption();
            if (StringUtils.isBlank(result)) {
                continue;
            }
            boolean isOk = result.contains(option);
            TextView checkNum = (TextView) viewItem.findViewById(R.id.text_option_check_num);
            int num = 0;
            // A missing map or missing letter shows a count of 0.
            if (stat != null && stat.containsKey(option)) {
                num = stat.get(option);
            }
            checkNum.setText(getResources().getString(R.string.option_check_num, num));
            if (isOk) {
                String fragment = wrapHtml(examQuestion.getOptions().get(optionIndex).getBody());
                ((TextView) viewItem.findViewById(R.id.exam_item_option_textView)).setVisibility(View.INVISIBLE);
                viewItem.findViewById(R.id.exam_item_option_status_imageView).setVisibility(View.VISIBLE);
                viewItem.findViewById(R.id.exam_item_option_status_imageView).setBackgroundResource(R.mipmap.competition_yes);
                // The highlight is set on the layout_option_content child, not on the item root.
                viewItem.findViewById(R.id.layout_option_content).setBackgroundResource(R.drawable.competition_choice_item_yes_bg);
                checkNum.setTextColor(getResources().getColor(R.color.white));
                loadOptionHtml((WebView) viewItem.findViewById(R.id.exam_item_option_webView), fragment, true);
            } else {
                ((TextView) viewItem.findViewById(R.id.exam_item_option_textView)).setVisibility(View.VISIBLE);
                viewItem.findViewById(R.id.exam_item_option_status_imageView).setVisibility(View.INVISIBLE);
                viewItem.findViewById(R.id.layout_option_content).setBackgroundResource(R.drawable.competition_choice_item_bg);
                checkNum.setTextColor(getResources().getColor(R.color.check_num_color));
            }
        }
    }

    /**
     * Registered after every option row is added, because the listener sizes its height array from
     * the child count on its first callback.
     */
    public void addLayoutListener(ViewGroup viewGroup, int questionType) {
        this.layoutListener = new OnLayoutListener(viewGroup, questionType);
        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    /**
     * Rebuilds the question area. It clears the old views and option list, destroys the old
     * WebViews, inflates the choice layout, sets index and type label, loads the body HTML, and
     * adds options in view-only or answering form. The caller owns the passed lists, which are
     * emptied and refilled here; examAnswerList and originExamQuestionList are indexed by question
     * order.
     */
    @SuppressLint("SetTextI18n")
    public void showQuestion(ExamQuestion examQuestion, List<ExamAnswer> examAnswerList,
                             List<View> optionViewList, List<WebView> webViewList,
                             List<ExamQuestion> originExamQuestionList) {
        // Question order is zero-based, since it is shown plus one; order 0 shows "1.".
        int index = examQuestion.getQuestionOrder();
        int resourceId;
        int type = examQuestion.getType().getState();
        // Every type state, including the default, uses the same choice layout.
        switch (type) {
            case 1:
            case 2:
            case 3:
                resourceId = R.layout.competition_question_choice_layout;
                break;
            default:
                resourceId = R.layout.competition_question_choice_layout;
        }
        this.questionContentLayout.removeAllViews();
        optionViewList.clear();
        // Must come before inflating: it destroys each WebView in the list and empties it, and the
        // new WebViews are added afterwards.
        releaseWebViews(webViewList);
        View examQuestionRoot = LayoutInflater.from(context).inflate(resourceId, this.questionContentLayout, true);
        TextView typeNameView = (TextView) examQuestionRoot.findViewById(R.id.class_exam_question_type_textView);
        TextView indexView = (TextView) examQuestionRoot.findViewById(R.id.class_exam_question_index_textView);
        indexView.setText((index + 1) + ".");
        ViewGroup optionLayout = (ViewGroup) examQuestionRoot.findViewById(R.id.class_exam_question_option_layout);
        // Only the upper bound is checked; with five names, states up to 5 get a label.
        if (questionTypeNames.length >= type) {
            typeNameView.setText(questionTypeNames[type - 1]);
        }
        // Types 1 and 2 share the choice badge, type 3 gets the judgment badge, and other types
        // keep the layout default.
        switch (type) {
            case 1:
            case 2:
                typeNameView.setBackgroundResource(R.drawable.bg_exam_question_type_choice);
                break;
            case 3:
                typeNameView.setBackgroundResource(R.drawable.bg_exam_question_type_judge);
                break;
            default:
        }
        WebView contentWebView = examQuestionRoot.findViewById(R.id.class_exam_question_content_webView);
        webViewList.add(contentWebView);
        // Clearing lets each failing URL get one retry again for the new question.
        failedUrls.clear();
        loadQuestionHtml(contentWebView, examQuestion.getBody());
        if (viewOnly) {
            addViewOnlyOptions(examAnswerList, optionViewList, examQuestion, optionLayout, webViewList);
        } else {
            addChoiceOptions(examAnswerList, optionViewList, examQuestion, optionLayout, webViewList, originExamQuestionList);
        }
    }

    /**
     * Detaches the layout listener, then stops each WebView, turns off JavaScript, clears history,
     * removes children and destroys it, so none of them may be used afterwards. An exception ends
     * the pass and is only logged.
     */
    public void releaseWebViews(List<WebView> webViewList) {
        try {
            if (this.layoutListener != null) {
                this.layoutListener.removeListener();
            }
            if (webViewList != null && !webViewList.isEmpty()) {
                for (WebView web : webViewList) {
                    web.stopLoading();
                    web.getSettings().setJavaScriptEnabled(false);
                    web.clearHistory();
                    web.removeAllViews();
                    web.destroy();
                }
                webViewList.clear();
            }
        } catch (Exception e) {
            FLog.info(TAG, e.toString());
        }
    }

    /**
     * Wraps the body in a div and embeds it in a full page with font size, first-div indent, input
     * styling and two stylesheet links. It loads the page with an empty base URL, and webClient
     * answers the stylesheet requests.
     */
    @SuppressLint("DefaultLocale")
    private void loadQuestionHtml(WebView webView, String htmlString) {
        try {
            htmlString = this.wrapHtml(htmlString);
            webView.setVerticalScrollBarEnabled(false);
            // Converts pixels back to dp and scales by 1.5; for example, 32 px at density 2.0
            // gives 16 * 1.5 = 24 CSS px. The indent below uses the same conversion.
            int fontSize = (int) (context.getResources().getDimensionPixelSize(R.dimen.exam_html_font_size) / this.getResources().getDisplayMetrics().density * 1.5);
            int textIndent = (int) (context.getResources().getDimensionPixelSize(R.dimen.exam_html_text_indent) / this.getResources().getDisplayMetrics().density * 1.5);
            String fixSize = String.format("<html>\n" +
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
                            "</html>",
                    fontSize, textIndent, htmlString);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.setWebViewClient(webClient);
            webView.loadDataWithBaseURL("", fixSize, "text/html; charset=UTF-8", "utf-8", "");
        } catch (Exception e) {
            FLog.info(TAG, e.toString());
        }
    }

    /**
     * Blank or null input gives an empty div. Otherwise the trimmed text is wrapped in a div
     * unless it already starts with "<div", so " x " becomes <div>x</div>. The page CSS indents
     * the first div child of body, which this wrapping supplies.
     */
    private String wrapHtml(String htmlString) {
        if (StringUtils.isBlank(htmlString)) {
            return "<div></div>";
        } else {
            htmlString = htmlString.trim();
        }
        if (!htmlString.startsWith("<div")) {
            htmlString = "<div>" + htmlString + "</div>";
        }
        return htmlString;
    }

    /**
     * Builds read-only option rows with no click handlers. Answered questions use the result
     * layout, show letters without a trailing dot and show pick counts.
     */
    @SuppressLint("SetTextI18n")
    private void addViewOnlyOptions(List<ExamAnswer> examAnswerList,
                                    List<View> optionViewList,
                                    ExamQuestion examQuestion,
                                    ViewGroup optionLayout,
                                    List<WebView> webViewList) {
        // With no options nothing is added and no layout listener is registered.
        if (examQuestion.getOptions() == null || examQuestion.getOptions().size() == 0) {
            return;
        }
        int index = examQuestion.getQuestionOrder();
        // examAnswerList must hold an entry at the question order index.
        boolean answered = examAnswerList.get(index).isAnswered();

        int optionLayoutId = R.layout.competition_view_only_question_choice_option_web_item;
        if (answered) {
            optionLayoutId = R.layout.competition_view_only_question_choice_option_web_item_result;
        }
        FLog.info(TAG, "isAnswered " + answered);


        List<TextView> optionTextViewList = new ArrayList<>();
        List<WebView> optionWebViewList = new ArrayList<>();

        for (ExamQuestion.Option option : examQuestion.getOptions()) {
            String htmlFragment = wrapHtml(option.getBody());
            // Inflated with no parent, so addView gives the row the container's default params,
            // which are later cast to MarginLayoutParams.
            View viewItem = LayoutInflater.from(context).inflate(optionLayoutId, null, false);
            optionLayout.addView(viewItem);
            optionViewList.add(viewItem);
            WebView optionWebView = viewItem.findViewById(R.id.exam_item_option_webView);
            // View-only rows always use the non-bold rendering.
            loadPlainOptionHtml(optionWebView, htmlFragment);
            optionWebViewList.add(optionWebView);
            webViewList.add(optionWebView);
            TextView optionTextView;
            if (answered) {
                optionTextView = viewItem.findViewById(R.id.exam_item_option_textView);
                optionTextView.setText(option.getOption());
            } else {
                optionTextView = viewItem.findViewById(R.id.exam_item_option_textView);
                optionTextView.setText(option.getOption() + ".");
            }
            // The tag holds the bare letter used to match answers, whatever the displayed text.
            optionTextView.setTag(option.getOption());
            optionTextViewList.add(optionTextView);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewItem.getLayoutParams();
            // This bottom margin is part of each child's height in OnLayoutListener.
            layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.exam_item_option_padding_view_only);
            viewItem.setLayoutParams(layoutParams);
        }
        if (answered) {
            showOptionCheckStats(optionViewList, examQuestion);
        }
        addLayoutListener(optionLayout, examQuestion.getType().getState());
    }

    /**
     * Builds clickable option rows for answering. A row is preselected from the saved answer, and
     * outside simple mode also from the key once the question is answered. Types 1 and 3 get
     * single-select handlers and other types toggle. Afterwards text styles follow the saved
     * answer, and answered questions get result styling from originExamQuestionList.
     */
    private void addChoiceOptions(List<ExamAnswer> examAnswerList,
                                  List<View> optionViewList,
                                  ExamQuestion examQuestion,
                                  ViewGroup optionLayout,
                                  List<WebView> webViewList,
                                  List<ExamQuestion> originExamQuestionList) {
        if (examQuestion.getOptions() == null || examQuestion.getOptions().size() == 0) {
            return;
        }
        int type = examQuestion.getType().getState();
        int index = examQuestion.getQuestionOrder();
        ExamAnswer answer = examAnswerList.get(index);
        String userAnswer = answer.getAnswer();
        String result = examQuestion.getAnswer();
        boolean answered = answer.isAnswered();
        List<TextView> optionTextViewList = new ArrayList<>();
        List<WebView> optionWebViewList = new ArrayList<>();

        for (ExamQuestion.Option option : examQuestion.getOptions()) {
            String htmlFragment = wrapHtml(option.getBody());
            View viewItem = LayoutInflater.from(context).inflate(R.layout.competition_question_choice_option_web_item, null, false);
            optionLayout.addView(viewItem);
            optionViewList.add(viewItem);
            WebView optionWebView = viewItem.findViewById(R.id.exam_item_option_webView);
            // In simple mode only the user's own letters are highlighted.
            if (simpleMode) {
                if (!StringUtils.isBlank(userAnswer) && userAnswer.contains(option.getOption())) {
                    loadOptionHtml(optionWebView, htmlFragment, true);
                    viewItem.setSelected(true);
                } else {
                    loadPlainOptionHtml(optionWebView, htmlFragment);
                }
            } else {
                // Outside simple mode an answered question also highlights every key option; with
                // key C and user answer A, both A and C are bold.
                if ((!StringUtils.isBlank(userAnswer) && userAnswer.contains(option.getOption()))
                        || (answered && !StringUtils.isBlank(result) && result.contains(option.getOption()))) {
                    loadOptionHtml(optionWebView, htmlFragment, true);
                    viewItem.setSelected(true);
                } else {
                    loadPlainOptionHtml(optionWebView, htmlFragment);
                }
            }
            optionWebViewList.add(optionWebView);
            webViewList.add(optionWebView);
            TextView optionTextView = (TextView) viewItem.findViewById(R.id.exam_item_option_textView);
            optionTextView.setText(option.getOption());
            optionTextView.setTag(option.getOption());
            optionTextViewList.add(optionTextView);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewItem.getLayoutParams();
            layoutParams.bottomMargin = (int) context.getResources().getDimension(R.dimen.exam_item_option_padding);
            viewItem.setLayoutParams(layoutParams);
            // Types 1 and 3 replace the answer with one letter through selectOption; every other
            // type toggles letters through toggleOptionAnswer.
            if (1 != type && 3 != type) {
                // The handlers capture the shared lists, which hold every row once the loop
                // finishes, so a click sees all options.
                viewItem.setOnClickListener(v -> onOptionClicked(examAnswerList, optionTextViewList, index, option, optionWebViewList, optionViewList, originExamQuestionList, v));
            } else {
                viewItem.setOnClickListener(v -> onOptionClicked(examAnswerList, optionTextViewList, optionTextView, index, option, optionWebViewList, optionViewList, originExamQuestionList, v));
            }
        }
        if (!StringUtils.isBlank(userAnswer)) {
            this.updateOptionTextStyles(optionTextViewList, examAnswerList.get(index).getAnswer());
        }
        if (answered) {
            // Result styling reads the key from originExamQuestionList at the same index, not from
            // examQuestion.
            this.applyOptionResultStates(userAnswer, optionViewList, originExamQuestionList.get(index));
        }
        // Registered after every row is added, because the listener sizes its height array from
        // the child count on its first callback.
        addLayoutListener(optionLayout, examQuestion.getType().getState());
    }

    /**
     * Finds the clicked row's position in the text view list by identity and passes it as
     * buttonIndex; the clicked view argument is not used.
     */
    private void onOptionClicked(List<ExamAnswer> examAnswerList,
                                 List<TextView> optionTextViewList,
                                 TextView optionTextView,
                                 int index,
                                 ExamQuestion.Option option,
                                 List<WebView> optionWebViewList,
                                 List<View> optionViewList,
                                 List<ExamQuestion> originExamQuestionList,
                                 View v) {
        int optionIndex = optionTextViewList.indexOf(optionTextView);
        this.selectOption(examAnswerList, optionTextViewList, optionIndex, index, option.getOption(), optionWebViewList, optionViewList, originExamQuestionList);
    }

    /**
     * Forwards to toggleOptionAnswer; the clicked view argument is not used.
     */
    private void onOptionClicked(List<ExamAnswer> examAnswerList,
                                 List<TextView> optionTextViewList,
                                 int index,
                                 ExamQuestion.Option option,
                                 List<WebView> optionWebViewList,
                                 List<View> optionViewList,
                                 List<ExamQuestion> originExamQuestionList,
                                 View v) {
        this.toggleOptionAnswer(examAnswerList, optionTextViewList, index, option.getOption(), optionWebViewList, optionViewList, originExamQuestionList);
    }

    /**
     * Draws an option fragment in a minimal page. Text is dark gray, lighter gray in view-only
     * mode, or white bold when isBold, which overrides the view-only color. The transparent
     * background lets the row's drawable show through.
     */
    @SuppressLint("DefaultLocale")
    private void loadOptionHtml(WebView optionWebView, String htmlFragment, boolean isBold) {
        try {
            int fontSize = (int) (context.getResources().getDimensionPixelSize(R.dimen.exam_html_font_size) / this.getResources().getDisplayMetrics().density * 1.5);
            // Same pixel-to-dp times 1.5 conversion as the font size.
            int paddingTop = (int) (context.getResources().getDimensionPixelSize(R.dimen.exam_html_padding_top) / this.getResources().getDisplayMetrics().density * 1.5);
            String bodyColor = "rgb(73,73,77)";
            if (viewOnly) {
                bodyColor = "rgb(97,98,102)";
            }
            String fontWeight = "";
            if (isBold) {
                // Bold wins over the view-only gray, because it is applied after it.
                bodyColor = "rgb(255,255,255)";
                fontWeight = "font-weight:bold;";
            }
            String fixSize = String.format("<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"http://eclass.css/katex.min.css\" />\n" +
                            "<style>html,body {margin: 0;padding: 0; padding-top:%d; margin-top:-2px; line-height:35px; color:" + bodyColor + "; word-break: break-all;" + fontWeight + "}* {font-size:%dpx}</style>" +
                            "</head><body>%s</body></html>",
                    paddingTop, fontSize, htmlFragment);
            optionWebView.getSettings().setDefaultTextEncodingName("utf-8");
            optionWebView.setBackgroundColor(0); //设置webiview背景为透明
            optionWebView.setVerticalScrollBarEnabled(false);
            // Shares webClient, so option pages get the same stylesheet interception and
            // reload-once handling.
            optionWebView.setWebViewClient(webClient);
            optionWebView.loadData(fixSize, "text/html; charset=UTF-8", null);
        } catch (Exception e) {
            FLog.info(TAG, e.toString());
        }
    }

    private void loadPlainOptionHtml(WebView optionWebView, String htmlFragment) {
        this.loadOptionHtml(optionWebView, htmlFragment, false);
    }

    /**
     * URLs that returned an HTTP error. Each one triggers at most one reload until showQuestion
     * clears the set, and every WebView using webClient shares it.
     */
    public Set<String> failedUrls = new HashSet<>();

    /**
     * One client shared by every question and option WebView in this view.
     */
    private WebViewClient webClient = new WebViewClient() {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();//获取请求的url
            if ("http://eclass.css/katex.min.css".equals(url)) {
                WebResourceResponse response = null;
                try {
                    response = new WebResourceResponse("text/css", "utf-8",
                            CompetitionQuestionContentView.this.getResources().getAssets().open("css/katex.min.css"));
                    return response;
                } catch (Exception e) {
                    FLog.info(TAG, e.toString());
                }
            } else if ("http://eclass.css/question.body.css".equals(url)) {
                WebResourceResponse response = null;
                try {
                    response = new WebResourceResponse("text/css", "utf-8",
                            CompetitionQuestionContentView.this.getResources().getAssets().open("css/question.body.css"));
                    return response;
                } catch (Exception e) {
                    FLog.info(TAG, e.toString());
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            try {
                String url = request.getUrl().toString();
                if (!StringUtils.isBlank(url) && !failedUrls.contains(url)) {
                    failedUrls.add(url);
                    view.reload();
                }
            } catch (Exception e) {
                FLog.info(TAG, e.getMessage());
            }
        }
    };

    /**
     * Bold white for each option whose tag letter occurs in userAnswer, plain gray otherwise;
     * answer AC styles A and C bold. userAnswer must not be null.
     */
    private void updateOptionTextStyles(List<TextView> optionTextViews, String userAnswer) {
        for (TextView view : optionTextViews) {
            if (userAnswer.contains(view.getTag().toString())) {
                view.setTextColor(context.getResources().getColor(R.color.white));
                view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                view.setTextColor(context.getResources().getColor(R.color.gray_1));
                view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

    /**
     * Single-choice path. Only the clicked position becomes selected with a check mark, and every
     * option WebView reloads with bold for the picked letter. The answer is then overwritten with
     * that one letter and the commit button is enabled.
     */
    private void selectOption(List<ExamAnswer> examAnswerList,
                              List<TextView> optionTextViewList,
                              int buttonIndex,
                              int index,
                              String option,
                              List<WebView> optionWebViewList,
                              List<View> optionViewList,
                              List<ExamQuestion> originExamQuestionList) {
        ExamAnswer answer = examAnswerList.get(index);
        ExamQuestion origin = originExamQuestionList.get(index);
        int optionIndex = -1;
        for (TextView view : optionTextViewList) {
            optionIndex++;
            View viewItem = optionViewList.get(optionIndex);
            boolean isBold;
            if (optionIndex == buttonIndex) {
                view.setTextColor(context.getResources().getColor(R.color.white));
                view.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                viewItem.setSelected(true);
                viewItem.findViewById(R.id.exam_item_option_checked_view).setVisibility(View.VISIBLE);
            } else {
                view.setTextColor(context.getResources().getColor(R.color.gray_1));
                view.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                viewItem.setSelected(false);
                viewItem.findViewById(R.id.exam_item_option_checked_view).setVisibility(View.INVISIBLE);
            }
            WebView webViewItem = optionWebViewList.get(optionIndex);
            // Bold follows the letter match while selection follows the position; they agree
            // because tags and rows come from the same options list.
            isBold = view.getTag().toString().equals(option);
            // Bodies from originExamQuestionList are passed without wrapHtml.
            loadOptionHtml(webViewItem, origin.getOptions().get(optionIndex).getBody(), isBold);
        }
        answer.setAnswer(option);
        this.setCommitViewStatus(!StringUtils.isBlank(option));
    }

    /**
     * Multiple-choice path. It adds the clicked letter to the answer or removes it, sorts the
     * letters, then restyles the rows and reloads each WebView with bold for letters in the
     * result. For example, answer C plus a click on A gives CA, sorted to AC; a click on C then
     * leaves A.
     */
    private void toggleOptionAnswer(List<ExamAnswer> examAnswerList,
                                    List<TextView> optionTextViewList,
                                    int index,
                                    String option,
                                    List<WebView> optionWebViewList,
                                    List<View> optionViewList,
                                    List<ExamQuestion> originExamQuestionList) {
        ExamAnswer answer = examAnswerList.get(index);
        String userAnswer = answer.getAnswer();
        if (StringUtils.isBlank(userAnswer)) {
            userAnswer = option;
            answer.setAnswer(userAnswer);
            this.updateOptionTextStyles(optionTextViewList, userAnswer);
        } else if (userAnswer.contains(option)) {
            // replace removes every occurrence of the letter.
            userAnswer = userAnswer.replace(option, "");
            answer.setAnswer(userAnswer);
            this.updateOptionTextStyles(optionTextViewList, userAnswer);
        } else {
            userAnswer = userAnswer + option;
            answer.setAnswer(userAnswer);
            this.updateOptionTextStyles(optionTextViewList, userAnswer);
        }

        // Empty or single-letter answers need no sorting.
        if (!StringUtils.isBlank(userAnswer) && userAnswer.length() > 1) {
            char[] orig = userAnswer.toCharArray();
            Arrays.sort(orig);
            userAnswer = String.valueOf(orig);
            answer.setAnswer(userAnswer);
        }

        int optionIndex = -1;
        ExamQuestion origin = originExamQuestionList.get(index);
        boolean isBold;
        for (TextView view : optionTextViewList) {
            optionIndex++;
            View viewItem = optionViewList.get(optionIndex);
            isBold = answer.getAnswer().contains(view.getTag().toString());
            viewItem.setSelected(isBold);
            if (isBold) {
                viewItem.findViewById(R.id.exam_item_option_checked_view).setVisibility(View.VISIBLE);
            } else {
                viewItem.findViewById(R.id.exam_item_option_checked_view).setVisibility(View.INVISIBLE);
            }
            WebView webViewItem = optionWebViewList.get(optionIndex);
            loadOptionHtml(webViewItem, origin.getOptions().get(optionIndex).getBody(), isBold);
        }
        // Commit is enabled only while a letter remains, so removing the last one disables it.
        this.setCommitViewStatus(!StringUtils.isBlank(userAnswer));
    }

    /**
     * Does nothing in view-only mode. Otherwise it sets enabled and selected together, colors the
     * label white or gray, resets the label to commit, and shows the button again after any
     * earlier hiding.
     */
    public void setCommitViewStatus(boolean activated) {
        if (viewOnly) return;
        this.commitLayout.setEnabled(activated);
        this.commitLayout.setSelected(activated);
        TextView commitText = this.commitLayout.findViewById(R.id.competition_question_answer_commit_textView);
        if (activated) {
            commitText.setTextColor(getResources().getColor(R.color.white));
        } else {
            commitText.setTextColor(getResources().getColor(R.color.gray_5));
        }
        commitText.setText(R.string.commit);
        this.commitLayout.setVisibility(View.VISIBLE);
    }

    public void setTotalCompoValue(int compo) {
        this.totalCompoView.setUpdateValue(compo);
    }

    /**
     * A score of 0 or less also sends the rank view down to 0.
     */
    public void setTotalScore(int score) {
        this.totalScoreView.setUpdateValue(score);
        if (score <= 0){
            this.totalRankView.setUpdateValueForDown(0);
        }
    }

    /**
     * Takes milliseconds and shows whole seconds, so 30000 shows 30; the value also becomes
     * totalTime for progress.
     */
    public void setTotalDownCount(int totalCount) {
        this.totalTime = totalCount;
        this.downCountView.setText(Integer.toString(totalCount / 1000));
    }

    /**
     * An equal rank, or a first rank while currentRank is 0, uses setUpdateValue. A rank larger
     * than a positive previous one uses setUpdateValueForDown, as with 3 followed by 5, and a
     * smaller rank uses setUpdateValue.
     */
    public void setCurrentRank(int rank) {
        if (this.currentRank == rank){
            this.totalRankView.setUpdateValue(rank);
        }else if (currentRank < rank && currentRank > 0){
            this.totalRankView.setUpdateValueForDown(rank);
        }else {
            this.totalRankView.setUpdateValue(rank);
        }
        this.currentRank = rank;
    }

    /**
     * Handles each outside time tick in elapsed milliseconds. After cancelling animations and
     * storing elapsedTime, it shows a still countdown in normal mode when paused or answered, and
     * an animated one in simple mode while running. In any other case it treats the tick as a
     * start and backdates startTime.
     */
    public void onTimeTick(long elapsedTime) {
        this.cancelAnimators();
        // Clamped at 0; a total of 30000 with 32000 elapsed shows 0.
        long remainingTime = this.totalTime - elapsedTime;
        if (remainingTime < 0) {
            remainingTime = 0;
        }
        this.elapsedTime = elapsedTime;
        // competitionDisplay must be set, since this reads isAnswered outside simple mode unless
        // the state is paused.
        if (!this.simpleMode && (EnumProgressState.STATE_PAUSE == progressState || this.competitionDisplay.isAnswered())) {
            this.downCountView.setText(Long.toString(remainingTime / 1000));
            this.updateProgress(elapsedTime, false);
        } else if (EnumProgressState.STATE_DOING == progressState && this.simpleMode) {
            this.downCountView.setText(Long.toString(remainingTime / 1000));
            this.updateProgress(elapsedTime, true);
        } else {
            //第一次进来的时间
            this.startTime = System.currentTimeMillis() - elapsedTime;
            refreshCountdown();
        }
    }

    /**
     * 刷新倒计时
     */
    private void refreshCountdown() {
        // Seconds are truncated before subtracting; total 30000 with cost 12500 gives 30 - 12 =
        // 18, and negative values clamp to 0. View-only animates the progress, other modes set it
        // still.
        long costTime = System.currentTimeMillis() - startTime;
        int countDown = (int) (totalTime / 1000 - costTime / 1000);
        if (countDown < 0) {
            countDown = 0;
        }
        downCountView.setText(Integer.toString(countDown));// 倒计时
        if (viewOnly) {
            this.updateProgress(costTime, true);
        } else {
            this.updateProgress(costTime, false);
        }

    }

    /**
     * Returns at once unless totalTime is positive. Below a fraction of 1 it moves the bar and
     * markers, then either starts an answer animation from that fraction or, unless results are
     * showing, prepares one without starting it. At 1 or more it calls onTimeUp; for example,
     * 15000 of 30000 gives 0.5.
     */
    private void updateProgress(long elapsedTime, boolean progressIsAnimatable) {
        if (totalTime <= 0) {
            return;
        }
        float percentage = (float) elapsedTime * 1f / totalTime;
        if (BigDecimal.valueOf(percentage).compareTo(BigDecimal.ONE) < 0) {
            this.setProgressToTimeBar(percentage);
            if (progressIsAnimatable) {
                // 如果动画存在,暂停动画
                this.cancelAnimators();
                this.timeProgressView.setStatus(TimeProgressView.TimeStatus.ANSWER);
                progressAnimator = new TransformAnimatorHelper(totalTime);
                progressAnimator.setPercentageListener(percentage1 -> onAnswerProgressTick(percentage1));
                progressAnimator.setPercentage(percentage);
                progressAnimator.startTransform();
            } else {// 进度条不需要动画
                if (!competitionDisplay.isShowResult()) {
                    this.timeProgressView.setStatus(TimeProgressView.TimeStatus.ANSWER);
                    // The animator gets its start fraction but startTransform is never called
                    // here, so the bar stays still.
                    progressAnimator = new TransformAnimatorHelper(totalTime);
                    progressAnimator.setPercentageListener(percentage1 -> onPausedProgressTick(percentage1));
                    progressAnimator.setPercentage(percentage);
                }

            }
        } else {
            // 答题时间结束时
            onTimeUp();
        }
    }

    /**
     * Answer-animation frames go to the same handler as the paused path.
     */
    private void onAnswerProgressTick(float percentage) {
        this.applyProgress(percentage);
    }

    private void onPausedProgressTick(float percentage) {
        this.applyProgress(percentage);
    }

    /**
     * On each frame it updates the countdown text from totalTime and the fraction, then the bar,
     * and calls onTimeUp once the fraction reaches 1.
     */
    private void applyProgress(float percentage) {
        this.updateDownCountForResult(this.totalTime, percentage);
        this.setProgressToTimeBar(percentage);
        if (BigDecimal.valueOf(percentage).compareTo(BigDecimal.ONE) >= 0) {
            this.onTimeUp();
        }
    }

    /**
     * Shows every marker again, since hideTimeBar hides them in the result phase.
     */
    private void setProgressToTimeBar(float percentage) {
        this.timeProgressView.setProgress(percentage);
        this.timeScoreView1.setProgress(percentage);
        this.timeScoreView2.setProgress(percentage);
        this.timeScoreView3.setProgress(percentage);
        this.timeScoreView4.setProgress(percentage);
        this.timeScoreView1.setVisibility(View.VISIBLE);
        this.timeScoreView2.setVisibility(View.VISIBLE);
        this.timeScoreView3.setVisibility(View.VISIBLE);
        this.timeScoreView4.setVisibility(View.VISIBLE);
        this.progressMarker1.setVisibility(View.VISIBLE);
        this.progressMarker2.setVisibility(View.VISIBLE);
        this.progressMarker3.setVisibility(View.VISIBLE);
    }

    /**
     * Moves only the main bar; markers stay hidden while the result fraction runs.
     */
    private void hideTimeBar(float percentage) {
        this.timeProgressView.setProgress(percentage);
        this.timeScoreView1.setVisibility(View.INVISIBLE);
        this.timeScoreView2.setVisibility(View.INVISIBLE);
        this.timeScoreView3.setVisibility(View.INVISIBLE);
        this.timeScoreView4.setVisibility(View.INVISIBLE);
        this.progressMarker1.setVisibility(View.INVISIBLE);
        this.progressMarker2.setVisibility(View.INVISIBLE);
        this.progressMarker3.setVisibility(View.INVISIBLE);
    }

    /**
     * Pins the bar full, marks the answer done, locks commit and reports the whole totalTime as
     * used time. Both updateProgress and applyProgress can call it.
     */
    private void onTimeUp() {
        this.setProgressToTimeBar(1);
        this.competitionDisplay.markAnswered();
        if (simpleMode) {
            commitLayout.setEnabled(false);
        } else {
            this.commitLayout.setVisibility(View.INVISIBLE);
        }
        this.competitionDisplay.setUsedTime(this.totalTime);
    }

    /**
     * Does nothing for an animator that was never created.
     */
    public void cancelAnimators() {
        if (this.progressAnimator != null) {
            this.progressAnimator.cancel();
        }
        if (this.resultAnimator != null) {
            this.resultAnimator.cancel();
        }
    }

    /**
     * State change in normal mode. Pause turns a running startTime into elapsedTime, reports it,
     * sets startTime to 0 and stops animations; with startTime already 0 it only stops them. Doing
     * resumes the countdown from elapsedTime when unanswered and not in result status, or resumes
     * the result bar from its stored fraction.
     */
    public void setCurrentState(EnumProgressState progressState) {
        this.progressState = progressState;
        if (EnumProgressState.STATE_PAUSE == this.progressState) { // 暂停了,就把记录的usedTime传过去
            if (startTime > 0) {
                // Measured from startTime alone, which onTimeTick backdated by the ticked elapsed
                // time.
                this.elapsedTime = System.currentTimeMillis() - startTime;
                this.startTime = 0;
                this.competitionDisplay.setUsedTime(elapsedTime);
            }
            this.cancelAnimators();
        } else if (EnumProgressState.STATE_DOING == this.progressState) {
            if (!this.competitionDisplay.isAnswered() && !this.timeProgressView.isResultStatus()) {
                this.onTimeTick(this.elapsedTime);
            } else if (this.timeProgressView.isResultStatus()) {
                this.showResultProgress(this.timeProgressView.getShowResultProgress(), true);
            }
        }
    }

    /**
     * State change in simple mode. Pause adds the current stretch to elapsedTime, so 5000 stored
     * plus 3000 run gives 8000. Doing sets startTime to now and ticks with the stored total.
     */
    public void setSimpleModeState(EnumProgressState progressState) {
        this.progressState = progressState;
        if (EnumProgressState.STATE_PAUSE == this.progressState) { // 暂停了,就把记录的usedTime传过去
            if (startTime > 0) {
                this.elapsedTime = System.currentTimeMillis() - startTime + elapsedTime;
                this.startTime = 0;
                this.competitionDisplay.setUsedTime(elapsedTime);
            }
            this.cancelAnimators();
        } else if (EnumProgressState.STATE_DOING == this.progressState) {
            // startTime marks only the current stretch here, and onCommitClick adds elapsedTime
            // back in simple mode.
            startTime = System.currentTimeMillis();
            this.onTimeTick(this.elapsedTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops animations so their listeners stop updating this view after it is removed.
        super.onDetachedFromWindow();
        this.cancelAnimators();
    }

    /**
     * Switches to the result phase. It cancels answer animations, sets result status, builds an
     * 8000 ms animator at the given fraction, hides the markers and shows remaining seconds; the
     * animation starts only when showAnimation is true. A fraction of 0.25 shows 6.
     */
    public void showResultProgress(float percentage, boolean showAnimation) {
        this.cancelAnimators();
        this.timeProgressView.setStatus(TimeProgressView.TimeStatus.RESULT);
        this.resultAnimator = new TransformAnimatorHelper(8000);
        this.resultAnimator.setPercentage(percentage);
        this.hideTimeBar(percentage);
        this.timeProgressView.setShowResultProgress(percentage);
        this.updateDownCountForResult(8000L, percentage);
        this.resultAnimator.setPercentageListener(percentage1 -> onResultProgressTick(percentage1));
        if (showAnimation) {
            this.resultAnimator.startTransform();
        }
    }

    /**
     * Each result frame keeps the stored fraction current so a pause and resume can continue from
     * it.
     */
    private void onResultProgressTick(float percentage) {
        this.timeProgressView.setShowResultProgress(percentage);
        this.updateDownCountForResult(8000L, percentage);
        this.hideTimeBar(percentage);
    }

    /**
     * Whole remaining seconds at this fraction, truncated; 30000 at 0.5 gives 15. The parameter
     * hides the field of the same name.
     */
    private void updateDownCountForResult(long totalTime, float percentage) {
        this.downCountView.setText(Integer.toString((int) (totalTime * (1 - percentage) / 1000)));
    }

    /**
     * Simple mode disables the button and normal mode hides it; view-only outside simple mode
     * leaves it unchanged.
     */
    public void updateCommitButton() {
        if (simpleMode) {
            commitLayout.setEnabled(false);
        } else if (!viewOnly) {
            this.commitLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Grows the option container to the largest height seen for each child as WebViews finish
     * rendering; recorded heights never shrink.
     */
    private class OnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * Largest height per child, bottom margin included, capped at 3000 px; its length is fixed
         * on the first layout.
         */
        int[] childHeights = null;
        ViewGroup container;
        /**
         * Last total applied to the container; the first growth uses it to tell apart sizing only
         * the container from also growing the question layout.
         */
        int lastTotalHeight = 0;
        boolean firstLayout = true;
        int layoutCount = 0;
        int questionType;
        /**
         * Set by removeListener so a callback that is already queued does nothing.
         */
        boolean detached;

        public OnLayoutListener(ViewGroup viewGroup, int questionType) {
            this.container = viewGroup;
            this.questionType = questionType;
        }

        /**
         * Removes the stored outer listener and resets its counter; an exception is only logged.
         */
        public void removeListener() {
            try {
                this.detached = true;
                this.container.getViewTreeObserver().removeOnGlobalLayoutListener(CompetitionQuestionContentView.this.layoutListener);
                CompetitionQuestionContentView.this.layoutListener.layoutCount = 0;
            } catch (Exception e) {
                FLog.info(TAG, e.toString());
            }
        }

        @Override
        public void onGlobalLayout() {
            layoutCount++;
            if (detached) return;
            try {
                int childCount = this.container.getChildCount();
                if (firstLayout) {
                    firstLayout = false;
                    // The array length is fixed here, so every row must already be in the
                    // container.
                    childHeights = new int[childCount];
                }
                int totalHeight = 0;
                for (int i = 0; i < childCount; i++) {
                    View view = this.container.getChildAt(i);
                    int currentHeight = 0;
                    int content_padding = ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).bottomMargin;
                    int content_height = view.getHeight();
                    currentHeight += content_height + content_padding;
                    if (currentHeight > 3000) currentHeight = 3000; // cap the height at 3000
                    if (childHeights[i] < currentHeight) {
                        childHeights[i] = currentHeight;
                    }
                    totalHeight += childHeights[i];
                    // choice or judgment questions
                    if (3 == questionType || 2 == questionType || 1 == questionType) {
                        WebView webView = view.findViewById(R.id.exam_item_option_webView);
                        // getContentHeight is in CSS pixels and getScale turns it into view
                        // pixels; 100 at scale 2.0 gives 200.
                        int content_web_height = (int) (webView.getContentHeight() * webView.getScale());
                        int js_height = 0;
                        js_height += content_web_height + content_padding;
                        if (js_height > 3000) js_height = 3000; // cap the height at 3000
                        // The WebView is resized to its content only when that exceeds the
                        // recorded height.
                        if (childHeights[i] < js_height) {
                            childHeights[i] = js_height;
                            // fit the web view to its rendered content height
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();
                            layoutParams.height = content_web_height;
                            webView.setLayoutParams(layoutParams);
                        }
                    }
                }

                // Nothing changes unless the total grew, which also ends the relayout cycle that
                // setting layout params below starts.
                if (this.lastTotalHeight >= totalHeight) {
                    return;
                }

                // From the second growth on, the outer question layout also grows by the new
                // total minus the last recorded total. The first growth only sizes the container
                // itself.
                if (this.lastTotalHeight > 0) {
                    // For example, totals of 360 and then 420 add 60 to the question layout's
                    // current height.
                    int distance = totalHeight - this.lastTotalHeight;
                    ViewGroup.LayoutParams layoutParams = questionContentLayout.getLayoutParams();
                    layoutParams.height = questionContentLayout.getHeight() + distance;
                    questionContentLayout.setLayoutParams(layoutParams);
                }

                this.lastTotalHeight = totalHeight;
                // The cast requires the container's params to be LinearLayout params.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.container.getLayoutParams();
                layoutParams.height = this.lastTotalHeight;
                this.container.setLayoutParams(layoutParams);

            } catch (Exception e) {
                FLog.info(TAG, e.toString());
            }
        }
    }

    /**
     * Only true changes views: the rank row and commit button go, and the scroll area moves down
     * by 93.33 dp. Setting false afterwards restores nothing.
     */
    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;

        if (viewOnly) {
            this.findViewById(R.id.competition_content_rank_layout).setVisibility(GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollLayout.getLayoutParams();
            layoutParams.topMargin = DensityUtils.dip2px(getContext(), 93.33f);
            scrollLayout.setLayoutParams(layoutParams);
            commitLayout.setVisibility(GONE);
        }

    }

    /**
     * True shows the right-count row, turns on scrolling for four counters and resets the rank
     * view. False instead sets the score, totalWrightLayout and compo rows to 123 dp wide.
     */
    public void setSimpleMode(boolean simple) {
        this.simpleMode = simple;
        if (simpleMode) {
            this.totalWrightLayout.setVisibility(View.VISIBLE);
            this.totalRightCountView.setScrollAble(true);
            this.totalRankView.setScrollAble(true);
            this.totalRankView.reset();
            this.totalScoreView.setScrollAble(true);
            this.totalCompoView.setScrollAble(true);
        } else {
            int width = DensityUtils.dip2px(getContext(), 123);
            ViewGroup.LayoutParams layoutParams = this.scoreLayout.getLayoutParams();
            layoutParams.width = width;
            this.scoreLayout.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams layoutParams2 = this.totalWrightLayout.getLayoutParams();
            layoutParams2.width = width;
            this.totalWrightLayout.setLayoutParams(layoutParams2);

            ViewGroup.LayoutParams layoutParams3 = this.compoLayout.getLayoutParams();
            layoutParams3.width = width;
            this.compoLayout.setLayoutParams(layoutParams3);
        }
    }

    public void setTotalWrightCount(int total) {
        this.totalRightCountView.setUpdateValue(total);
    }

    /**
     * Sets the wall-clock start directly; 0 makes both pause handlers skip the elapsed update.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
