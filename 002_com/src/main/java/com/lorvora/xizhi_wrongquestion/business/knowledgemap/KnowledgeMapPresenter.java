/*
 * Presenter for the knowledge map view; its init hook only creates a KnowledgeMapModel and stores
 * it, calling it nowhere.
 */
package com.lorvora.xizhi_wrongquestion.business.knowledgemap;

import com.lantara.xizhi_common.base.BasePresenter;

/**
 * 知识图谱
 */
public class KnowledgeMapPresenter<V extends IKnowledgeMapView> extends BasePresenter<V> {

    private KnowledgeMapModel knowledgeMapModel;

    public KnowledgeMapPresenter() {

    }

    @Override
    protected void init() {
        knowledgeMapModel = new KnowledgeMapModel();
    }
}
