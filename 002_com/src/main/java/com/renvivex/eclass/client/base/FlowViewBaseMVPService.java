/*
 * A service base that ties presenters to its own view lifecycle. In onCreate the subclass fills a
 * presenter set and each presenter is attached to this service; onDestroy detaches them after the
 * superclass teardown. Start commands reach onServiceStartCommand until mHasInflated is set, which
 * happens only when ignoreFlowStartCommand returns true.
 */
package com.renvivex.eclass.client.base;

import android.content.Intent;

import com.renvivex.eclass.client.service.FlowViewBaseService;

import java.util.HashSet;
import java.util.Set;

public abstract class FlowViewBaseMVPService extends FlowViewBaseService implements BaseView {

    private Set<BasePresenter> mPresenterSet;
    protected boolean mHasInflated;

    @Override
    public void onCreate() {
        super.onCreate();
        mPresenterSet = new HashSet<>(1);
        addPresenter(mPresenterSet);
        attachViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        detachViews();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!mHasInflated) {
            onServiceStartCommand(intent, flags, startId);
        }
        // With the default of false, every start command is forwarded. Returning true forwards
        // only the first one.
        if (ignoreFlowStartCommand()) {
            mHasInflated = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    protected abstract void onServiceStartCommand(Intent intent, int flags, int startId);

    protected abstract void addPresenter(Set<BasePresenter> presenterSet);

    /**
     * An empty presenter set leaves nothing to attach; detachViews follows the same rule.
     */
    private void attachViews() {
        if (mPresenterSet == null || mPresenterSet.isEmpty()) {
            return;
        }
        for (BasePresenter basePresenter : mPresenterSet) {
            basePresenter.attachView(this);
        }
    }

    private void detachViews() {
        if (mPresenterSet == null || mPresenterSet.isEmpty()) {
            return;
        }
        for (BasePresenter basePresenter : mPresenterSet) {
            basePresenter.detachView();
        }
    }

    protected boolean ignoreFlowStartCommand() {
        return false;
    }

}
