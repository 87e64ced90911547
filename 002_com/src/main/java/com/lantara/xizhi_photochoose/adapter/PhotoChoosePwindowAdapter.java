/*
 * Feeds a list of folder entries into a RecyclerView, one row per folder, using the popup item
 * layout for each row. Each row is bound by a PhotoChoosePwindowHolder, which receives its folder
 * bean together with the single directory path held by the adapter.
 */
package com.lantara.xizhi_photochoose.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lantara.xizhi_common.bean.FolderBean;
import com.lantara.xizhi_photochoose.R;
import com.lantara.xizhi_photochoose.viewholder.PhotoChoosePwindowHolder;

import java.util.ArrayList;

public class PhotoChoosePwindowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ArrayList<FolderBean> mDatas;
    private LayoutInflater inflater;
    private String dirPath;

    public PhotoChoosePwindowAdapter(Context context, ArrayList<FolderBean> mDatas, String dirPath) {
        this.inflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.dirPath = dirPath;
    }

    /**
     * Keeps the caller's list reference rather than a copy, replaces the path, and redraws every
     * row.
     */
    public void reflashData(ArrayList<FolderBean> mDatas, String dirPath){
        this.mDatas = mDatas;
        this.dirPath = dirPath;
        notifyDataSetChanged();
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoChoosePwindowHolder(inflater.inflate(R.layout.activity_photo_choose_popuwindow_item, parent, false));
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((PhotoChoosePwindowHolder) viewHolder).onBind(mDatas.get(position), dirPath);
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, both from the constructor and from reflashData, or this call
        // throws.
        return mDatas.size();
    }
}
