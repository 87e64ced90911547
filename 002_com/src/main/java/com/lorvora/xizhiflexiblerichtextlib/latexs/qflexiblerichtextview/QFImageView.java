/*
 * Support-library image view that carries a public centered flag which callers may set or read.
 */
package com.lorvora.xizhiflexiblerichtextlib.latexs.qflexiblerichtextview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

public class QFImageView extends AppCompatImageView {

    public QFImageView(Context context) {

        super(context);
    }

    public boolean centered;

}
