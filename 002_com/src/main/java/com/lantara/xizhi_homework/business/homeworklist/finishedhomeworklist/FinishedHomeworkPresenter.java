/*
 * Loads finished homework one page at a time through HomeworkModel and pushes each result into an
 * IFinishedHomeworkView. The view calls getHomeworkList with a page number. The presenter checks
 * connectivity, shows loading for page 1, and subscribes a BaseSubscriber whose callbacks toast
 * errors, hide loading and pass the page to showData. showData replaces the rows on page 1,
 * appends later pages and ends paging on the last page. The view is held weakly, so each callback
 * checks that it still exists before using it.
 */
package com.lantara.xizhi_homework.business.homeworklist.finishedhomeworklist;

import android.content.Context;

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

class FinishedHomeworkPresenter extends BasePresenter<IFinishedHomeworkView> {

    private final HomeworkModel homeworkModel;
    /**
     * Held weakly so that pending requests do not keep the view alive; get() returns null once the
     * view is collected.
     */
    private final WeakReference<IFinishedHomeworkView<FinishedHomeworkPresenter>> view;

    public FinishedHomeworkPresenter(HomeworkModel homeworkModel, IFinishedHomeworkView<FinishedHomeworkPresenter> view) {
        this.homeworkModel = homeworkModel;
        this.view = new WeakReference<>(view);
        // Links the view back to this presenter, so constructing the presenter completes the
        // two-way wiring.
        view.setPresenter(this);
    }

    /**
     * @param page 数据请求的页码
     */
    public void getHomeworkList(Context context, Integer page) {
        if (NetworkUtil.isNetworkConnected(context)) {
            // Only the first page shows the loading dialog. The page argument must not be null,
            // because this comparison unboxes it.
            if (page == 1 && view.get() != null) {
                view.get().showLoading();
            }
            BaseSubscriber subscriber = new BaseSubscriber<ResultData<UserHomeworkPageData>>() {
                @Override
                public void onSubscribe(Disposable disposable) {
                    super.onSubscribe(disposable);
                    // The disposable is kept in the inherited mSubscription collection.
                    mSubscription.add(disposable);
                }

                @Override
                protected void onError(ErrorData errorData) {
                    if (view.get() != null) {
                        view.get().showToast(errorData.getMsg());
                        view.get().hideLoading();
                    }
                }

                @Override
                public void onComplete() {
                    if (view.get() != null) {
                        view.get().hideLoading();
                    }
                }

                @Override
                public void onNext(ResultData<UserHomeworkPageData> data) {

                    if (view.get() == null) {
                        return;
                    }

                    // 4000: membership expired
                    if(data.getCode() == 4000) {
                        view.get().showToast("会员过期");
                        return;
                    }

                    // page is the captured method argument, so each response is paired with the
                    // page that was requested.
                    showData(data.getData().getUser_homework_list(), page, data.getData().getPage_num());
                }
            };
            homeworkModel.getHomeworkList(subscriber, page, HomeworkStatusEnum.FINISHED.getStatus());
        } else if(view.get() != null){
            view.get().showToast(context.getResources().getString(R.string.net_work_error));
        }
    }

    private void showData(List<UserHomeworkData> list, int page, int pageNum) {
        if (view.get() != null) {
            // An empty first page shows the empty state and neither clears nor adds rows.
            if (page == 1 && list.isEmpty()) {
                view.get().showNoData();
                return;
            }
            if (page == 1) {
                view.get().clearAdapter();
            }
            view.get().addData(list);
            // Paging ends when the requested page equals the server's page count; for example,
            // page 3 with page_num 3 appends its rows and then calls setNoMoreData.
            if (page == pageNum) {
                view.get().setNoMoreData();
            }
        }
    }
}
