/*
 * Application subclass that stores itself in a static field during onCreate, so other code can
 * reach the app object. It also offers a static helper that routes to the login screen through
 * ARouter and can finish the calling activity once navigation arrives.
 */
package com.lantara.xizhi_homework.base;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lantara.xizhi_homework.utils.RouterMapUtil;

public class XiZhiHWBaseApplication extends Application {

    private static XiZhiHWBaseApplication instance;
    private final String TAG = "XiZhiAIHomework";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Log.d(TAG, "init Application success！");

        Log.d(TAG, "init AjLatexMath success！");
    }

    /**
     * Returns null until onCreate has run.
     */
    public static XiZhiHWBaseApplication getInstance() {
        return instance;
    }

    public static void toLoginActivity(final Activity activity, final boolean needToFinish) {
        ARouter.getInstance().build(RouterMapUtil.ROUTER_LOGIN).navigation(activity, new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                // The activity is finished only in onArrival, so the caller stays open until the
                // login route has actually been reached.
                if (needToFinish) {
                    activity.finish();
                }
            }
        });
    }

}
