/*
 * Shows unfinished homework in a pull-to-refresh EasyRecyclerView with load-more paging, acting as
 * the view for UnFinishedHomeworkPresenter. onCreate builds the adapter and the presenter, and
 * initView wires up the list and its more, no-more and error footers. Every resume and every pull
 * calls onRefresh, which resets page to 1 and requests data. Showing the more footer advances page
 * and fetches the next page. The presenter then calls back clearAdapter, addData, showNoData and
 * setNoMoreData, which keep the adapter and mUserHomeworkDataList in step.
 */
package com.lantara.xizhi_homework.business.homeworklist.unfinishedhomeworklist;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.base.XiZhiHWBaseFragment;
import com.lantara.xizhi_homework.data.Injection;
import com.lantara.xizhi_homework.utils.ToastUtil;
import com.lantara.xizhi_homework.xizhiview.XiZhiHWMyLoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;

public class UnFinishedHomeworkFragment extends XiZhiHWBaseFragment
        implements
        SwipeRefreshLayout.OnRefreshListener,
        IUnFinishedHomeworkView<UnFinishedHomeworkPresenter>{

    private EasyRecyclerView recyclerView;
    private UnFinishedHomeworkRVAdapter unFinishedHomeworkRVAdapter;
    private UnFinishedHomeworkPresenter presenter;
    private XiZhiHWMyLoadingDialog xiZhiHWMyLoadingDialog;
    /**
     * This is the page most recently requested. onRefresh sets it back to 1, and the load-more
     * footer increments it before each further request.
     */
    private Integer page = 1;

    /**
     * Mirrors the adapter's rows: it is cleared together with the adapter and appended with the
     * same lists.
     */
    private List<UserHomeworkData> mUserHomeworkDataList = new ArrayList<>();

    // 用于计时器
    private Timer doProblemTimer;

    /**
     * Set to true in both onPause and onStop.
     */
    private boolean stopTimer = false;

    private Handler timeHandler = new Handler();

    //启动计时器
    private void startTimer() {
        // Runs once per onRefresh, that is, after every resume or pull to refresh.
        initTimer();

    }

    public UnFinishedHomeworkFragment() {}

    public static UnFinishedHomeworkFragment newInstance() {
        return new UnFinishedHomeworkFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter and presenter are created here, before onResume sends the first request. The
        // presenter's constructor calls setPresenter on this fragment, which assigns the same
        // presenter again.
        unFinishedHomeworkRVAdapter = new UnFinishedHomeworkRVAdapter(getActivity());
        presenter = new UnFinishedHomeworkPresenter(Injection.provideHomeworkRepository(), this);
    }

    //停止计时器
    @Override
    public void onPause() {
        super.onPause();
        stopTimer = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTimer = true;
    }

    @Override
    public View bindLayout(LayoutInflater inflater) {
        mRootView = inflater.inflate(R.layout.xizhi_hw_fragment_un_finished_homeworks, null);
        return mRootView;
    }

    @Override
    public void initView() {
        // requireNonNull throws if the fragment has no activity; the dialog message comes from a
        // string resource.
        xiZhiHWMyLoadingDialog = new XiZhiHWMyLoadingDialog(getActivity(), Objects.requireNonNull(getActivity()).getResources().getString(R.string.laoding_homework));
        recyclerView = mRootView.findViewById(R.id.rv_unfinished_homework);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(unFinishedHomeworkRVAdapter);
        // With no item animator, clearing and re-adding rows on refresh is not animated.
        recyclerView.setItemAnimator(null);
        // A pull gesture calls this fragment's onRefresh.
        recyclerView.setRefreshListener(this);
        unFinishedHomeworkRVAdapter.setMore(R.layout.xizhi_hw_view_more, new RecyclerArrayAdapter.OnMoreListener() {
            @Override
            public void onMoreShow() {
                // The page is advanced before the request; for example, once page 1 is shown, the
                // footer appearing requests page 2.
                page++;
                presenter.getHomeworkList(getActivity(), page);
            }

            @Override
            public void onMoreClick() {

            }
        });
        // This layout replaces the more footer after setNoMoreData calls stopMore.
        unFinishedHomeworkRVAdapter.setNoMore(R.layout.xizhi_hw_view_no_more);
        unFinishedHomeworkRVAdapter.setOnItemClickListener(position -> onItemClick(position));


        unFinishedHomeworkRVAdapter.setError(R.layout.xizhi_hw_view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {

            }

            @Override
            public void onErrorClick() {
                // Tapping the error footer brings back the more footer, so onMoreShow fires again
                // and a further page is requested.
                unFinishedHomeworkRVAdapter.resumeMore();
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("UnFinished", "onResume");
        // Every return to the foreground reloads the list from page 1.
        onRefresh();
    }



    @Override
    public void onRefresh() {
        Log.d("UnFinished", "onRefresh");
        page = 1;
        presenter.getHomeworkList(getActivity(), page);
        startTimer();
    }

    @Override
    public void setPresenter(UnFinishedHomeworkPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.shortToast(getActivity(), msg);
    }

    @Override
    public void showLoading() {
        xiZhiHWMyLoadingDialog.show();
    }

    @Override
    public void hideLoading() {
        xiZhiHWMyLoadingDialog.dismiss();
    }

    @Override
    public void showNoData() {
        recyclerView.showEmpty();
        // The presenter skips addData for an empty first page, so the dialog has to be hidden here
        // instead.
        hideLoading();
    }

    @Override
    public void clearAdapter() {
        //清除所有数据
        unFinishedHomeworkRVAdapter.clear();
        // Cleared together with the adapter so that the mirror list does not keep rows from before
        // the refresh.
        mUserHomeworkDataList.clear();
    }

    @Override
    public void setNoMoreData() {
        // Switches the footer to the no-more layout, after which onMoreShow stops requesting
        // pages.
        unFinishedHomeworkRVAdapter.stopMore();
    }

    @Override
    public void addData(List<UserHomeworkData> userHomeworkDataList) {
        // Closes the dialog that the presenter opened for page 1.
        hideLoading();
        mUserHomeworkDataList.addAll(userHomeworkDataList);
        unFinishedHomeworkRVAdapter.addAll(userHomeworkDataList);
    }

    /**
     * 初始化计时器
     */
    private void initTimer(){

    }

    private void onItemClick(int position) {


    }
}
