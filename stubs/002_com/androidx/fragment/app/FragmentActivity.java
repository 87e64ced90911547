package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX's FragmentActivity, which utilcode 1.30.7 (the served line, AndroidX-based)
 * names in ActivityUtils' signatures. The app is on the support library: none of its activities is
 * one, so only the type is needed for ActivityUtils to load.
 */
public class FragmentActivity extends Activity {
}
