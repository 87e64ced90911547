/*
 * A CompressView with a bold label whose width and text size are chosen from the label text. Text
 * set in XML gets the same sizing once inflation finishes.
 */
package com.lantara.xizhi_course.common.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import cc.ibooker.zcompressviewlib.CompressView;

/*
 * 自定义按钮
 */

public class MyCompressView extends CompressView {
    public MyCompressView(Context context) {
        this(context, null);
    }

    public MyCompressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCompressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCompressHeight(40);
        setCompressTextBold(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        CharSequence compressText = getCompressText();
        if(!TextUtils.isEmpty(compressText)){
            setText(compressText.toString());
        }
    }

    public void setText(String content){
        // Null or empty text leaves both the size and the label unchanged.
        if(TextUtils.isEmpty(content)){
            return;
        }
        // Replaces the height of 40 set in the constructor.
        setCompressHeight(34);
        // Angle brackets or more than three characters get a wider box and smaller text. "Next"
        // gives width 94 and size 13, while "OK" gives width 80 and size 14.
        if(content.contains(">") || content.contains("<") || content.length() > 3){
            setCompressWidth(94);
            setCompressTextSize(13);
        }else {
            setCompressWidth(80);
            setCompressTextSize(14);
        }
        setCompressText(content);
    }
}
