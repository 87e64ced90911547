package com.synevel.maxme.implement;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import start.Install;

/** The active network is reported as WIFI, MOBILE or NONE with the type before it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MaxNetworkReachableTest {

    private final int[] reported = new int[2];

    private int[] change(Application app, NetworkInfo network) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return reported.clone();
    }

    private static NetworkInfo network(int type, boolean available) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, available,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void mapsTheActiveNetwork() {
        Application app = Install.start();
        MaxNetworkReachable reachable = new MaxNetworkReachable(app);
        reachable.setOnReachableListener((newType, oldType) -> {
            reported[0] = newType;
            reported[1] = oldType;
        });
        reachable.start();

        assertArrayEquals(new int[]{MaxNetworkReachable.REACHABLE_TYPE_WIFI, MaxNetworkReachable.REACHABLE_TYPE_UNKNOWN},
                change(app, network(ConnectivityManager.TYPE_WIFI, true)));
        assertArrayEquals(new int[]{MaxNetworkReachable.REACHABLE_TYPE_MOBILE, MaxNetworkReachable.REACHABLE_TYPE_WIFI},
                change(app, network(ConnectivityManager.TYPE_MOBILE, true)));
        assertArrayEquals(new int[]{MaxNetworkReachable.REACHABLE_TYPE_NONE, MaxNetworkReachable.REACHABLE_TYPE_MOBILE},
                change(app, network(ConnectivityManager.TYPE_ETHERNET, true)));
        assertArrayEquals(new int[]{MaxNetworkReachable.REACHABLE_TYPE_NONE, MaxNetworkReachable.REACHABLE_TYPE_NONE},
                change(app, network(ConnectivityManager.TYPE_WIFI, false)));
        assertArrayEquals(new int[]{MaxNetworkReachable.REACHABLE_TYPE_NONE, MaxNetworkReachable.REACHABLE_TYPE_NONE},
                change(app, null));
    }
}
