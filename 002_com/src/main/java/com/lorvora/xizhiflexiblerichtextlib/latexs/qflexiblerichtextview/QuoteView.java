/*
 * LinearLayout subclass with only the context constructor and no added behaviour.
 */
package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview;

import android.content.Context;
import android.widget.LinearLayout;

public class QuoteView extends LinearLayout {
    public QuoteView(Context context) {
        super(context);
    }
}
