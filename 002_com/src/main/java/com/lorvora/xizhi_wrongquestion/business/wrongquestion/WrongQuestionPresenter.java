/*
 * Loads the wrong-question book tree for a view and feeds it back to that view through
 * WrongQuestionModel, which holds all of the query and tree state. topicStructure fetches the
 * subject structure and reports the edition name. If the model's flat node list is empty, it then
 * calls the view's requestTopicStructure; otherwise it chains topicQuestionHistory. That history
 * fetch parses per-node statistics, keeps only books, chapters and sections with pending wrong
 * answers, and pushes the resulting lists and maps to the view. The network calls first check that
 * the view exists and, except for changeEdition, that a network connection is present.
 */
package com.lorvora.xizhi_wrongquestion.business.wrongquestion;

import android.content.Context;
import java.util.List;
import android.text.TextUtils;
import android.view.View;

import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_common.base.BasePresenter;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;
import com.lantara.xizhi_homework.utils.NetworkUtil;
import com.lorvora.xizhi_wrongquestion.R;
import com.lorvora.xizhi_wrongquestion.common.beans.EditionBean;
import com.lorvora.xizhi_wrongquestion.common.beans.GradeBean;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WQBookNodeData;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WQStatisticNodeData;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WrongQuestionQueryData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WrongQuestionPresenter<V extends IWrongQuestionView> extends BasePresenter<V> {

    /**
     * Created in init; every accessor and request below delegates to it, so init must run before
     * any of them.
     */
    private WrongQuestionModel wrongQuestionModel;

    @Override
    protected void init() {
        wrongQuestionModel = new WrongQuestionModel(this);
    }

    /**
     * Raw history JSON; filterWQBookBeanList parses this same string out of the model after each
     * history fetch.
     */
    public String getScoreTopQueHistoryJSONStr() {
        return wrongQuestionModel.getScoreTopQueHistoryJSONStr();
    }
    /**
     * The query data and the temp query data are stored in the model and only passed through here.
     */
    public WrongQuestionQueryData getQueryData() {
        return wrongQuestionModel.getQueryData();
    }
    public void setQueryData(WrongQuestionQueryData queryData) {
        wrongQuestionModel.setQueryData(queryData);
    }
    public WrongQuestionQueryData getTempQueryData() {
        return wrongQuestionModel.getTempQueryData();
    }
    public void setTempQueryData(WrongQuestionQueryData tempQueryData) {
        wrongQuestionModel.setTempQueryData(tempQueryData);
    }

    /**
     * On success this rebuilds the filtered tree before updating the view. On failure, or when
     * login is needed, it reports false to notifyLoadBookListSuccess and shows the error message.
     */
    public void topicQuestionHistory() {
        if (mViewRef.get() != null) {
            // The view object is cast to Context, so the view implementation must be a Context or
            // this cast throws.
            if (NetworkUtil.isNetworkConnected((Context) mViewRef.get())) {
                wrongQuestionModel.topicQuestionHistory(new BaseModel.OnModelListener<String>() {
                    @Override
                    public void onStart() {
                        mViewRef.get().showProDialog();
                    }

                    @Override
                    public void onError(ErrorData error_data) {
                        mViewRef.get().notifyLoadBookListSuccess(false);
                        if (error_data != null) {
                            mViewRef.get().showToast(error_data.getMsg());
                        }
                        mViewRef.get().closeProDialog();
                    }

                    @Override
                    public void onLogin(ErrorData error_data) {
                        // onError also reports false, so this path calls
                        // notifyLoadBookListSuccess(false) twice before the toast.
                        mViewRef.get().notifyLoadBookListSuccess(false);
                        onError(error_data);
                    }

                    @Override
                    public void onCompleted() {
                        mViewRef.get().closeProDialog();
                    }

                    @Override
                    public void onNext(String json) {
                        try {
                            // This must run before updateBookListView, because it installs the new
                            // lists and maps that the four model getters return.
                            filterWQBookBeanList();
                            mViewRef.get().updateBookListView(
                                    wrongQuestionModel.getBookListData(),
                                    wrongQuestionModel.getIdBookChaptersHashMap(),
                                    wrongQuestionModel.getIdChapterSectionsHashMap(),
                                    wrongQuestionModel.getStatisticNodeDataHashMap()
                            );
                            mViewRef.get().setWrongQuestionJson(json);
                            mViewRef.get().checkToKnowledgeMapFragment();
                            mViewRef.get().notifyLoadBookListSuccess(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ErrorData error_data = new ErrorData();
                            error_data.setMsg(e.getMessage());
                            onError(error_data);
                        }
                    }
                });
            } else {
                // When offline, only a toast is shown and no model callback runs.
                mViewRef.get().showToast("当前网络不给力！");
            }
        }
    }

    /**
     * Walks the model's flat node list in order, so each chapter attaches to the most recently
     * kept book and each section to the most recently kept chapter. chapterArrayList and
     * sectionArrayList hold those current parents across iterations.
     */
    private void filterWQBookBeanList() throws JSONException {
        ArrayList<WQBookNodeData> wqBookBeanArrayList = wrongQuestionModel.getWqBookBeanArrayList();
        ArrayList<WQBookNodeData> bookListData = new ArrayList<>();
        HashMap<String, ArrayList<WQBookNodeData>> idBookChaptersHashMap = new HashMap<>();
        HashMap<String, ArrayList<WQBookNodeData>> idChapterSectionsHashMap = new HashMap<>();
        HashMap<String, WQStatisticNodeData> statisticNodeDataHashMap = new HashMap<>();

        bookListData.clear();
        idBookChaptersHashMap.clear();
        idChapterSectionsHashMap.clear();
        statisticNodeDataHashMap.clear();
        // The fresh containers are installed before parsing. If the JSON string is empty, the
        // model is left with empty collections; if parsing throws midway, it is left with whatever
        // was added so far.
        wrongQuestionModel.setBookListData(bookListData);
        wrongQuestionModel.setIdBookChaptersHashMap(idBookChaptersHashMap);
        wrongQuestionModel.setIdChapterSectionsHashMap(idChapterSectionsHashMap);
        wrongQuestionModel.setStatisticNodeDataHashMap(statisticNodeDataHashMap);

        String scoreTopQueHistoryJSONStr = wrongQuestionModel.getScoreTopQueHistoryJSONStr();
        if (!TextUtils.isEmpty(scoreTopQueHistoryJSONStr)) {
            // Malformed JSON throws JSONException here, which propagates to the catch in
            // topicQuestionHistory's onNext.
            JSONObject jsonObject = new JSONObject(scoreTopQueHistoryJSONStr);
            JSONObject dataJSONObject = jsonObject.optJSONObject("data");
            JSONObject bookJSONObject = dataJSONObject.optJSONObject("book");
            // The book, chapter and section objects are each keyed by node id and hold that node's
            // counts.
            JSONObject chapterJSONObject = dataJSONObject.optJSONObject("chapter");
            JSONObject sectionJSONObject = dataJSONObject.optJSONObject("section");

            ArrayList<WQBookNodeData> chapterArrayList = null;
            ArrayList<WQBookNodeData> sectionArrayList = null;

            if (wqBookBeanArrayList != null) {
                int size = wqBookBeanArrayList.size();
                // count is the number of kept books; only the first kept book gets its top line
                // hidden.
                long count = 0;
                for (int i=0; i<size; i++) {
                    WQBookNodeData wqBookNodeData = wqBookBeanArrayList.get(i);
                    String type = wqBookNodeData.getType();
                    String id = wqBookNodeData.getId();
                    // Nodes with an empty id or type are skipped. A type other than book, chapter
                    // or section matches no case and is ignored.
                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)) {
                        WQStatisticNodeData statisticNodeData;
                        switch (type) {
                            case "book":
                                // Statistics are stored in the map even when the node is then
                                // dropped, so the map can hold ids that appear in no list.
                                statisticNodeData = putStatNodeHashMap(statisticNodeDataHashMap, bookJSONObject, id);
                                // A node is kept only when error_num minus revised_num is
                                // positive. For example, 5 errors with 3 revised leaves 2 and
                                // keeps the node, while 4 and 4 leaves 0 and drops it.
                                if ((statisticNodeData != null) && (statisticNodeData.getError_num() - statisticNodeData.getRevised_num()) > 0) {
                                    if (count == 0) {
                                        wqBookNodeData.setTopLineVisibility(View.GONE);
                                    } else {
                                        wqBookNodeData.setTopLineVisibility(View.VISIBLE);
                                    }
                                    initBookNodeData(wqBookNodeData);
                                    bookListData.add(wqBookNodeData);
                                    // Each kept book starts a new chapter list. sectionArrayList
                                    // is not reset here, so a section that comes before the next
                                    // kept chapter still joins the previous chapter's list.
                                    chapterArrayList = new ArrayList<>();
                                    idBookChaptersHashMap.put(id, chapterArrayList);
                                    count++;
                                }
                                break;
                            case "chapter":
                                statisticNodeData = putStatNodeHashMap(statisticNodeDataHashMap, chapterJSONObject, id);
                                // A chapter needs some kept book before it in the list; until one
                                // exists, chapterArrayList is null and the chapter is dropped.
                                if ((statisticNodeData != null) && (chapterArrayList != null) && (statisticNodeData.getError_num() - statisticNodeData.getRevised_num()) > 0) {
                                    initBookNodeData(wqBookNodeData);
                                    chapterArrayList.add(wqBookNodeData);
                                    sectionArrayList = new ArrayList<>();
                                    idChapterSectionsHashMap.put(id, sectionArrayList);
                                }
                                break;
                            case "section":
                                statisticNodeData = putStatNodeHashMap(statisticNodeDataHashMap, sectionJSONObject, id);
                                // A section is added only once some chapter has been kept earlier
                                // in the walk.
                                if ((statisticNodeData != null) && (sectionArrayList != null) && (statisticNodeData.getError_num() - statisticNodeData.getRevised_num()) > 0) {
                                    initBookNodeData(wqBookNodeData);
                                    sectionArrayList.add(wqBookNodeData);
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Every kept node gets the same expand icon, dot background and name and total colours,
     * whatever its level.
     */
    private void initBookNodeData(WQBookNodeData wqBookNodeData) {
        if (wqBookNodeData != null) {
            wqBookNodeData.setIconResId(R.mipmap.xizhi_wrongquestion_icon_expand);
            wqBookNodeData.setIconDrawableResId(R.drawable.xizhi_wrongquestion_bg_dot_818599_s_5);
            wqBookNodeData.setNameColResId(R.color.xizhi_3B4664);
            wqBookNodeData.setTotalNumColResId(R.color.xizhi_B3B5C5);
        }
    }

    /**
     * Looks up id in one level's statistics object. A missing level object or id returns null and
     * stores nothing; optInt turns a missing count into 0.
     */
    private WQStatisticNodeData putStatNodeHashMap(HashMap<String, WQStatisticNodeData> statisticNodeDataHashMap, JSONObject jsonObject, String id) {
        if (jsonObject != null) {
            JSONObject j = jsonObject.optJSONObject(id);
            if (j != null) {
                WQStatisticNodeData wqStatisticNodeData = new WQStatisticNodeData();
                wqStatisticNodeData.setQuestion_num(j.optInt("question_num"));
                wqStatisticNodeData.setCorrect_num(j.optInt("correct_num"));
                wqStatisticNodeData.setError_num(j.optInt("error_num"));
                wqStatisticNodeData.setRevised_num(j.optInt("revised_num"));
                statisticNodeDataHashMap.put(id, wqStatisticNodeData);
                return wqStatisticNodeData;
            }
        }
        return null;
    }

    public void topicStructure() {
        // Passes a null edition id to the overload below.
        topicStructure(null);
    }

    /**
     * Asks the model for the edition id at positions pos and subpos and forwards it to the view.
     * There is no connectivity check, and errors and login callbacks are ignored silently.
     */
    public void changeEdition(int pos, int subpos) {
        if (mViewRef.get() != null) {
            wrongQuestionModel.getEditionId(pos, subpos, new BaseModel.OnModelListener<String>() {
                @Override
                public void onStart() {}

                @Override
                public void onError(ErrorData error_data) {}

                @Override
                public void onLogin(ErrorData error_data) {}

                @Override
                public void onCompleted() {}

                @Override
                public void onNext(String edition_id) {
                    mViewRef.get().setEditionId(edition_id);
                }
            });
        }
    }

    public void topicStructure(String edition_id) {
        if (mViewRef.get() != null) {
            if (NetworkUtil.isNetworkConnected((Context) mViewRef.get())) {
                // On success, onNext either calls the view's requestTopicStructure or chains a
                // history fetch, depending on whether the model's node list is empty.
                wrongQuestionModel.topicStructure(edition_id, new BaseModel.OnModelListener<String>() {
                    @Override
                    public void onStart() {
                        mViewRef.get().showProDialog();
                    }

                    @Override
                    public void onError(ErrorData error_data) {
                        if (error_data != null) {
                            mViewRef.get().showToast(error_data.getMsg());
                        }
                        mViewRef.get().closeProDialog();
                    }

                    @Override
                    public void onLogin(ErrorData error_data) {
                        onError(error_data);
                    }

                    // The dialog opened in onStart is not closed here. On the history path,
                    // topicQuestionHistory's own callbacks close it.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(String subject_edition_name) {
                        mViewRef.get().setSubjectEditionName(subject_edition_name);
                        ArrayList<WQBookNodeData> wqBookBeanArrayList = wrongQuestionModel.getWqBookBeanArrayList();
                        // A null list is replaced by an empty one stored in the model, so later
                        // readers of the list get a non-null value.
                        if (wqBookBeanArrayList == null) {
                            wqBookBeanArrayList = new ArrayList<>();
                            wqBookBeanArrayList.clear();
                            wrongQuestionModel.setWqBookBeanArrayList(wqBookBeanArrayList);
                        }
                        // An empty node list leads to the view's requestTopicStructure; otherwise
                        // the history fetch builds the tree from the existing nodes.
                        if (wqBookBeanArrayList.size() <= 0) {
                            mViewRef.get().requestTopicStructure();
                        } else {
                            topicQuestionHistory();
                        }
                    }
                });
            } else {
                mViewRef.get().showToast("当前网络不给力！");
            }
        }
    }

    /**
     * Builds two parallel lists from the grade data: grade_name holds one name per grade, and
     * edition_name holds that grade's edition names at the same index. Two grades with 3 and 2
     * editions give grade_name of size 2 and edition_name of [3 names, 2 names].
     */
    public void subjectEdition() {
        if (mViewRef.get() != null) {
            // There is no else branch, so when offline nothing is shown.
            if (NetworkUtil.isNetworkConnected((Context) mViewRef.get())) {
                wrongQuestionModel.getSubjectEdition(new BaseModel.OnModelListener<ResultData<ArrayList<GradeBean>>>() {
                    @Override
                    public void onStart() {
                        mViewRef.get().showProDialog();
                    }

                    @Override
                    public void onError(ErrorData error_data) {
                        mViewRef.get().closeProDialog();
                        mViewRef.get().showToast(error_data.getMsg());
                    }

                    @Override
                    public void onLogin(ErrorData error_data) {
                        onError(error_data);
                    }

                    @Override
                    public void onCompleted() {
                        mViewRef.get().closeProDialog();
                    }

                    @Override
                    public void onNext(ResultData<ArrayList<GradeBean>> grade_data) {
                        ArrayList<GradeBean> gradeBeans = grade_data.getData();
                        ArrayList<String> grade_name = new ArrayList<>();
                        ArrayList<List<String>> edition_name = new ArrayList<>();
                        for (GradeBean gradeBean : gradeBeans) {
                            grade_name.add(gradeBean.getName());
                            ArrayList<String> edition_names = new ArrayList<>();
                            for (EditionBean editionBean : gradeBean.getEditions()) {
                                edition_names.add(editionBean.getName());
                            }
                            edition_name.add(edition_names);
                        }

                        mViewRef.get().subjectEdition(grade_name, edition_name);
                        // The dialog is closed here and again in onCompleted.
                        mViewRef.get().closeProDialog();
                    }
                });
            }
        }
    }

}
