/*
 * Lets the user pick error-reason tags and type a custom reason for one step of a question
 * history, then submit both through the presenter. The intent supplies the preselected tag ids and
 * the earlier custom text, which become the baselines originErrorIds and customError. The live
 * selection is kept in newErrorIds, and the submit button stays disabled until the tags or the
 * text differ from those baselines. Each onResume fetches the tag list again, and showContent
 * rebuilds the adapter from the current selection.
 */
package com.lantara.xizhi_homework.business.markerror;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantara.xizhi_common.base.BasePresenterActivity;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.data.Injection;
import com.lantara.xizhi_homework.data.dto.MarkErrorData;
import com.lantara.xizhi_homework.utils.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MarkErrorActivity extends BasePresenterActivity<IMarkErrorView, MarkErrorPresenter<IMarkErrorView>>
        implements IMarkErrorView, TagFlowLayout.OnSelectListener, TagFlowLayout.OnTagClickListener {

    private TagFlowLayout tflErrorTags;
    private LinearLayout llProgress;
    private RelativeLayout rlContent;
    private MarkErrorTagsTFLAdapter markErrorTagsTFLAdapter;
    private Button btnSubmitErrorReason;
    private EditText etCustomErrorReason;

    /**
     * Ids passed in the intent; never null after getIntentData, and used only as the baseline for
     * change detection.
     */
    private String[] originErrorIds;
    /**
     * Ids currently selected; toggled by onTagClick and sent on submit.
     */
    private Set<String> newErrorIds;
    /**
     * Custom reason from the intent, an empty string when absent; baseline for the text-change
     * check.
     */
    private String customError;
    private String questionHistoryId;
    private String stepId;

    /**
     * Tag list from the last fetch; onTagClick maps tap positions into it.
     */
    private List<MarkErrorData> errorTags;


    public static final String ERROR_ID = "ERROR_ID";
    public static final String CUSTOM_ERROR = "CUSTOM_ERROR";
    public static final String QUESTION_HISTORY_ID = "QUESTION_HISTORY_ID";
    public static final String STEP_ID = "STEP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xizhi_hw_activity_mark_error);

        // Order matters: setToolbar attaches the text watcher, getIntentData fills the baselines,
        // and initViews binds and disables the submit button; the watcher reads the baselines only
        // once the text changes.
        setToolbar();

        getIntentData();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tags are refetched on every resume, and the loading panel hides the content until the
        // presenter answers.
        showLoading();
        mPresenter.getErrorTags(this);
    }

    /**
     * 初始化 View
     */
    private void initViews() {
        tflErrorTags = findViewById(R.id.tfl_error_tags);
        tflErrorTags.setOnTagClickListener(this);
        tflErrorTags.setOnSelectListener(this);
        llProgress = findViewById(R.id.ll_progress);
        rlContent = findViewById(R.id.rl_content);
        btnSubmitErrorReason = findViewById(R.id.btn_submit_error_reason);
        // Sends the current selection as an array together with the trimmed text, while the change
        // checks compare the untrimmed text.
        btnSubmitErrorReason.setOnClickListener(v -> mPresenter.commitErrorReason(
                this,
                questionHistoryId,
                stepId,
                newErrorIds.toArray(new String[newErrorIds.size()]),
                etCustomErrorReason.getText().toString().trim()));
        // Must come after setOnClickListener, which makes the button clickable again, so the
        // button starts disabled until something changes.
        setSubmitBtnClickable(false);
    }

    /**
     * 获取 intent 中的数据
     */
    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        originErrorIds = bundle.getStringArray(ERROR_ID);

        // A missing extra becomes an empty array, so the length checks and loops further on never
        // meet null.
        originErrorIds = originErrorIds == null ? new String[]{} : originErrorIds;

        newErrorIds = new HashSet<>();
        if (originErrorIds != null && originErrorIds.length != 0) {
            newErrorIds.addAll(Arrays.asList(originErrorIds));
        }

        customError = bundle.getString(CUSTOM_ERROR);
        customError = customError == null ? "" : customError;
        questionHistoryId = bundle.getString(QUESTION_HISTORY_ID);
        stepId = bundle.getString(STEP_ID);
    }

    private void setToolbar() {
        RelativeLayout rlBack = findViewById(R.id.rl_back);
        rlBack.setOnClickListener(v -> finish());
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("标错因");
        etCustomErrorReason = findViewById(R.id.et_custom_error_reason);
        etCustomErrorReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled whenever the text differs from the reason received in the
                // intent, or the tag selection differs from the original one.
                if (s.toString().equals(customError)) {
                    setSubmitBtnClickable(isTagsChanged());
                } else {
                    setSubmitBtnClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected MarkErrorPresenter<IMarkErrorView> initPresenter() {
        return new MarkErrorPresenter<>(Injection.provideHomeworkRepository());
    }

    @Override
    public void showLoading() {
        llProgress.setVisibility(View.VISIBLE);
        rlContent.setVisibility(View.GONE);
    }

    @Override
    public void showToast(String message) {
        ToastUtil.shortToast(this, message);
    }

    @Override
    public void hideLoading() {
        llProgress.setVisibility(View.GONE);
        rlContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void showContent(List<MarkErrorData> errorTags) {
        this.errorTags = errorTags;
        // Tags are preselected from the ids currently selected.
        boolean firstLoad = markErrorTagsTFLAdapter == null;
        markErrorTagsTFLAdapter = new MarkErrorTagsTFLAdapter(this, errorTags, newErrorIds.toArray(new String[newErrorIds.size()]));
        tflErrorTags.setAdapter(markErrorTagsTFLAdapter);
        // The saved reason is written only on the first load, so later refetches keep the user's
        // edits; setText fires the watcher, which matches customError and leaves the button state
        // to isTagsChanged.
        if (firstLoad && customError != null && !customError.isEmpty())
            etCustomErrorReason.setText(customError);
    }

    @Override
    public void showCommitSuccessfully() {
        showToast("提交成功");
        finish();
    }


    @Override
    public void onSelected(Set<Integer> set) {

    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        // The position indexes errorTags, the same list the adapter was built from, so the id
        // belongs to the tapped tag.
        String tagId = errorTags.get(position).getId();
        if (newErrorIds.contains(tagId)) {
            newErrorIds.remove(tagId);
        } else {
            newErrorIds.add(tagId);
        }
        // Example: originals {a,b}; tapping c gives {a,b,c}, size 3, so submit enables; tapping b
        // and then c gives {a,c}, size 2 but b is missing, so it also enables.
        if (newErrorIds.size() == originErrorIds.length) {
            // Same size: only unchanged if every original id is still selected
            boolean unchanged = true;
            for (String originId : originErrorIds) {
                if (!newErrorIds.contains(originId)) {
                    unchanged = false;
                }
            }
            // Unchanged tags still allow submit when the text differs from customError.
            setSubmitBtnClickable(!unchanged || !etCustomErrorReason.getText().toString().equals(customError));
        } else {
            setSubmitBtnClickable(true);
        }
        return false;
    }


    private boolean isTagsChanged() {
        // Equal size plus containing every original id means the selection matches the originals
        // when those ids are distinct; for example, originals {a,b} with selection {b,a} count as
        // unchanged.
        return newErrorIds.size() != originErrorIds.length
                || !newErrorIds.containsAll(Arrays.asList(originErrorIds));
    }

    private void setSubmitBtnClickable(boolean clickable) {
        // setBackground exists from API 16 onward; on older devices only the clickable flag
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnSubmitErrorReason.setBackground(getResources().getDrawable(clickable ? R.drawable.xizhi_hw_rectangle_10_radius_shadow15_57cac6 : R.drawable.xizhi_hw_rectangle_10_radius_shadow15_cccccc));
        }
        // The click listener stays attached; while this flag is false the button receives no
        // clicks.
        btnSubmitErrorReason.setClickable(clickable);
    }
}
