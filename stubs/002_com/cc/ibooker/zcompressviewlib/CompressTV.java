package cc.ibooker.zcompressviewlib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Replacement for zcompressviewlib's CompressTV (cc.ibooker, served only by JitPack): the label of a
 * CompressView, which shows its pressed background while pressed.
 */
public class CompressTV extends TextView {

    public interface OnCompressClickListener {
        void onCompressClick(View view);
    }

    public CompressTV(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setDuplicateParentStateEnabled(true);
    }
}
