/*
 * Contract for a toolbar view: showing and hiding it, handling pen and select button clicks,
 * enabling undo, setting the pen icon resource, and taking a shape drawer plus listeners for popup
 * and pen colour selector windows.
 */
package com.renvivex.eclass.studentzone.ui.board.viewinterface;

import com.renvivex.eclass.studentzone.ui.board.PostilToolView;
import com.renvivex.libpostil.interfaces.IShapeDrawer;

public interface IToolBar {
    void setShapeDrawer(IShapeDrawer mShapeDrawer);

    void show();

    void hide();

    void onPenButtonClick();

    void onSelectButtonClick();

    void setUndoButtonEnable(boolean enable);

    void setPenButtonDrawable(int resId);

    void setOnShowPopupWindowListener(PostilToolView.OnShowPopupWindowListener listener);

    void setOnShowPenColorSelectorWindowListener(PostilToolView.OnShowPenColorSelectorWindowListener listener);


}
