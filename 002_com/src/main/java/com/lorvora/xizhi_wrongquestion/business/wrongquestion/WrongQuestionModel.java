/*
 * Model layer that runs three HTTP requests through the HttpMethods singleton, parses or caches
 * each result, and reports back through an OnModelListener: onStart, then onNext, onLogin or
 * onError, then onCompleted. The history request keeps the raw JSON of its last code-200 response.
 * The structure request turns a three-level book, chapter and section tree into one flat node
 * list, and reuses a copy stored in LocalDataManager while the server version matches. The edition
 * request caches the grade list that getEditionId reads, so it must succeed before getEditionId is
 * called.
 */
package com.lorvora.xizhi_wrongquestion.business.wrongquestion;

import android.text.TextUtils;
import android.util.Log;

import com.lantara.xizhi_common.base.BaseModel;
import com.lantara.xizhi_common.base.BasePresenter;
import com.lorvora.xizhi_net.base.BaseSubscriber;
import com.lorvora.xizhi_net.dto.ErrorData;
import com.lorvora.xizhi_net.dto.ResultData;
import com.lorvora.xizhi_wrongquestion.common.beans.GradeBean;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WQBookNodeData;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WQStatisticNodeData;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WrongQuestionQueryData;
import com.lorvora.xizhi_wrongquestion.common.net.HttpMethods;
import com.lorvora.xizhi_wrongquestion.util.localdata.LocalDataManager;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WrongQuestionModel extends BaseModel {

    private WrongQuestionQueryData queryData;
    private WrongQuestionQueryData tempQueryData;

    private String scoreTopQueHistoryJSONStr;
    private HashMap<String, WQStatisticNodeData> statisticNodeDataHashMap;

    /**
     * Flat pre-order list of book, chapter and section nodes, cleared and refilled by
     * saveBookListData; it starts as an empty list so the size checks in topicStructure work
     * before any load.
     */
    private ArrayList<WQBookNodeData> wqBookBeanArrayList = new ArrayList<>();
    private ArrayList<WQBookNodeData> bookListData = new ArrayList<>();
    private HashMap<String, ArrayList<WQBookNodeData>> idBookChaptersHashMap;
    private HashMap<String, ArrayList<WQBookNodeData>> idChapterSectionsHashMap;

    /**
     * Null until getSubjectEdition delivers data; getEditionId indexes straight into it.
     */
    private ArrayList<GradeBean> gradeBean;//年级版本数据


    public WrongQuestionModel(BasePresenter basePresenter) {
        super(basePresenter);
    }

    public String getScoreTopQueHistoryJSONStr() {
        return scoreTopQueHistoryJSONStr;
    }

    public void setScoreTopQueHistoryJSONStr(String scoreTopQueHistoryJSONStr) {
        this.scoreTopQueHistoryJSONStr = scoreTopQueHistoryJSONStr;
    }

    public HashMap<String, WQStatisticNodeData> getStatisticNodeDataHashMap() {
        return statisticNodeDataHashMap;
    }

    public void setStatisticNodeDataHashMap(HashMap<String, WQStatisticNodeData> statisticNodeDataHashMap) {
        this.statisticNodeDataHashMap = statisticNodeDataHashMap;
    }

    public ArrayList<WQBookNodeData> getWqBookBeanArrayList() {
        return wqBookBeanArrayList;
    }

    public void setWqBookBeanArrayList(ArrayList<WQBookNodeData> wqBookBeanArrayList) {
        this.wqBookBeanArrayList = wqBookBeanArrayList;
    }

    public ArrayList<WQBookNodeData> getBookListData() {
        return bookListData;
    }

    public void setBookListData(ArrayList<WQBookNodeData> bookListData) {
        this.bookListData = bookListData;
    }

    public HashMap<String, ArrayList<WQBookNodeData>> getIdBookChaptersHashMap() {
        return idBookChaptersHashMap;
    }

    public void setIdBookChaptersHashMap(HashMap<String, ArrayList<WQBookNodeData>> idBookChaptersHashMap) {
        this.idBookChaptersHashMap = idBookChaptersHashMap;
    }

    public HashMap<String, ArrayList<WQBookNodeData>> getIdChapterSectionsHashMap() {
        return idChapterSectionsHashMap;
    }

    public void setIdChapterSectionsHashMap(HashMap<String, ArrayList<WQBookNodeData>> idChapterSectionsHashMap) {
        this.idChapterSectionsHashMap = idChapterSectionsHashMap;
    }

    public WrongQuestionQueryData getQueryData() {
        return queryData;
    }

    public void setQueryData(WrongQuestionQueryData queryData) {
        this.queryData = queryData;
    }

    public WrongQuestionQueryData getTempQueryData() {
        return tempQueryData;
    }

    public void setTempQueryData(WrongQuestionQueryData tempQueryData) {
        this.tempQueryData = tempQueryData;
    }

    public void topicQuestionHistory(final OnModelListener<String> onModelListener) {
        BaseSubscriber<ResponseBody> baseSubscriber = new BaseSubscriber<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Registers the Disposable in the inherited mSubscription collection, so the
                // request can be disposed together with the model's other requests.
                mSubscription.add(d);
                onModelListener.onStart();
            }

            @Override
            protected void onError(ErrorData errorData) {
                onModelListener.onError(errorData);
            }

            @Override
            public void onComplete() {
                onModelListener.onCompleted();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // The OkHttp body can be read only once, so the text is kept in a local and
                    // reused below.
                    String string = responseBody.string();
                    JSONObject jsonObject = new JSONObject(string);
                    // optInt yields 0 when "code" is absent, so a reply without a code falls
                    // through to the generic error branch.
                    int code = jsonObject.optInt("code");
                    if(code == 200){
                        //获取错题统计信息之后，将原始json str暂存model层
                        Log.e("response in model",string);
                        // Kept before the listener is notified, so getScoreTopQueHistoryJSONStr
                        // already returns this body while onNext runs.
                        scoreTopQueHistoryJSONStr = string;
                        onModelListener.onNext(string);
                    }else if(code == 401){
                        if (onModelListener != null) {
                            ErrorData data = new ErrorData("当前用户未登录！", 401);
                            onModelListener.onLogin(data);
                        }
                    }else {
                        String msg = jsonObject.optString("msg");
                        // The server's msg is passed through the subscriber's Throwable error
                        // path, not straight to the listener.
                        onError(new Exception(msg));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        };
        HttpMethods.getInstance().topicQuestionHistory(baseSubscriber);
    }

    public void getEditionId(int gradePosition, int editionPosition, OnModelListener<String> onModelListener) {
        // Runs synchronously and only calls onNext, with no onStart or onCompleted; it throws if
        // gradeBean is still null or either position is out of range.
        String id = gradeBean.get(gradePosition).getEditions().get(editionPosition).getId();
        onModelListener.onNext(id);
    }

    public void topicStructure(String id, final OnModelListener<String> onModelListener) {
        BaseSubscriber<ResponseBody> baseSubscriber = new BaseSubscriber<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                mSubscription.add(d);
                onModelListener.onStart();
            }

            @Override
            protected void onError(ErrorData errorData) {
                onModelListener.onError(errorData);
            }

            @Override
            public void onComplete() {
                onModelListener.onCompleted();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String string = responseBody.string();
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.optInt("code");
                    if(code == 200){
                        JSONObject data = jsonObject.optJSONObject("data");
                        int update = data.optInt("update");//1表示需要更新教材书本列表否则不需要更新
                        String version = data.optString("version");
                        int level = data.optInt("level");//学员当前学科的学段
                        String name = data.optString("name");
                        String[] gradeDescription = new String[]{"小学","初中","高中"};
                        // The cache is reused only when the server does not ask for an update and
                        // its version equals the version saved by the last fresh parse.
                        if ((update != 1) && (version.equals(LocalDataManager.getObject("book_list_version")))) {
                            // The in-memory list survives between calls, so local storage is read
                            // only when that list is empty.
                            if (wqBookBeanArrayList.size() <= 0) {
                                takeBookListData(LocalDataManager.getTeachingMaterial());
                                // Nothing could be rebuilt from storage, so both stored values are
                                // cleared.
                                if (wqBookBeanArrayList.size() <= 0) {
                                    LocalDataManager.saveObject("book_list_version", "");
                                    LocalDataManager.saveTeachingMaterial("");
                                }
                            }
                        } else {
                            // A fresh parse replaces the list first, then the version and the
                            // whole response string are stored; takeBookListData later unwraps the
                            // same outer "data" object from that string.
                            saveBookListData(data);
                            LocalDataManager.saveObject("book_list_version", version);
                            LocalDataManager.saveTeachingMaterial(string);
                        }
                        // level picks one of the three stage labels (0, 1 or 2) and is joined to
                        // name with a middle dot; for example level 1 with name "Math" gives the
                        // second label followed by "·Math".
                        onModelListener.onNext(gradeDescription[level] + "·" + name);
                    } else if(code == 401){
                        if (onModelListener != null) {
                            ErrorData data = new ErrorData("当前用户未登录！", 401);
                            onModelListener.onLogin(data);
                        }
                    } else {
                        String msg = jsonObject.optString("msg");
                        onError(new Exception(msg));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Read and parse failures here reach the listener as errors instead of ending
                    // silently.
                    onError(new Exception(e.getMessage()));
                } catch (IOException e) {
                    e.printStackTrace();
                    onError(new Exception(e.getMessage()));
                }
            }
        };
        HttpMethods.getInstance().topicStructure(id, baseSubscriber);
    }

    //添加节点数据
    private void addItemBookBean(ArrayList<WQBookNodeData> bookBeans, JSONObject jsonObject, String bookId,
                                 String chapterId, String sectionId) {
        // The opt getters never throw on missing keys, so every node gets a type, name and id
        // value.
        String type = jsonObject.optString("type");
        String name = jsonObject.optString("name");
        String id = jsonObject.optString("id");
        WQBookNodeData nodeData = new WQBookNodeData();
        nodeData.setType(type);
        nodeData.setName(name);
        nodeData.setId(id);

        if (!TextUtils.isEmpty(bookId)) {
            nodeData.setBookId(bookId);
        }
        if (!TextUtils.isEmpty(bookId)) {
            nodeData.setChapterId(chapterId);
        }
        if (!TextUtils.isEmpty(bookId)) {
            nodeData.setSectionId(sectionId);
        }
        bookBeans.add(nodeData);
    }

    /**
     * Rebuilds wqBookBeanArrayList from a stored full response string; empty or null input returns
     * at once and leaves the list as it was.
     */
    public void takeBookListData(String teachingMaterial) throws JSONException {
        if (TextUtils.isEmpty(teachingMaterial)) {
            return;
        }
        JSONObject jsonObject = new JSONObject(teachingMaterial);
        //封装教材树
        jsonObject = jsonObject.optJSONObject("data");
        saveBookListData(jsonObject);
    }

    private void saveBookListData(JSONObject jsonObject) throws JSONException {
        //手动解析教材树结构 和树节点数据
        //封装教材树节点数据（共三层）
        wqBookBeanArrayList.clear();
        JSONObject booksObject;
        JSONArray booksJSONArray = jsonObject.optJSONArray("data");
        // With no book array the list stays empty, which topicStructure treats as "nothing
        // cached".
        if (booksJSONArray != null) {
            for (int i = 0, length = booksJSONArray.length(); i < length; i++) {
                // getJSONObject throws JSONException when an element is not an object, while the
                // chapter and section loops use optJSONObject and skip such entries.
                booksObject = booksJSONArray.getJSONObject(i);
                //根节点：教材书本
                if (booksObject != null) {
                    String bookId = booksObject.optString("id");
                    // Book nodes get only the book id; chapter and section ids are passed as null.
                    addItemBookBean(wqBookBeanArrayList, booksObject, bookId, null, null);
                    //第二层：章节
                    JSONArray chapters = booksObject.optJSONArray("chapters");
                    JSONObject chaptersObject;
                    // Children follow their parent right away, so book B with chapter C and
                    // sections S1 and S2 becomes B, C, S1, S2, each node carrying the ids of its
                    // ancestors.
                    for (int j = 0, chapLength = chapters.length(); j < chapLength; j++) {
                        chaptersObject = chapters.optJSONObject(j);
                        if (chaptersObject != null) {
                            String chapterId = chaptersObject.optString("id");
                            addItemBookBean(wqBookBeanArrayList, chaptersObject, bookId, chapterId, null);
                            //第三层：小节
                            JSONArray sections = chaptersObject.optJSONArray("sections");
                            JSONObject sectionsObject;
                            for (int k = 0, secLength = sections.length(); k < secLength; k++) {
                                sectionsObject = sections.optJSONObject(k);
                                if (sectionsObject != null) {
                                    String sectionId = sectionsObject.optString("id");
                                    // A section node carries all three ids: its book, its chapter
                                    // and its own.
                                    addItemBookBean(wqBookBeanArrayList, sectionsObject, bookId, chapterId, sectionId);
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the other two requests, this one subscribes to a typed ResultData stream, so no JSON
     * parsing or code checks happen here.
     */
    public void getSubjectEdition(final OnModelListener<ResultData<ArrayList<GradeBean>>> onModelListener){
        HttpMethods.getInstance().getSubjectEdition().subscribe(new BaseSubscriber<ResultData<ArrayList<GradeBean>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                mSubscription.add(d);
                onModelListener.onStart();
            }
            @Override
            public void onNext(ResultData<ArrayList<GradeBean>> arrayListResultData) {
                // The grade list is cached before the listener runs, so getEditionId can be called
                // from inside onNext.
                gradeBean = arrayListResultData.getData();
                onModelListener.onNext(arrayListResultData);
            }

            @Override
            protected void onError(ErrorData errorData) {
                onModelListener.onError(errorData);
            }

            @Override
            public void onComplete() {
                onModelListener.onCompleted();
            }
        });
    }
}
