package cc.ibooker.zcompressviewlib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * Replacement for zcompressviewlib's CompressView (cc.ibooker, served only by JitPack): a button of a
 * given size in dp with a centred label (android:text, or set); it shows its default background, the pressed background
 * while pressed, and shrinks a little while pressed.
 */
public class CompressView extends FrameLayout {
    private final CompressTV textView;
    private int defaultBg;
    private int compressBg;

    public CompressView(Context context) {
        this(context, null);
    }

    public CompressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textView = new CompressTV(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setClickable(true);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        textView.setText(a.getText(0));
        a.recycle();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setCompressText(String text) {
        textView.setText(text);
    }

    public CharSequence getCompressText() {
        return textView.getText();
    }

    public void setCompressTextSize(float sp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setCompressTextBold(boolean bold) {
        textView.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
    }

    public void setCompressWidth(int dp) {
        textView.setMinWidth(dp(dp));
        requestLayout();
    }

    public void setCompressHeight(int dp) {
        textView.setMinHeight(dp(dp));
        requestLayout();
    }

    public void setDefaultBg(int resId) {
        defaultBg = resId;
        refreshBackground();
    }

    public void setCompressBg(int resId) {
        compressBg = resId;
        refreshBackground();
    }

    public void setOnCompressClickListener(final CompressTV.OnCompressClickListener listener) {
        setOnClickListener(listener == null ? null : listener::onCompressClick);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setScaleX(pressed ? 0.95f : 1f);
        setScaleY(pressed ? 0.95f : 1f);
        refreshBackground();
    }

    private void refreshBackground() {
        int bg = isPressed() && compressBg != 0 ? compressBg : defaultBg;
        if (bg != 0) {
            setBackgroundResource(bg);
        }
    }
}
