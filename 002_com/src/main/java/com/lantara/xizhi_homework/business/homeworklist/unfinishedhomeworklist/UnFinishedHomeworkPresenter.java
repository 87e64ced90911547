/*
 * Loads in-progress homework (DOING status) one page at a time through HomeworkModel and drives an
 * IUnFinishedHomeworkView with each result. The fragment calls getHomeworkList on refresh with
 * page 1 and on load-more with later pages. A BaseSubscriber toasts errors and the
 * expired-membership code, and passes pages to showData, which clears on page 1, appends, and
 * stops paging on the last page. The view is held weakly.
 */
package com.lantara.xizhi_homework.business.homeworklist.unfinishedhomeworklist;

import android.content.Context;
import android.os.Handler;

import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_common.dto.v2studyresponsedata.UserHomeworkData;
import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.data.dto.UserHomeworkPageData;
import com.lantara.xizhi_homework.data.model.HomeworkModel;
import com.lantara.xizhi_homework.enums.HomeworkStatusEnum;
import com.lantara.xizhi_homework.utils.NetworkUtil;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.List;

public class UnFinishedHomeworkPresenter extends BasePresenter<IUnFinishedHomeworkView> {

    private final HomeworkModel homeworkModel;
    /**
     * Held weakly so that an in-flight request does not keep the fragment alive.
     */
    private final WeakReference<IUnFinishedHomeworkView<UnFinishedHomeworkPresenter>> viewRef;

    private Handler handler = new Handler();

    public UnFinishedHomeworkPresenter(HomeworkModel homeworkModel, IUnFinishedHomeworkView<UnFinishedHomeworkPresenter> unFinishedHomeworkFragment) {
        this.homeworkModel = homeworkModel;
        this.viewRef = new WeakReference<>(unFinishedHomeworkFragment);
        // Completes the two-way link by handing this presenter to the view.
        unFinishedHomeworkFragment.setPresenter(this);
    }

    /**
     * @param page 数据请求的页码
     */
    public void getHomeworkList(Context context, Integer page) {
        if (NetworkUtil.isNetworkConnected(context)) {
            // Only the first page opens the loading dialog; later pages rely on the list's more
            // footer.
            if (page == 1) {
                viewRef.get().showLoading();
            }
            BaseSubscriber subscriber = new BaseSubscriber<ResultData<UserHomeworkPageData>>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    super.onSubscribe(disposable);
                    // Each request's disposable is added to the inherited mSubscription
                    // collection.
                    mSubscription.add(disposable);
                }

                @Override
                protected void onError(ErrorData errorData) {
                    if (viewRef.get() != null) {
                        viewRef.get().showToast(errorData.getMsg());
                        // Hides the dialog, because for failed requests no showData call follows
                        // to close it.
                        viewRef.get().hideLoading();
                    }
                }

                @Override
                public void onNext(ResultData<UserHomeworkPageData> data) {

                    if (viewRef.get() == null) {
                        return;
                    }

                    // 4000: membership expired
                    if(data.getCode() == 4000) {
                        viewRef.get().showToast("会员过期");
                        return;
                    }

                    // The view's addData or showNoData also hides the loading dialog, because this
                    // subscriber has no onComplete override.
                    showData(data.getData().getUser_homework_list(), page, data.getData().getPage_num());


                }
            };
            // Requests homework whose status is DOING for the given page.
            homeworkModel.getHomeworkList(subscriber, page, HomeworkStatusEnum.DOING.getStatus());

        } else {
            viewRef.get().showToast(context.getResources().getString(R.string.net_work_error));

        }
    }

    private void showData(List<UserHomeworkData> list, int page, int pageNum) {
        IUnFinishedHomeworkView<UnFinishedHomeworkPresenter> view = viewRef.get();
        // An empty first page shows the empty state without clearing or adding rows.
        if (page == 1 && list.isEmpty()) {
            view.showNoData();
            return;
        }
        if (page == 1) {
            view.clearAdapter();
        }
        view.addData(list);
        // For example, page 2 with page_num 2 appends its rows and then disables load-more.
        if (page == pageNum) {
            view.setNoMoreData();
        }
    }
}
