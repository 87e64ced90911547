/*
 * Shows a list of strings as flowing text. Items on a line are separated by three spaces, and a
 * newline goes in whenever the next item would pass the screen width less twice the horizontal
 * padding. Widths are measured with this view's own paint.
 */
package com.renvivex.eclass.client.view;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renvivex.eclass.client.R;
import com.renvivex.eclass.client.utils.SystemUtil;

import java.util.Iterator;
import java.util.List;

public class AutoChangLineTextView extends TextView {

    /**
     * 本行所占的宽度
     */
    private int lineWidth;

    /**
     * 一个控件的最大宽度
     */
    private int maxWidth;

    /**
     * 空格所占的宽度(我这里设置了控件之间的间距为固定值 3 个空格)
     */
    private int spaceWidth;

    private StringBuilder stringBuilder = new StringBuilder();

    public AutoChangLineTextView(Context context) {
        this(context, null);
    }

    public AutoChangLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoChangLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    // 初始化界面
    private void initView() {

        // 每个控件的间距为预留3个空格
        // 测量三个空格所占的宽度
        maxWidth = SystemUtil.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.join_group_text_layout_horizontal_padding) * 2;
        // Measured once, after the superclass constructor has applied attributes such as the text
        // size. Later size changes do not update it.
        spaceWidth = (int) getPaint().measureText("   ");
        setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    public void setStringList(List<String> stringList){
        stringBuilder.delete(0,stringBuilder.length());
        lineWidth = 0;
        Iterator<String> iterator = stringList.iterator();
        while (iterator.hasNext()){
            String hint = iterator.next();
            if (stringBuilder.length() == 0) {
                lineWidth += getPaint().measureText(hint);
                stringBuilder.append(hint);
                continue;
            }
            // 判断加上本次的宽度 是否大于maxwidth,是 -> 换行 , 否在本行
            int stringWidth = (int) getPaint().measureText(hint);
            // With maxWidth 100 and spaceWidth 10, items of width 40 and 40 share a line:
            // 40+40+10=90. A third item of width 30 would need 130, so it starts a new line with
            // lineWidth 30. An item wider than maxWidth is not split.
            if (lineWidth + stringWidth + spaceWidth > maxWidth){
                lineWidth = stringWidth;
                stringBuilder.append("\n");
            } else {
                lineWidth += spaceWidth + stringWidth;
                stringBuilder.append("   ");
            }
            stringBuilder.append(hint);
        }
        setText(stringBuilder);
        // Resets any scroll left by ScrollingMovementMethod from earlier text.
        scrollTo(0,0);
        invalidate();
    }
}
