/*
 * Abstract View base that takes on the stop and release contract; its constructors only forward to
 * View, so each subclass supplies both methods.
 */
package com.renvivex.eclass.client.view.resource;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class ResourceView extends View implements IResourceView {

    public ResourceView(Context context) {
        super(context);
    }

    public ResourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResourceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
