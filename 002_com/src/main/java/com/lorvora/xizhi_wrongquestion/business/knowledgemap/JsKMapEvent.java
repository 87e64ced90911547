package com.lorvora.xizhi_wrongquestion.business.knowledgemap;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.lorvora.xizhi_wrongquestion.common.events.SwitchQuestionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * js交互事件
 */
public class JsKMapEvent {

    /**
     * Null is allowed here; every method that uses the view checks it first, so a call made
     * without a view does nothing.
     */
    private IKnowledgeMapView view;

    /**
     * The page calls in on the WebView's bridge thread; the dialog is made, shown and dismissed on
     * the main thread, in the order the page asked.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsKMapEvent(IKnowledgeMapView view) {
        this.view = view;
    }

    @JavascriptInterface
    public void showProDialog() {
        if (view != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.showProDialog();
                }
            });
        }
    }

    @JavascriptInterface
    public void closeProDialog() {
        if (view != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    view.closeProDialog();
                }
            });
        }
    }

    @JavascriptInterface
    public void showToast(String text) {
        if (view != null) {
            view.showToast(text);
        }
    }

    /**
     * 切换题目js调用
     *
     * @param paperId 试卷id
     */
    @JavascriptInterface
    public void switchQuestion(String paperId) {
        // Does not touch the view, so it runs even when no view was given; the page's paper id is
        // passed on as is.
        EventBus.getDefault().postSticky(new SwitchQuestionEvent(paperId));
    }
}
