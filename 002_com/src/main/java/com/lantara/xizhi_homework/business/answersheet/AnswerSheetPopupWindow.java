/*
 * A full-screen popup showing the answer sheet: the homework name, a grid of question cells, and a
 * submit button. The constructor stores the listeners and state, then initViews inflates and wires
 * the views. A cell click goes to the adapter's item listener. Submit goes to the button listener,
 * and back goes to that listener and then closes the popup.
 */
package com.lantara.xizhi_homework.business.answersheet;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;

public class AnswerSheetPopupWindow extends PopupWindow implements View.OnClickListener {

    public interface OnAnswerSheetBtnsClickListener{
        void onSubmitAnswerSheetBtnClick();
        void onAnswerSheetBackBtnClick();
    }

    private Context context;

    private AnswerRVAdapter.OnAnswerItemClickListener onAnswerItemClickListener;
    private OnAnswerSheetBtnsClickListener onAnswerSheetBtnsClickListener;

    private RelativeLayout rlBack;
    private TextView tvHomeworkName;
    private TextView tvSubmit;

    private RecyclerView rvAnswers;
    private AnswerRVAdapter answerRVAdapter;

    private String homeworkName;
    private boolean[] isAnswered;
    private boolean hasFinishedAllQuestion;
    private View rootView;

    public AnswerSheetPopupWindow(Context context,
                                  AnswerRVAdapter.OnAnswerItemClickListener onAnswerItemClickListener,
                                  OnAnswerSheetBtnsClickListener onAnswerSheetBtnsClickListener,
                                  String homeworkName,
                                  boolean hasFinishedAllQuestion,
                                  boolean[] isAnswered) {
        this.context = context;
        // Width and height both match the parent, so the sheet covers the whole window and slides
        // in with the right-push animation.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.white));
        setAnimationStyle(R.style.XiZhiHWRightPushPopupWindow);
        // This inflates with no parent, so the popup's content view supplies the layout instead.
        rootView = LayoutInflater.from(context).inflate(R.layout.xizhi_hw_activity_answer_sheet, null);
        setContentView(rootView);
        this.onAnswerItemClickListener = onAnswerItemClickListener;
        this.onAnswerSheetBtnsClickListener = onAnswerSheetBtnsClickListener;
        this.homeworkName = homeworkName;
        this.hasFinishedAllQuestion = hasFinishedAllQuestion;
        this.isAnswered = isAnswered;

        // This must run last, because initViews reads the name, the flags and the listeners
        // assigned just above.
        initViews();
    }


    private void initViews() {
        View title_layout = rootView.findViewById(R.id.title_layout);
        View title_bottom_line = rootView.findViewById(R.id.title_bottom_line);
        title_layout.setBackgroundResource(R.color.xizhi_white);
        title_bottom_line.setBackgroundResource(R.color.xizhi_F4F4F4);
        rootView.findViewById(R.id.tool_bar).setBackgroundResource(R.color.xizhi_white);
        rlBack = rootView.findViewById(R.id.rl_back);
        rlBack.setOnClickListener(this);
        TextView tv_title = rootView.findViewById(R.id.tv_title);
        tv_title.setText("答题卡");

        tvHomeworkName = rootView.findViewById(R.id.tv_homework_name);
        tvHomeworkName.setText(homeworkName);

        tvSubmit = rootView.findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);
        // This must come after setOnClickListener, which makes the view clickable again. Run
        // earlier, the disabled state would be lost.
        setSubmitBtnView();

        rvAnswers = rootView.findViewById(R.id.rv_answers);
        answerRVAdapter = getAnswerRVAdapter();
        answerRVAdapter.setAnswers(isAnswered);
        // The column count comes from an integer resource, so it can vary by configuration.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, context.getResources().getInteger(R.integer.xizhi_hw_grid_cols));
        rvAnswers.setLayoutManager(gridLayoutManager);
        rvAnswers.setAdapter(answerRVAdapter);
        answerRVAdapter.notifyDataSetChanged();
    }

    private void setSubmitBtnView() {
        // Until every question is answered, the button cannot be clicked and shows a grey
        // background instead of teal.
        tvSubmit.setClickable(hasFinishedAllQuestion);
        tvSubmit.setBackground(context.getResources().getDrawable(hasFinishedAllQuestion ?
                R.drawable.xizhi_hw_rectangle_10_radius_shadow15_57cac6 :
                R.drawable.xizhi_hw_rectangle_10_radius_shadow15_cccccc));
    }

    /**
     * Creates the adapter on first use and then reuses the same instance.
     */
    private AnswerRVAdapter getAnswerRVAdapter() {
        if (answerRVAdapter == null) {
            answerRVAdapter = new AnswerRVAdapter(context, onAnswerItemClickListener);
        }
        return answerRVAdapter;
    }



    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Submit leaves the popup open; only the back button dismisses it here.
        if (id == R.id.tv_submit) {
            onAnswerSheetBtnsClickListener.onSubmitAnswerSheetBtnClick();
        } else if (id == R.id.rl_back) {
            onAnswerSheetBtnsClickListener.onAnswerSheetBackBtnClick();
            dismiss();
        }
    }

    public void showBottom() {
        // The context must be an Activity, because its decor view anchors the popup at the bottom.
        if (context != null) {
            showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
}
