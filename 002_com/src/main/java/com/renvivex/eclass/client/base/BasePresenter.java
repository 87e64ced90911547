package com.renvivex.eclass.client.base;

/**
 * A presenter bound to the screen that shows its data while that screen is up.
 */
public abstract class BasePresenter {

    private BaseView baseView;

    public void attachView(BaseView view) {
        baseView = view;
    }

    public void setView(BaseView view) {
        attachView(view);
    }

    public void detachView() {
        baseView = null;
    }

    protected boolean isViewAttached() {
        return baseView != null;
    }
}
