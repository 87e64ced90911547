/*
 * Full-screen popup that shows one knowledge point, with a rich-text title and a detail view both
 * filled from a CQTTopicBean. generateCustomView inflates the layout, keeps it in itemView and
 * wires the close icon to hide the popup. showKnowledgePointDialog rebinds the data on every call
 * and only opens the window when it is not already showing, so it can also refresh a popup that is
 * already open.
 */
package com.lantara.xizhi_course.view.popupwindows;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantara.xizhi_course.R;
import com.lantara.xizhi_course.business.questionreview.view.KnowledgeDetailView;
import com.lantara.xizhi_course.common.views.ZPopupWindow;
import com.lantara.xizhi_course.dto.bean.CQTTopicBean;
import com.lantara.xizhi_course.listeners.NoFastClickListener;
import com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview.QFlexibleRichTextView;

/**
 * @des 知识点弹窗
 */
public class KnowledgePointPopupWindow extends ZPopupWindow {

    /**
     * Root of the inflated layout; it stays null until generateCustomView runs, and bindViewsData
     * does nothing before then.
     */
    private View itemView;

    public KnowledgePointPopupWindow(Activity activity) {
        super(activity);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.XiZhiTopPushPopupWindow);
    }

    private void bindViewsData(CQTTopicBean cqtTopicBean) {
        if (itemView == null)
            return;
        QFlexibleRichTextView title = itemView.findViewById(R.id.title_knowledge_point);
        KnowledgeDetailView knowledgeDetailView = (KnowledgeDetailView) itemView.findViewById(R.id.knowledge_detail_view_pop);
        knowledgeDetailView.bindData(cqtTopicBean);
        // The detail view still receives a null bean, but the title keeps its previous text when
        // the bean is null.
        if (cqtTopicBean != null) {
            title.setText(cqtTopicBean.getName());
        }
    }

    @Override
    protected View generateCustomView(Context context) {
        itemView = LayoutInflater.from(context).inflate(R.layout.xizhi_topic_layout_popup_window_knowledge_point, null);
        ImageView cancel = itemView.findViewById(R.id.cancel_knowledge);
        cancel.setOnClickListener(new NoFastClickListener() {
            @Override
            public void onNoFastClick(View view) {
                hideKnowledgePointDialog();
            }
        });
        return itemView;
    }

    /**
     * Binding comes before showing so the content is current when the window appears; a call while
     * the popup is open only replaces the content.
     */
    public void showKnowledgePointDialog(CQTTopicBean cqtTopicBean) {
        bindViewsData(cqtTopicBean);
        if (!isShowing()) {
            showTop();
        }
    }

    public void hideKnowledgePointDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
