/*
 * A full-screen popup that shows a title and body from a TitleContentButtonsBean in rich-text
 * views, above a vertical list of buttons, and reports which button was tapped. The constructor
 * inflates the layout and fills every view at once, so the bean must be complete before
 * construction. Each row reads its icon, label and background from three parallel arrays on the
 * bean at the same position, and a tap sends that position to the listener. showBottom anchors the
 * popup to the activity's decor view, and tapping the close area only dismisses it.
 */
package com.lantara.xizhi_homework.xizhiview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantara.xizhi_homework.R;
import com.lantara.xizhi_homework.data.bean.TitleContentButtonsBean;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

/**
 * 标题内容按钮弹框
 */
public class XiZhiHWTitleContentButtonsPopupWindow extends PopupWindow implements View.OnClickListener {

    private Context context;
    private TitleContentButtonsBean titleContentButtonsBean;
    private OnButtonClickListener onButtonClickListener;
    /*UI*/
    private View rootView;//popupWindow的view
    private QFlexibleRichTextView rtvTitle;
    private QFlexibleRichTextView rtvContent;
    private RecyclerView rvButtons;
    private LinearLayout llClose;

    /**
     * The listener receives the zero-based row index of the tapped button.
     */
    public interface OnButtonClickListener {
        void onPopupWindowButtonClick(int item);
    }

    public XiZhiHWTitleContentButtonsPopupWindow(Context context,
                                                 TitleContentButtonsBean titleContentButtonsBean,
                                                 OnButtonClickListener onButtonClickListener) {
        super();
        this.context = context;
        this.titleContentButtonsBean = titleContentButtonsBean;
        this.onButtonClickListener = onButtonClickListener;
        // Both dimensions match the parent, so the popup covers the whole window when shown.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(null);
        rootView = LayoutInflater.from(context).inflate(
                R.layout.xizhi_hw_popupwindow_title_content_buttons, null);
        this.setContentView(rootView);
        initViews();
    }

    /*初始化UI*/
    private void initViews() {
        rtvTitle = rootView.findViewById(R.id.rtv_title);
        rtvTitle.setTextColor("#333333");
        rtvTitle.setTextSize(16);
        rtvTitle.setBold(true);
        // The title is shown wrapped in dashes, for example "- Tips-" for the title Tips.
        rtvTitle.setText("- " + titleContentButtonsBean.getTitle() + "-");

        rtvContent = rootView.findViewById(R.id.rtv_content);
        rtvContent.setTextColor("#333333");
        rtvContent.setTextSize(15);
        rtvContent.setText(titleContentButtonsBean.getContent());

        llClose = rootView.findViewById(R.id.ll_close);
        llClose.setOnClickListener(this);

        rvButtons = rootView.findViewById(R.id.rv_buttons);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rvButtons.setLayoutManager(layoutManager);
        rvButtons.setAdapter(new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.xizhi_hw_item_popupview_btns, parent, false);
                return new ButtonsViewHolder(view, onButtonClickListener);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ButtonsViewHolder holder_ = (ButtonsViewHolder) holder;
                holder_.imgBtnIcon.setImageResource(titleContentButtonsBean.getButtonsIcon()[position]);
                holder_.tvBtnName.setText(titleContentButtonsBean.getButtonsName()[position]);
                // View.setBackground exists from API 16 onward; below that, the row keeps the
                // background from its layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holder_.llButton.setBackground(context.getResources().getDrawable(titleContentButtonsBean.getButtonsBackground()[position]));
                }
            }

            @Override
            public int getItemCount() {
                // The item count comes from the names array, so the icon and background arrays
                // need at least as many entries, or binding throws ArrayIndexOutOfBoundsException.
                return titleContentButtonsBean.getButtonsName().length;
            }
        });
    }

    /*底部显示*/
    public void showBottom() {
        if (context != null) {
            // The cast requires the context to be an Activity; any other context throws
            // ClassCastException here.
            View parent = ((Activity) context).getWindow().getDecorView();
            this.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close area is wired to this listener, so a tap there dismisses the popup
        // without notifying OnButtonClickListener.
        this.dismiss();
    }

    class ButtonsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llButton;
        ImageView imgBtnIcon;
        TextView tvBtnName;

        ButtonsViewHolder(@NonNull View itemView, final OnButtonClickListener onButtonClickListener) {
            super(itemView);
            llButton = itemView.findViewById(R.id.ll_button);
            llButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row's
                    // position is pending an adapter update, and that value is passed on
                    // unchanged.
                    onButtonClickListener.onPopupWindowButtonClick(getAdapterPosition());
                }
            });
            tvBtnName = itemView.findViewById(R.id.tv_btn_name);
            imgBtnIcon = itemView.findViewById(R.id.img_btn_icon);
        }
    }

}
