/*
 * Text view that applies the module's shared typeface in its constructor. If getting or setting
 * the typeface throws, the error is printed and the default typeface stays.
 */
package com.renvivex.eclass.client.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.renvivex.eclass.client.EClassModule;

public class HuaKangTextView extends AppCompatTextView {
    public HuaKangTextView(Context context) {
        this(context, null);
    }

    public HuaKangTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HuaKangTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            setTypeface(EClassModule.getInstance().getTypeface());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
