/*
 * Hosts a two-page screen of wrong questions: page 0 is the question list and page 1 is the
 * knowledge map, each fed from a shared filter query kept in the presenter. Filter changes
 * (book-list panel, show-revised checkbox, "show all", incoming switch events) edit a temporary
 * query; refreshFragments packs it into a Bundle, pushes it to the fragments, then copies it into
 * the committed query so later comparisons see no change. Flags track whether the topic-structure
 * history loaded while the screen stayed visible, so it is fetched again after a stop or a
 * failure. The presenter calls back through the view interface to fill the panel, the edition
 * label and the map.
 */
package com.lorvora.xizhi_wrongquestion.business.wrongquestion;

import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.ibooker.zdialoglib.ProDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.ToastUtils;
import com.lantara.xizhi_common.base.BasePresenterActivity;
import com.lantara.xizhi_common.utils.AnalysisUtil;
import com.lantara.xizhi_common.utils.ClickUtil;
import com.lantara.xizhi_ui_lib.dialog.TitleOptionDialog;
import com.lorvora.xizhi_wrongquestion.R;
import com.lorvora.xizhi_wrongquestion.business.booklist.OnIDSelectedListener;
import com.lorvora.xizhi_wrongquestion.business.booklist.WrongQuestionBookListAdapter;
import com.lorvora.xizhi_wrongquestion.business.knowledgemap.KnowledgeMapFragment;
import com.lorvora.xizhi_wrongquestion.business.wrongquestionlist.WrongQuestionListFragment;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WQBookNodeData;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WQStatisticNodeData;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WrongQuestionQueryData;
import com.lorvora.xizhi_wrongquestion.common.events.SwitchQuestionEvent;
import com.lorvora.xizhi_wrongquestion.util.localdata.LocalDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the view, click and checkbox listener, and book-list selection listener at once, so
 * presenter callbacks and UI events all land on this single instance.
 */
public class WrongQuestionActivity extends BasePresenterActivity<IWrongQuestionView,WrongQuestionPresenter<IWrongQuestionView>> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnIDSelectedListener, IWrongQuestionView {

    private WrongQuestionListFragment questionFragment;
    private KnowledgeMapFragment knowledgeMapFragment;
    private TextView mCurrentVersionTextView;

    private ArrayList<Fragment> mList;
    private ViewPager contentVp;

    //切换tab
    private TextView questionTv;
    private TextView knowledgeMapTv;
    private ImageView mExportIv;
    private ImageView chooseIv;
    private TextView mExportWQTitleTv;
    private TextView mCancelTv;
    private LinearLayout mTabs;
    /**
     * Stays false until the knowledge map has been reloaded once, which forces the first reload to
     * also refresh history.
     */
    private boolean initKnowledgeMap;

    //选择知识点布局
    private LinearLayout chooseLayout;
    private RecyclerView chooseRv;
    private AppCompatCheckBox checkboxQuestionsShowRight;
    private WrongQuestionBookListAdapter bookListAdapter;
    private ImageView switchImg;
    /**
     * Remembered picker positions; they seed setSelectOptions so the edition picker reopens on the
     * last choice.
     */
    private int gradePosition;
    private int editionPosition;
    private OptionsPickerView optionsPickerView;

    private EventBus eventBus;

    /**
     * Set when swiping to page 0 triggers a history fetch; checkToKnowledgeMapFragment consumes it
     * exactly once.
     */
    private boolean requestHistoryForKnowledgeMap;

    /**
     * Set by the presenter through notifyLoadBookListSuccess and cleared in onStop, so a stopped
     * screen reloads on return.
     */
    private boolean loadHistorySuccess;
    private boolean activityStopped;

    private ProDialog proDialog;

