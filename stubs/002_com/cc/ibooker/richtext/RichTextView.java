package cc.ibooker.richtext;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import cc.ibooker.richtext.bean.RichBean;

/**
 * Replacement for ZRichText's RichTextView (cc.ibooker, served only by JitPack): a scrolling
 * TextView that shows a list of coloured pieces (RichBean) and marks ranges of its text with a
 * background colour.
 */
public class RichTextView extends TextView {

    public interface OnRichTextClickListener {
        void onRichTextClick(View view, RichBean bean);
    }

    public RichTextView(Context context) {
        this(context, null);
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public RichTextView setRichTextColor(String color) {
        setTextColor(Color.parseColor(color));
        return this;
    }

    public RichTextView setLineSpace(int dp) {
        setLineSpacing(DensityUtil.dp2px(getContext(), dp), 1f);
        return this;
    }

    public RichTextView setScrollable(boolean scrollable) {
        setMovementMethod(scrollable ? ScrollingMovementMethod.getInstance() : null);
        return this;
    }

    /** Shows the pieces one after the other, each in its colour. */
    public RichTextView setRichText(List<RichBean> beans, OnRichTextClickListener listener, boolean clickable) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (RichBean bean : beans) {
            int start = text.length();
            text.append(bean.getText() == null ? "" : bean.getText());
            if (bean.getColor() != null) {
                text.setSpan(new ForegroundColorSpan(Color.parseColor(bean.getColor())), start, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(text, BufferType.SPANNABLE);
        return this;
    }

    /** Shows a plain text. */
    public RichTextView setRichText(String text) {
        setText(text);
        return this;
    }

    /** Marks the characters start..end of the text shown with a background colour. */
    public RichTextView setBackgroundColorSpan(String color, int start, int end, int flags) {
        SpannableStringBuilder text = new SpannableStringBuilder(getText());
        start = Math.max(0, Math.min(start, text.length()));
        end = Math.max(start, Math.min(end, text.length()));
        text.setSpan(new BackgroundColorSpan(Color.parseColor(color)), start, end,
                flags == 0 ? Spanned.SPAN_EXCLUSIVE_EXCLUSIVE : flags);
        setText(text, BufferType.SPANNABLE);
        return this;
    }
}
