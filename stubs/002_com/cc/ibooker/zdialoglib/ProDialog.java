package cc.ibooker.zdialoglib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Replacement for zdialoglib's ProDialog (cc.ibooker, served only by JitPack): a dialog that shows a
 * spinning progress bar while a request runs; show, isShowing and dismiss are the Dialog's own.
 */
public class ProDialog extends Dialog {

    public ProDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }
}
