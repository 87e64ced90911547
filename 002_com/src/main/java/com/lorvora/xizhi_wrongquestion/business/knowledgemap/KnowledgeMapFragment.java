/*
 * Hosts a WebView page that draws the knowledge map and feeds it JSON through JavaScript calls.
 * Data comes in through initWebViewData, or through reLoadKnowledgeMap, which reads it from the
 * fragment arguments. It is stored, then sent once with setData as soon as the page reports it has
 * finished; until then, the page callbacks replay initWebViewData with the stored strings.
 * reLoadWebView sends filter data with filterData, and only to a finished page. The page calls
 * back through JsKMapEvent to show or close the progress dialog, show a toast, or post a sticky
 * SwitchQuestionEvent.
 */
package com.lorvora.xizhi_wrongquestion.business.knowledgemap;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import cc.ibooker.zdialoglib.ProDialog;

import com.blankj.utilcode.util.ToastUtils;
import com.lantara.xizhi_common.base.BasePresenterFragment;
import com.lantara.xizhi_common.views.ZWebView;
import com.lorvora.xizhi_net.XiZhiNet;
import com.lorvora.xizhi_net.util.GsonUtil;
import com.lorvora.xizhi_wrongquestion.R;
import com.lorvora.xizhi_wrongquestion.common.dto.data.WrongQuestionQueryData;

/**
 * 知识图谱
 */
public class KnowledgeMapFragment extends BasePresenterFragment<IKnowledgeMapView, KnowledgeMapPresenter<IKnowledgeMapView>> implements IKnowledgeMapView {

    /**
     * Replaced and loaded again in initView on every onCreateView; destroyed in onDestroy.
     */
    private ZWebView contentZw;
    private ProDialog proDialog;
    /**
     * Kept so the page callbacks can send it once loading ends; reLoadKnowledgeMap also overwrites
     * it directly from the arguments.
     */
    private String mAllJsonStr;// 知识图谱所有返回数据
    private String mWrongQJsonStr;// 高频错题数据
    /**
     * Reset only when the view is recreated; an error, an SSL error, page finish and 100% progress
     * all set it, so setData can go to a page that failed to load.
     */
    private boolean isPageFinished = false; // 页面是否加载完成
    /**
     * Starts true so that a data call made before the first page callback waits for that callback.
     * Set false only together with isPageFinished becoming true.
     */
    private boolean isPageLoading = true; // 页面是否正在加载
    /**
     * Once setData has been sent this stays true until the view is recreated, so later page events
     * and calls never send it again to the same page.
     */
    private boolean isLockInitWebViewData = false; // 是否锁定initWebViewData
    // web页面所在服务器地址
    private String WEB_PATH = System.getProperty("webpage.url", "https://webpage.example/") + "error_topic_structure.html";

