package androidx.fragment.app;

/**
 * Stand-in for AndroidX's Fragment, which utilcode 1.30.7 names in ActivityUtils' signatures (see
 * FragmentActivity here); the app's fragments are the support library's.
 */
public class Fragment {
}
