/*
 * A question-feedback screen: the user picks any number of server-provided tags in a flow layout,
 * types optional text, or both, and submits them against the question id from the launching
 * intent. Each onResume asks FeedbackPresenter for the tags, and the presenter calls back
 * showFeedbackTags, which installs a fresh adapter and clears the remembered selection. The submit
 * button's look and clickability are recomputed from two inputs whenever either changes: the text
 * watcher and the tag-selection listener. submit maps the selected positions back to tag ids. On
 * success the presenter calls showSubmitSuccessfully, which closes the screen.
 */
package com.lantara.xizhi_homework.business.feedback;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantara.xizhi_common.base.BasePresenterActivity;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.data.Injection;
import com.lantara.xizhi_homework.data.dto.FeedbackData;
import com.lantara.xizhi_homework.data.dto.RequestFeedbackData;
import com.lantara.xizhi_homework.utils.ToastUtil;
import com.lantara.xizhi_homework.xizhiview.XiZhiHWMyLoadingDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class FeedbackActivity extends BasePresenterActivity<IFeedbackView,FeedbackPresenter<IFeedbackView>> implements  IFeedbackView, TagFlowLayout.OnSelectListener, TagFlowLayout.OnTagClickListener{

    /**
     * Read once from the "QUESTION_ID" extra and sent with every submission.
     */
    private String questionId ;

    private EditText etCustomFeedback ;
    private TagFlowLayout tflFeedbackTags ;
    private FeedbackTagsTFLAdapter feedbackTagsTFLAdapter ;
    private Button btnSubmitFeedback ;

    /**
     * The list behind the current adapter; selected positions index into it.
     */
    private List<FeedbackData> feedbackTags ;
    /**
     * Positions chosen in the tag layout. It is null until the first selection after tags load,
     * and reset to null each time tags are reloaded.
     */
    private Set<Integer> selectedSet ;
    private List<String> selectedTags ;

    private XiZhiHWMyLoadingDialog xiZhiHWMyLoadingDialog ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xizhi_hw_activity_feedback);

        setToolbar();
        getIntentData();
        initViews();

        selectedTags = new ArrayList<>() ;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on creation, so coming back to this screen reloads the
        // tags and drops any earlier tag selection.
        mPresenter.getFeedbackTags(this);
    }

    private void getIntentData() {
        // Expects the launching intent to carry extras that include QUESTION_ID; getExtras returns
        // null when the intent has none.
        Bundle bundle = getIntent().getExtras();

        questionId = bundle.getString("QUESTION_ID");
    }

    private void initViews() {
        xiZhiHWMyLoadingDialog = new XiZhiHWMyLoadingDialog(this, Objects.requireNonNull(this).getResources().getString(R.string.saving));

        tflFeedbackTags = (TagFlowLayout) findViewById(R.id.tfl_feedback_tags);
        tflFeedbackTags.setOnTagClickListener(this);
        tflFeedbackTags.setOnSelectListener(this);

        btnSubmitFeedback = (Button) findViewById(R.id.btn_submit_feed_back);
        btnSubmitFeedback.setOnClickListener(view -> {
            submit();
        });
        // Submit starts out not clickable; only the text watcher, the selection listener or a tag
        // load can enable it.
        btnSubmitFeedback.setClickable(false);

        etCustomFeedback = (EditText) findViewById(R.id.et_custom_feedback);
        etCustomFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Submit stays enabled while text is entered or any tag is still selected.
                if(charSequence.toString().isEmpty() && (selectedSet == null || selectedSet.isEmpty())){
                    setSubmitBtnClickable(false);
                } else {
                    setSubmitBtnClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void submit() {
        List<String> tagList = new ArrayList<>();
        if(selectedSet != null) {
            for (Integer integer : selectedSet) {
                // Each selected position is looked up in the list the adapter was built from. For
                // example, positions {0, 2} send the ids of the first and third tags, in the set's
                // iteration order.
                String tagId = feedbackTags.get(integer).getId();
                tagList.add(tagId);
            }
        }

        RequestFeedbackData requestData = new RequestFeedbackData();
        requestData.setQuestion_id(questionId);
        requestData.setTags(tagList);
        // The text is trimmed before sending.
        requestData.setText(etCustomFeedback.getText().toString().trim());

        // Passing this as the Context lets the presenter check connectivity; when offline, nothing
        // is sent and no message appears.
        mPresenter.submitFeedback(this, requestData);
    }

    private void setToolbar() {

        ((RelativeLayout) findViewById(R.id.rl_back)).setOnClickListener(view->{
            this.finish();
        } );
        ((TextView) findViewById(R.id.tv_title)).setText("题目反馈");
    }

    @Override
    protected FeedbackPresenter<IFeedbackView> initPresenter() {
        return new FeedbackPresenter<>(Injection.provideFeedbackRepository());
    }

    @Override
    public void showLoading() {
        xiZhiHWMyLoadingDialog.show();
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.shortToast(this, msg);
    }

    @Override
    public void hideLoading() {
        if (xiZhiHWMyLoadingDialog.isShowing()) {
            xiZhiHWMyLoadingDialog.dismiss();
        }
    }

    @Override
    public void showFeedbackTags(List<FeedbackData> feedbackTags) {
        this.feedbackTags = feedbackTags;

        feedbackTagsTFLAdapter = new FeedbackTagsTFLAdapter(this, feedbackTags);
        tflFeedbackTags.setAdapter(feedbackTagsTFLAdapter);
        selectedSet = null;
        // After a reload no tag is selected, so only existing text can keep submit enabled.
        setSubmitBtnClickable(!etCustomFeedback.getText().toString().isEmpty());
    }


    private void setSubmitBtnClickable(boolean b) {
        // On API levels below JELLY_BEAN the background is left as it is and only clickability
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnSubmitFeedback.setBackground((b) ?
                    getResources().getDrawable(R.drawable.xizhi_hw_rectangle_10_radius_shadow15_57cac6) :
                    getResources().getDrawable(R.drawable.xizhi_hw_rectangle_10_radius_shadow15_cccccc));
        }
        btnSubmitFeedback.setClickable(b);
    }

    @Override
    public void showSubmitSuccessfully() {
        showToast("提交成功!");
        finish();
    }

    @Override
    public void onSelected(Set<Integer> selectPosSet) {
        // Kept so that submit and the text watcher both see the current selection.
        this.selectedSet = selectPosSet ;

        // Mirrors the text watcher's rule: submit is disabled only when no tag is selected and the
        // text box is empty.
        if (selectPosSet.isEmpty() && etCustomFeedback.getText().toString().isEmpty()) {
            setSubmitBtnClickable(false);
        } else {
            setSubmitBtnClickable(true);
        }
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {

        // Returns true and does nothing else; selection changes reach this screen through
        // onSelected.
        return true;
    }
}
