package cc.ibooker.richtext;

import android.content.Context;

/**
 * Replacement for ZRichText's DensityUtil (cc.ibooker, served only by JitPack): dp to pixels.
 */
public final class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
