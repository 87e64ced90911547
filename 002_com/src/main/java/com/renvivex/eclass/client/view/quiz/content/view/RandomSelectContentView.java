/*
 * Shows the outcome of a random pick of students: handleAction turns the picked Student list into
 * a QuizResultContent and hands it to the embedded QuizResultView. The current user, matched by id
 * from UserHelper, is moved to the first row and sets mSuccess. That flag then chooses the hint
 * string, triggers a FridayUtil event and makes the result view color row 0. Layout inflation and
 * view lookup happen once in the constructor.
 */
package com.renvivex.eclass.client.view.quiz.content.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.helper.UserHelper;
import com.renvivex.eclass.client.model.QuizResultContent;
import com.renvivex.eclass.client.model.Student;
import com.renvivex.eclass.client.utils.FridayUtil;
import com.renvivex.eclass.client.view.quiz.content.IQuizActionHandler;
import com.renvivex.eclass.client.view.quiz.widget.QuizResultView;

import java.util.ArrayList;
import java.util.List;

public class RandomSelectContentView extends FrameLayout implements IQuizActionHandler{

    private QuizResultView resultView;
    private TextView topBarText;

    public RandomSelectContentView(Context context) {
        this(context, null);
    }

    public RandomSelectContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RandomSelectContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates into this FrameLayout itself, so the lookups below find children of the inflated
     * layout; the top bar text is fixed here and handleAction does not change it.
     */
    private void initView(Context context) {
        inflate(context, R.layout.random_select_layout, this);
        resultView = (QuizResultView) findViewById(R.id.quiz_result_view);
        topBarText = (TextView) findViewById(R.id.quiz_container_top_bar_text);
        topBarText.setText(context.getResources().getString(R.string.random_question_action));
        topBarText.setTextColor(context.getResources().getColor(R.color.white));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void reset() {
        resultView.clear();
    }

    @Override
    public void handleAction(int action, Object content) {
        setVisibility(View.VISIBLE);
        QuizResultContent quizResultContent = new QuizResultContent();
        quizResultContent.mNameList = new ArrayList<>();
        quizResultContent.mIdList = new ArrayList<>();
        // Example: picks [A, Me, B], with Me the current user, give names [Me, A, B] and mSuccess
        // true; with no match the order is kept and mSuccess stays false.
        if (content != null) {
            List<Student> students = (List<Student>) content;
            for (Student student : students) {
                // Each student's id must be non-null. Both branches add name and id, so the two
                // lists stay index-aligned; when the current user was picked, mSuccess is set and
                // the user is placed at row 0.
                if (student.getId().equals(UserHelper.getInstance().getId())){
                    quizResultContent.mSuccess = true;
                    quizResultContent.mNameList.add(0, student.getName());
                    quizResultContent.mIdList.add(0, student.getId());
                }else {
                    quizResultContent.mNameList.add(student.getName());
                    quizResultContent.mIdList.add(student.getId());
                }
            }
        }

        // The event is reported only when the current user was among the picked students.
        if (quizResultContent.mSuccess) {
            quizResultContent.mUserHint = getResources().getString(R.string.random_selection_success);
            FridayUtil.reportEvent("select_page_view");
        }else {
            quizResultContent.mUserHint = getResources().getString(R.string.random_selection_failed);
        }
        quizResultContent.mListTitle = getResources().getString(R.string.random_selection_result);

        // isRace is false, so the name list highlights row 0 only when mSuccess is true, which
        // matches the reordering above.
        resultView.showResult(quizResultContent,false);
        resultView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {

    }
}
