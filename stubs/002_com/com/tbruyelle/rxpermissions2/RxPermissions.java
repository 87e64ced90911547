package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Replacement for rxpermissions2 0.9.x (not served by a registry): request(...) emits true once
 * every permission is granted. What is granted already is read from Android's permission state;
 * the rest is asked for through a fragment added to the activity, which emits the answer.
 */
public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Activity mActivity;

    public RxPermissions(Activity activity) {
        mActivity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        boolean all = true;
        for (String permission : permissions) {
            all &= mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (all) return Observable.just(true);
        FragmentManager manager = mActivity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        PublishSubject<Boolean> answer = PublishSubject.create();
        fragment.ask(permissions, answer);
        return answer;
    }

    /** Receives the answer to the permission request. */
    public static class RequestFragment extends Fragment {
        private PublishSubject<Boolean> mAnswer;

        void ask(String[] permissions, PublishSubject<Boolean> answer) {
            mAnswer = answer;
            requestPermissions(permissions, 42);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean all = grantResults.length == permissions.length;
            for (int result : grantResults) all &= result == PackageManager.PERMISSION_GRANTED;
            if (mAnswer != null) {
                mAnswer.onNext(all);
                mAnswer.onComplete();
                mAnswer = null;
            }
        }
    }
}
