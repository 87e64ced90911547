package com.lorvora.xizhi_wrongquestion.business.knowledgemap;

import com.lorvora.xizhi_wrongquestion.common.base.IBaseView;

/**
 * 知识图谱view
 */
public interface IKnowledgeMapView extends IBaseView {

    /**
     * 刷新web页面
     */
    void initWebViewData(String allJsonStr, String wrongQJsonStr);

    /**
     * 刷新web页面
     */
    void reLoadWebView(String jsonStr, int showRevised);

    /**
     * 数据更新后重新刷新知识图谱
     *
     * @param refreshWebView 是否刷新颜色
     * @param reloadData 是否刷新知识图谱绿色网格数据
     */
    void reLoadKnowledgeMap(boolean refreshWebView, boolean reloadData);
}
