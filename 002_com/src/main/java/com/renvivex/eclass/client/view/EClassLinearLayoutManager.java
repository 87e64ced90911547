package com.renvivex.eclass.client.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The vertical list layout of the client's ranking lists.
 */
public class EClassLinearLayoutManager extends LinearLayoutManager {

    public EClassLinearLayoutManager(Context context) {
        super(context);
    }
}
