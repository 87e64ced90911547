package cc.ibooker.zviewpagerlib;

import android.content.Context;
import android.view.View;

/**
 * Replacement for zviewpagerlib's Holder (cc.ibooker, served only by JitPack): makes a page's view
 * and shows one item in it.
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