    @Override
    protected WrongQuestionPresenter<IWrongQuestionView> initPresenter() {
        return  new WrongQuestionPresenter<IWrongQuestionView>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xizhi_wrongquestion_activity_wrongquestion);
        // Sets a thread policy allowing all operations on this thread.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        // Registration comes before initView, so a sticky SwitchQuestionEvent already posted is
        // delivered as soon as the subscriber is registered.
        registerEventBus();
        initView();
        loadData();
    }

    private void registerEventBus() {
        eventBus = EventBus.getDefault();
        eventBus.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityStopped = false;
        // onCreate also calls loadData; the fetch here is skipped only if the earlier one has
        // already reported success.
        loadData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        activityStopped = true;
        // Resetting both flags makes needRefreshQuestionHistory true until the next successful
        // load.
        loadHistorySuccess = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();

        closeProDialog();
    }

    private void unregisterEventBus() {
        // Clearing the sticky event stops a later instance of this screen from replaying a switch
        // meant for this one.
        eventBus.removeStickyEvent(SwitchQuestionEvent.class);
        eventBus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN,sticky = true)
    public void executeSwitchQuestionEvent(SwitchQuestionEvent event){
        String jsonStr = event.getJsonStr();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            //设置新的查询参数
            WrongQuestionQueryData queryData = getTempQueryData();
            queryData.setPattern_id(jsonObject.optString("pattern_id"));
            queryData.setSubsection_id(jsonObject.optString("subsection_id"));
            mPresenter.setTempQueryData(queryData);
            // Only the question list is refreshed; the knowledge map keeps its current arguments.
            refreshFragments(true,false);
            // Removing the event after use prevents it from being applied again on a later
            // registration.
            eventBus.removeStickyEvent(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached whether or not parsing failed, so the list page is shown in both cases.
        contentVp.setCurrentItem(0);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mCurrentVersionTextView = findViewById(R.id.activity_xizhi_wrong_question_subject_version);
        questionTv = findViewById(R.id.tv_question);
        // Tags 0 and 1 match the page indices and are read back in updateSwitchTv to choose the
        // highlighted tab.
        questionTv.setTag(0);
        questionTv.setOnClickListener(this);
        knowledgeMapTv = findViewById(R.id.tv_knowledgemap);
        knowledgeMapTv.setTag(1);
        knowledgeMapTv.setOnClickListener(this);
        mExportIv = findViewById(R.id.iv_export);
        mExportIv.setOnClickListener(this);
        chooseIv = findViewById(R.id.iv_choose);
        chooseIv.setOnClickListener(this);
        mExportWQTitleTv = findViewById(R.id.tv_export_wrong_question_title);
        mCancelTv = findViewById(R.id.tv_cancel);
        mTabs = findViewById(R.id.ll_tab);

        contentVp = findViewById(R.id.vp_content);
        initFragments();

        contentVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mList.get(position);
            }

            @Override
            public int getCount() {
                return mList.size();
            }
        });
        // A limit equal to the page count keeps both fragments alive, so filter pushes reach a
        // fragment that is not on screen.
        contentVp.setOffscreenPageLimit(mList.size());
        contentVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                boolean isQuestionFragment = position == 0;
                updateSwitchTv(isQuestionFragment ? questionTv : knowledgeMapTv);
                mExportIv.setVisibility(isQuestionFragment ? View.VISIBLE : View.GONE);
                // Marking the request lets checkToKnowledgeMapFragment refresh the map alone once
                // the history arrives.
                if (isQuestionFragment && needRefreshQuestionHistory()) {
                    requestHistoryForKnowledgeMap = true;
                    mPresenter.topicStructure();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //chooseLayout
        chooseLayout = findViewById(R.id.layout_choose);
        // No branch in onClick matches this id, so a tap on the panel itself does nothing beyond
        // the fast-click check.
        chooseLayout.setOnClickListener(this);
        chooseRv = findViewById(R.id.rv_choose);
        chooseRv.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        // Without an item animator, notifyDataSetChanged on checkbox toggles redraws rows without
        // a change animation.
        chooseRv.setItemAnimator(null);

        TextView showAllTv = findViewById(R.id.questions_show_all);
        checkboxQuestionsShowRight = findViewById(R.id.checkbox_questions_show_right);
        checkboxQuestionsShowRight.setOnCheckedChangeListener(this);
        View checkboxLayout = findViewById(R.id.checkbox_layout);
        View grayView = findViewById(R.id.bottom_gray);

        grayView.setOnClickListener(this);
        checkboxLayout.setOnClickListener(this);
        showAllTv.setOnClickListener(this);
        // Cancel and the edition switch use their own listeners, so they bypass the fast-click
        // guard in onClick.
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelExportPdfDialog();
            }
        });

        switchImg = findViewById(R.id.activity_xizhi_wrong_question_subject_switch);
        switchImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.subjectEdition();
            }
        });

    }

    private void initFragments() {
        mList = new ArrayList<>();

        //错题内容
        questionFragment = new WrongQuestionListFragment();
        // The listener swaps the cancel, export and filter icons while a PDF export is running in
        // the list fragment.
        questionFragment.setHost(mQuestionFragmentListener());

        //知识点图谱
        knowledgeMapFragment = new KnowledgeMapFragment();

        mList.add(questionFragment);
        mList.add(knowledgeMapFragment);
    }

    private WrongQuestionListFragment.Listener mQuestionFragmentListener() {
        return new WrongQuestionListFragment.Listener() {
            @Override
            public void onExportingPdfStatusChange(boolean isExport) {
                mCancelTv.setVisibility(isExport ? View.VISIBLE : View.GONE);
                mExportIv.setVisibility(isExport ? View.GONE : View.VISIBLE);
                chooseIv.setVisibility(isExport ? View.GONE : View.VISIBLE);
            }
        };
    }

    private void loadQuestionHistoryData() {
        // Fetches only when no successful load has happened since the last stop.
        if (needRefreshQuestionHistory()) {
            mPresenter.topicStructure();
        }
    }

    @Override
    public void showProDialog() {
        // The dialog is created lazily once and reused; isShowing prevents a second show on top of
        // itself.
        if (proDialog == null) {
            proDialog = new ProDialog(this);
        }
        if (!proDialog.isShowing()) {
            proDialog.show();
        }
    }

    @Override
    public void closeProDialog() {
        if (proDialog != null) {
            proDialog.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        // Null or empty messages are dropped instead of showing a blank toast.
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showShort(msg);
        }
    }

    @Override
    public void onClick(final View v) {
        // Repeated taps within the ClickUtil window are ignored for every view routed here.
        if (ClickUtil.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_question) {
            hideBookListView();
            // Tapping the list tab applies any pending filter to both pages before switching.
            refreshFragments(true, true);
            contentVp.setCurrentItem(0);
        } else if (id == R.id.tv_knowledgemap) {
            onKnowledgeMapClick();
        } else if (id == R.id.iv_export) {
            onExportClick();
        } else if (id == R.id.iv_choose) {
            onChooseClick();
        } else if (id == R.id.questions_show_all) {
            hideBookListView();
            chooseIv.setImageResource(R.mipmap.xizhi_wrongquestion_icon_choose_normal);
            showAll();
        } else if (id == R.id.checkbox_layout) {
            checkboxQuestionsShowRight.setChecked(!checkboxQuestionsShowRight.isChecked());
        } else if (id == R.id.bottom_gray) {
            // Tapping the dim area below the panel closes it and applies the filter, like tapping
            // the filter icon again.
            hideBookListView();
            refreshFragments(true, true);
        }
    }

    private void onKnowledgeMapClick() {
        AnalysisUtil.INSTANCE.onEvent("ClassificationMapView");
        // While the filter panel is open, the first tap only closes it and applies the filter; a
        // second tap is needed to switch pages.
        if (chooseLayout.getVisibility() == View.VISIBLE) {
            hideBookListView();
            refreshFragments(true, true);
        } else {
            contentVp.setCurrentItem(1);
        }
    }

    private void onExportClick() {
        AnalysisUtil.INSTANCE.onEvent("ClickWrongQuestionExport");
        // Same pattern as the map tab: an open panel is closed and applied instead of entering
        // export mode.
        if (chooseLayout.getVisibility() == View.VISIBLE) {
            hideBookListView();
            refreshFragments(true, true);
        } else {
            enterExportMode(true);
        }
    }

    /**
     * Check mode in the list fragment selects questions for export; the tabs are hidden so pages
     * cannot be switched meanwhile.
     */
    public void enterExportMode(boolean isCheckMode) {
        questionFragment.switchCheckMode(isCheckMode);
        mExportWQTitleTv.setVisibility(isCheckMode ? View.VISIBLE : View.GONE);
        mExportIv.setVisibility(isCheckMode ? View.GONE : View.VISIBLE);
        mTabs.setVisibility(isCheckMode ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onChooseClick() {
        AnalysisUtil.INSTANCE.onEvent("ClickFilter");
        if (chooseLayout.getVisibility() == View.VISIBLE) {
            hideBookListView();
            refreshFragments(true, true);
        } else {
            // Opening the panel also requests history if it is stale, so updateBookListView can
            // fill the list.
            showBookListView();
            loadQuestionHistoryData();
        }
    }

    private void updateSwitchTv(View view){
        Object tag = view.getTag();
        if(tag != null) {
            // The Integer tag is unboxed here; a view with a non-Integer tag would throw
            // ClassCastException.
            switch ((int) tag) {
                case 0:
                    knowledgeMapTv.setBackgroundDrawable(null);
                    knowledgeMapTv.setTextColor(getResources().getColor(R.color.xizhi_1B1B4E));
                    questionTv.setBackgroundResource(R.drawable.xizhi_wrongquestion_bg_s_1b1b4e_c_8_l);
                    questionTv.setTextColor(getResources().getColor(R.color.xizhi_FFFFFF));
                    break;
                case 1:
                    questionTv.setBackgroundDrawable(null);
                    questionTv.setTextColor(getResources().getColor(R.color.xizhi_1B1B4E));
                    knowledgeMapTv.setBackgroundResource(R.drawable.xizhi_wrongquestion_bg_s_1b1b4e_c_8_r);
                    knowledgeMapTv.setTextColor(getResources().getColor(R.color.xizhi_FFFFFF));
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In export check mode the back key asks for confirmation instead of leaving the screen.
        if (!onBackClick()) {
            super.onBackPressed();
        }
    }

    private boolean onBackClick() {
        if (questionFragment.isCheckMode()) {
            showCancelExportPdfDialog();
            return true;
        }
        return false;
    }

    private void showCancelExportPdfDialog() {
        // The left button has no action and just closes; only the right button leaves export mode.
        new TitleOptionDialog(this)
                .setTitleTv(R.string.xizhi_wrong_question_confirm_give_up_export)
                .setLeftButton(R.string.xizhi_wrong_question_cancel, null)
                .setRightButton(R.string.xizhi_wrong_question_confirm, new Runnable() {
                    @Override
                    public void run() {
                        enterExportMode(false);
                    }
                })
                .highlightRight()
                .show()
        ;
    }

    @Override
    public void updateBookListView(ArrayList<WQBookNodeData> bookList, HashMap<String, ArrayList<WQBookNodeData>> idBookChapters, HashMap<String, ArrayList<WQBookNodeData>> idChapterSections, HashMap<String, WQStatisticNodeData> statisticData){
        // A fresh adapter is built on every update, so nothing from the previous adapter is
        // carried over; the checked state is read from the checkbox, which may be ticked first.
        bookListAdapter = new WrongQuestionBookListAdapter();
        bookListAdapter.setData(bookList,idBookChapters,idChapterSections,statisticData);
        // Applying the checkbox state keeps the new adapter consistent with a toggle made before
        // the data arrived.
        bookListAdapter.setCheck(checkboxQuestionsShowRight.isChecked());
        bookListAdapter.setOnIDSelectedListener(this);
        chooseRv.setAdapter(bookListAdapter);
        bookListAdapter.notifyDataSetChanged();
    }

    @Override
    public void showBookListView(){
        chooseLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBookListView(){
        chooseLayout.setVisibility(View.GONE);
    }

    @Override
    public void updateQuestionFragment() {
        //参数更新后才刷新
        if (needRefreshCondition()) questionFragment.updateParams();
    }

    @Override
    public void updateKnowledgeMapFragment() {
        // First argument says whether the filter changed, second whether history must be reloaded;
        // the first call always passes true for the second.
        knowledgeMapFragment.reLoadKnowledgeMap(needRefreshCondition(),
                needRefreshQuestionHistory() || !initKnowledgeMap);
        initKnowledgeMap = true;
    }

    @Override
    public boolean needRefreshCondition() {
        // Equality is by toString, so two queries count as equal exactly when their string forms
        // match.
        WrongQuestionQueryData tmp = getTempQueryData();
        WrongQuestionQueryData old = mPresenter.getQueryData();
        if (old == null) {
            // With no committed query yet, an empty one is stored, so the first comparison is
            // against default values.
            old = new WrongQuestionQueryData();
            mPresenter.setQueryData(old);
        }
        return !old.toString().equals(tmp.toString());
    }

    @Override
    public boolean needRefreshQuestionHistory() {
        //没加载成功、加载时页面stop也需要刷新
        return activityStopped || !loadHistorySuccess;
    }

    @Override
    public void updateQueryData(WrongQuestionQueryData mQueryData, WrongQuestionQueryData mTmpQueryData) {
        // Only book, chapter, section and show_revised are committed; pattern_id and subsection_id
        // stay only in the temporary query.
        mQueryData.setBook_id(mTmpQueryData.getBook_id());
        mQueryData.setChapter_id(mTmpQueryData.getChapter_id());
        mQueryData.setSection_id(mTmpQueryData.getSection_id());
        mQueryData.setShow_revised(mTmpQueryData.getShow_revised());
    }

    @Override
    public void notifyLoadBookListSuccess(boolean success) {
        this.loadHistorySuccess = success;
    }

    @Override
    public void checkToKnowledgeMapFragment() {
        // Runs the map refresh only for a fetch started by swiping to page 0, then clears the flag
        // so later loads do not repeat it.
        if (requestHistoryForKnowledgeMap) {
            requestHistoryForKnowledgeMap = false;
            refreshFragments(false, true);
        }
    }

    @Override
    public void requestTopicStructure() {
        mPresenter.topicStructure();
    }

    public void changeEdition(int gradPosition, int editionPosition) {
        this.gradePosition = gradPosition;
        this.editionPosition = editionPosition;
        // Positions are saved before the presenter call so the picker reopens on this selection;
        // e.g. choosing (2,1) preselects (2,1) next time.
        mPresenter.changeEdition(gradPosition, editionPosition);
    }

    @Override
    public void setEditionId(final String id) {
        mPresenter.topicStructure(id);
    }

    @Override
    public void setWrongQuestionJson(String wrongQuestionJson) {
        knowledgeMapFragment.refresh(LocalDataManager.getTeachingMaterial(), wrongQuestionJson);
    }

    @Override
    public void subjectEdition(final List<String> grade, final List<List<String>> edition) {
        optionsPickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Label is grade and edition joined with a middle dot, e.g. grade.get(2) + "·" +
                // edition.get(2).get(1) for a pick of (2,1).
                mCurrentVersionTextView.setText(grade.get(options1) + "·" + edition.get(options1).get(option2));
                changeEdition(options1, option2);
            }
        }).setTitleText("教材选择")
                .setSelectOptions(gradePosition,editionPosition)
                .setTitleColor(getResources().getColor(R.color.xizhi_3B4664))
                .setTextColorCenter(getResources().getColor(R.color.xizhi_1B1B4E))
                .setSubmitColor(getResources().getColor(R.color.xizhi_57CAC6))
                .setOutSideColor(0x7f000000)
                .build();
        optionsPickerView.setPicker(grade,edition);
        optionsPickerView.show();

    }

    @Override
    public void setSubjectEditionName(String name) {
        mCurrentVersionTextView.setText(name);
        // A new edition reloads the map; the switch icon becomes visible only after a name has
        // been set.
        updateKnowledgeMapFragment();
        switchImg.setVisibility(View.VISIBLE);
        // The edition listener is optional and only notified when one has been registered.
        if (listener != null) {
            listener.change();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        WrongQuestionQueryData queryData = mPresenter.getTempQueryData();
        if (queryData == null) {
            queryData = new WrongQuestionQueryData();
            mPresenter.setTempQueryData(queryData);
        }
        // The toggle only edits the temporary query and the panel's rows; the fragments see it
        // when the panel is closed and refreshFragments runs.
        if (bookListAdapter != null) bookListAdapter.setCheck(isChecked);
        if(isChecked){
            queryData.setShow_revised(1);
        }else{
            queryData.setShow_revised(0);
        }
        if (bookListAdapter != null) bookListAdapter.notifyDataSetChanged();
    }


    @Override
    public void onIDSelected(String book_id,String chapter_id,String section_id) {
        WrongQuestionQueryData queryData = getTempQueryData();
        queryData.setBook_id(book_id);
        queryData.setChapter_id(chapter_id);
        queryData.setSection_id(section_id);
        // Picking a book node clears pattern and subsection so an earlier switch event no longer
        // narrows the list.
        queryData.setPattern_id(null);
        queryData.setSubsection_id(null);
        // The filter icon lights up only when the new selection differs from the committed query;
        // "show all" resets it.
        if (needRefreshCondition()) {
            chooseIv.setImageResource(R.mipmap.xizhi_wrongquestion_icon_choose_light);
        }
        hideBookListView();
        refreshFragments(true, true);
    }

    private void refreshFragments(boolean refreshQuestionFragment, boolean refreshKnowledgeMapFragment) {
        WrongQuestionQueryData queryData = getTempQueryData();
        // Both fragments read the same temporary query object, so later edits to it affect
        // whichever fragment kept a reference.
        transferQueryDataParams(queryData, refreshQuestionFragment, refreshKnowledgeMapFragment);
    }

    private WrongQuestionQueryData getTempQueryData() {
        // Lazily creates and stores the temporary query, so callers never get null and all edits
        // land on one shared object.
        WrongQuestionQueryData queryData = mPresenter.getTempQueryData();
        if (queryData == null) {
            queryData = new WrongQuestionQueryData();
            mPresenter.setTempQueryData(queryData);
        }
        return queryData;
    }

    /**
     * 显示知识点时知识点信息传到fragment
     */
    private void transferQueryDataParams(WrongQuestionQueryData query,boolean refreshQuestionFragment, boolean refreshKnowledgeMapFragment) {
        // A single Bundle is shared by both fragments when both are refreshed in one call.
        Bundle bundle = new Bundle();
        bundle.putParcelable("book_list_query",query);
        // History JSON and the stored teaching material travel with the query so each fragment can
        // rebuild without its own request.
        bundle.putString("score_top_question_history_json_str", mPresenter.getScoreTopQueHistoryJSONStr());
        bundle.putString("topic_structure", LocalDataManager.getTeachingMaterial());
        if(refreshQuestionFragment){
            questionFragment.setArguments(bundle);
            updateQuestionFragment();
        }
        if(refreshKnowledgeMapFragment){
            knowledgeMapFragment.setArguments(bundle);
            updateKnowledgeMapFragment();
        }

        // Committing after the fragment updates matters: done first, needRefreshCondition would
        // report no change and the list would not reload.
        if (needRefreshCondition()) updateQueryData(mPresenter.getQueryData(), mPresenter.getTempQueryData());
    }

    @Override
    public void showAll() {
        // Clears every location filter but keeps show_revised, so the checkbox choice survives
        // "show all".
        WrongQuestionQueryData queryData = getTempQueryData();
        queryData.setBook_id(null);
        queryData.setChapter_id(null);
        queryData.setSection_id(null);
        queryData.setSubsection_id(null);
        queryData.setPattern_id(null);
        refreshFragments(true, true);
    }

    private void loadData() {
        loadQuestionHistoryData();
    }
    /**
     * Lets an outside owner react after the presenter reports a new subject edition name.
     */
    public interface OnEditionChangeListener {
        void change();
    }
    private  OnEditionChangeListener listener;
    public void setEditionChangeListener(OnEditionChangeListener listener) {
        this.listener = listener;
    }
}
