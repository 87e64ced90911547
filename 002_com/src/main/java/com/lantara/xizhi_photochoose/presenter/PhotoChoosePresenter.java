/*
 * Scans external storage for photo folders through PhotoChooseModel and pushes the results to the
 * view held in mViewRef. initData shows a progress bar and starts the scan. The completion
 * callback stores the folder list and folder data, then posts message 100 to a Handler so the
 * progress bar and grid are updated on that handler's thread. reflashFolderData switches the
 * current folder and rebuilds the grid directly, while updateSelectedSet toggles paths in the
 * selection list. init must run before initData so the model exists, and destory clears pending
 * messages when the view goes away.
 */
package com.lantara.xizhi_photochoose.presenter;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lantara.xizhi_common.base.BasePresenter;
import com.lantara.xizhi_common.bean.FolderBean;
import com.lantara.xizhi_common.bean.FolderData;
import com.lantara.xizhi_photochoose.model.PhotoChooseModel;
import com.lantara.xizhi_photochoose.view.IPhotoChooseView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class PhotoChoosePresenter<V extends IPhotoChooseView> extends BasePresenter<V> {

    private FolderData folderData = new FolderData();
    private ArrayList<FolderBean> folderBeans;
    /**
     * Entries keep the order in which paths were selected; the same list instance is handed to the
     * view on every adapter rebuild.
     */
    private ArrayList<String> selectedSet = new ArrayList<>();

    /**
     * Static handler holding the presenter only weakly; it binds to the Looper of the thread that
     * constructs the presenter.
     */
    private MyHandler myHandler = new MyHandler(this);

    private PhotoChooseModel photoChooseModel;

    public FolderData getFolderData() {
        return folderData;
    }

    public ArrayList<FolderBean> getFolderBeans() {
        return folderBeans;
    }

    public ArrayList<String> getSelectedSet() {
        return selectedSet;
    }

    @Override
    protected void init() {
        photoChooseModel = new PhotoChooseModel();
    }

    public void destory() {
        if (myHandler != null) {
            // A null token removes every queued callback and message, dropping an already-queued
            // scan result.
            myHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * 检查SD卡扫描相册图片，更新UI
     */
    public void initData(Context context) {
        if (mViewRef.get() != null) {
            // Without mounted external storage, only a toast is shown and the scan is skipped.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mViewRef.get().showToast("当前SD卡不可用！");
                return;
            } else {
                setProgressBarVisibility(View.VISIBLE);
                // The callback only stores results and defers all UI work to myHandler.
                photoChooseModel.scanPhoto(context, folderData, new PhotoChooseModel.OnScanPhotoCompleteListener() {
                    @Override
                    public void onScanPhotoComplete(ArrayList<FolderBean> folderBeans, FolderData folderData) {
                        PhotoChoosePresenter.this.folderData = folderData;
                        PhotoChoosePresenter.this.folderBeans = folderBeans;
                        myHandler.sendEmptyMessage(100);
                    }
                });
            }
        }
    }

    private void setProgressBarVisibility(int visibility) {
        if (mViewRef.get() != null) {
            mViewRef.get().setProgressBarVisibility(visibility);
        }
    }

    /**
     * 设置图库页面Adapter
     */
    private void setPhotoChooseAdapter() {
        if (mViewRef.get() != null) {
            // File.list returns null for a missing or unreadable directory, so the view is left
            // unchanged; the handler has already hidden the progress bar by then.
            if (folderData == null || folderData.getCurrentDir() == null || folderData.getCurrentDir().list() == null) {
                return;
            }
            mViewRef.get().setPhotoChooseAdapter(Arrays.asList(folderData.getCurrentDir().list()), folderData.getCurrentDir().getAbsolutePath(), selectedSet);
            mViewRef.get().setDirNameTvText(folderData.getCurrentDir().getName());
            mViewRef.get().setPhotoNumTvText(folderData.getMaxSize() + "");
        }
    }

    public void reflashFolderData(FolderBean bean) {
        File dir = new File(bean.getDir());
        folderData.setCurrentDir(dir);
        // Counts every name that list returns, subfolders included; for example, 12 images and one
        // subfolder give 13.
        folderData.setMaxSize(dir.list().length);
        setPhotoChooseAdapter();
    }


    public void updateSelectedSet(String pathName) {
        // Toggles the path: if it is present, it is removed, otherwise it is appended. Because of
        // the contains check a path never appears twice, so two clicks on the same path leave the
        // list as it was.
        if (selectedSet.contains(pathName)) {
            selectedSet.remove(pathName);
        } else {
            selectedSet.add(pathName);
        }
    }

    static class MyHandler extends Handler {
        WeakReference<PhotoChoosePresenter> mPhotoChoosePresenter;

        MyHandler(PhotoChoosePresenter presenter) {
            mPhotoChoosePresenter = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only message 100, sent after a scan completes, is handled; nothing happens if the
            // presenter has already been collected.
            if (msg.what == 100) {
                PhotoChoosePresenter presenter = mPhotoChoosePresenter.get();
                if (presenter == null) {
                    return;
                }
                presenter.setProgressBarVisibility(View.GONE);
                presenter.setPhotoChooseAdapter();
            }
        }
    }

}
