/*
 * Defines the contract for the wrong-question screen. Callers use it to show or hide the book
 * list, and to pass a new filter query along with the previous one. They also hand over the book,
 * chapter and section lists with their statistics, and the subject and edition choices. Other
 * calls trigger refreshes of the knowledge map and question fragments or switch to the knowledge
 * map. Two boolean methods let the view say whether the question history or the conditions still
 * need refreshing.
 */
package com.lorvora.xizhi_wrongquestion.business.wrongquestion;

import com.lorvora.xizhi_wrongquestion.common.base.IBaseView;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WQBookNodeData;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WQStatisticNodeData;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WrongQuestionQueryData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implementations must also supply the IBaseView calls; KnowledgeMapFragment shows that these
 * include showProDialog, closeProDialog and showToast.
 */
public interface IWrongQuestionView extends IBaseView {
    /**
     * 显示书单view
     */
    void showBookListView();

    /**
     * 隐藏书单view
     */
    void hideBookListView();

    /**
     * 更新筛选条件
     */
    void updateQueryData(WrongQuestionQueryData query, WrongQuestionQueryData lastQuery);

    /**
     * 更新JsonStr
     */
    void setWrongQuestionJson(String wrongQuestionJson);

    /**
     * 更新书单
     */
    void updateBookListView(ArrayList<WQBookNodeData> bookList,
                            HashMap<String, ArrayList<WQBookNodeData>> idBookChapters,
                            HashMap<String, ArrayList<WQBookNodeData>> idChapterSections,
                            HashMap<String, WQStatisticNodeData> statisticList);

    /**
     * 更新书单没数据的时候
     */
    void notifyLoadBookListSuccess(boolean result);

    /**
     * 请求matrix
     */
    void requestTopicStructure();

    /**
     * 更新知识图谱数据
     */
    void updateKnowledgeMapFragment();
    /**
     * 更新错题本数据
     */
    void updateQuestionFragment();

    /**
     * 去知识图谱页
     */
    void checkToKnowledgeMapFragment();

    /**
     * 请求过代表不需要再请求
     */
    boolean needRefreshQuestionHistory();

    /**
     * 点击选择按钮
     */
    void onChooseClick();

    /**
     * 刷新筛选条件
     */
    boolean needRefreshCondition();

    /**
     * subjectEditionName
     */
    void subjectEdition(List<String> subjectList,List<List<String>> editionList);

    /**
     * setSubjectEditionName
     */
    void setSubjectEditionName(String subjectEditionName);

    /**
     * setEditionId
     */
    void setEditionId(String editionId);

    /**
     * showAll: drop the book, chapter and section filter
     */
    void showAll();
}