    /**
     * The base class takes the presenter from here.
     */
    @Override
    protected KnowledgeMapPresenter<IKnowledgeMapView> initPresenter() {
        return new KnowledgeMapPresenter<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.xizhi_wrongquestion_fragment_knowledgemap, container, false);
        // initView runs on every onCreateView, so a recreated view gets a fresh WebView and reset
        // flags.
        initView(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView after the base class has torn down.
        contentZw.destroy();
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    private void initView(View view) {
        // Destroys a WebView left over from an earlier view before the new one is looked up.
        if (contentZw != null) {
            contentZw.destroy();
        }
        // A new page starts without data, so all three flags return to their start values and
        // setData can be sent again.
        isPageFinished = false;
        isPageLoading = true;
        isLockInitWebViewData = false;
        contentZw = view.findViewById(R.id.zw_content);
        // The page's script reaches JsKMapEvent under this name.
        contentZw.addJavascriptInterface(new JsKMapEvent(this), "mJsKMapEventObj");
        contentZw.setOnZWebviewListener(new ZWebView.OnZWebviewListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError rerror) {
                // A failed load still counts as finished, so the stored data is still sent through
                // setData.
                isPageFinished = true;
                isPageLoading = false;
                if (!isLockInitWebViewData) {
                    initWebViewData(mAllJsonStr, mWrongQJsonStr);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                isPageFinished = true;
                isPageLoading = false;
                if (!isLockInitWebViewData) {
                    initWebViewData(mAllJsonStr, mWrongQJsonStr);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only marks loading; isPageFinished is not cleared here.
                isPageLoading = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                isPageFinished = true;
                isPageLoading = false;
                if (!isLockInitWebViewData) {
                    initWebViewData(mAllJsonStr, mWrongQJsonStr);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress at 100 is handled like a finished page. For example, progress 100
                // followed by onPageFinished both try to send, but the lock set on the first send
                // skips the second.
                if(newProgress < 100) {
                    isPageLoading = true;
                } else {
                    isPageFinished = true;
                    isPageLoading = false;
                    if (!isLockInitWebViewData) {
                        initWebViewData(mAllJsonStr, mWrongQJsonStr);
                    }
                }
            }
        });
        // Loading starts only after the listener is set, so every page event updates the flags.
        contentZw.loadUrl(WEB_PATH);
    }

    /**
     * 初始化web页面数据
     */
    @Override
    public void initWebViewData(String allJsonStr, String wrongQJsonStr) {
        // Empty or literal "null" data is ignored without touching the stored strings. Only
        // allJsonStr is checked, so a null wrongQJsonStr still goes through.
        if (TextUtils.isEmpty(allJsonStr) || "null".equals(allJsonStr)) {
            return;
        }
        // The raw strings are stored; encoding a String with Gson when sending yields a quoted,
        // escaped JS string literal, e.g. {"a":1} becomes "{\"a\":1}", so the page receives the
        // JSON as text. A null wrongQJsonStr becomes the JS literal null.
        mAllJsonStr = allJsonStr;
        mWrongQJsonStr = wrongQJsonStr;
        // 判断页面是否加载完成
        if (!isLockInitWebViewData) {
            if (isPageFinished) {
                // Locks before the asynchronous evaluate, so page events that arrive meanwhile do
                // not send a second setData.
                isLockInitWebViewData = true;
                // 调用js传入全部数据以及错题数据触发页面生成知识图谱
                String javascript = "javascript:"
                        + "setData("
                        + GsonUtil.INSTANCE.getGson().toJson(mAllJsonStr)
                        + ","
                        + GsonUtil.INSTANCE.getGson().toJson(mWrongQJsonStr)
                        + ",'"
                        + XiZhiNet.getInstance().token
                        + "')";
                // The page's return value is ignored.
                contentZw.evaluateJavascript(javascript, new ValueCallback<String>() {

                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            } else {
                if (!isPageLoading) {
                    contentZw.loadUrl(WEB_PATH);
                }
            }
        }
    }

    /**
     * 刷新web页面数据
     */
    @Override
    public void reLoadWebView(String jsonStr, int showRevised) {
        // 判断页面是否加载完成
        if (isPageFinished) {
            // Unlike setData, filterData is not locked and is sent on every call. showRevised is
            // quoted as a JS string, e.g. 1 becomes '1'.
            if (!TextUtils.isEmpty(jsonStr) && !"null".equals(jsonStr)) {
                // 调用js传入错题数据触发页面显示高频错题颜色
                String javascript = "javascript:"
                        + "filterData("
                        + GsonUtil.INSTANCE.getGson().toJson(jsonStr)
                        + ",'"
                        + showRevised
                        + "')";
                // The page's return value is ignored.
                contentZw.evaluateJavascript(javascript, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        } else {
            if (!isPageLoading) {
                contentZw.loadUrl(WEB_PATH);
            }
        }
    }

    /**
     * 数据更新后重新刷新知识图谱
     *
     * @param refreshWebView 是否刷新颜色
     * @param reloadData 是否刷新知识图谱绿色网格数据
     */
    @Override
    public void reLoadKnowledgeMap(boolean refreshWebView, boolean reloadData) {
        // With no arguments, or no query under book_list_query, neither the data nor the colours
        // are refreshed.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        WrongQuestionQueryData query = bundle.getParcelable("book_list_query");
        if (query == null) {
            return;
        }
        if (reloadData) {
            // Both fields are assigned before the check in initWebViewData, so a missing argument
            // replaces the stored data with null. Once setData has been sent, this branch only
            // updates the stored strings.
            mAllJsonStr = bundle.getString("topic_structure");
            mWrongQJsonStr = bundle.getString("score_top_question_history_json_str");
            initWebViewData(mAllJsonStr, mWrongQJsonStr);
        }

        // Runs after the data branch, so when both flags are set, setData is issued before
        // filterData.
        if (refreshWebView) {
            // Sends the query's web JSON and its show-revised value to the page.
            reLoadWebView(query.toWebJsonString(), query.getShow_revised());
        }
    }

    /**
     * 菊花条
     */
    @Override
    public void showProDialog() {
        // Made on first use with the fragment's context and reused afterwards.
        if (proDialog == null) {
            proDialog = new ProDialog(requireContext());
        }
        // Stops a second show when the page asks twice in a row.
        if (!proDialog.isShowing()) {
            proDialog.show();
        }
    }

    /**
     * 关闭菊花条
     */
    @Override
    public void closeProDialog() {
        // Nothing to dismiss if the dialog was never made.
        if (proDialog != null) {
            proDialog.dismiss();
        }
    }

    /**
     * 吐司
     *
     * @param text text
     */
    @Override
    public void showToast(String text) {
        // Empty or null text shows no toast.
        if (!TextUtils.isEmpty(text)) {
            ToastUtils.showShort(text);
        }
    }

    /**
     * 直接调用js设置知识图谱数据, 参数原样拼入js调用
     */
    public void refresh(String mAllJsonStr, String mWrongQJsonStr) {
        // Unlike initWebViewData, the arguments are placed into the call as they are, so they must
        // already be JS expressions: {"a":1} arrives as an object, not a string. This method also
        // ignores the page flags and the lock.
        String javascript = "javascript:"
                + "setData("
                + mAllJsonStr
                + ","
                + mWrongQJsonStr
                + ",'"
                + XiZhiNet.getInstance().token
                + "')";
        // The page's return value is ignored.
        contentZw.evaluateJavascript(javascript, new ValueCallback<String>() {

            @Override
            public void onReceiveValue(String value) {

            }
        });
    }
}
