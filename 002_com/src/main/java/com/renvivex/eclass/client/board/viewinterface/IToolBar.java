/*
 * Contract a board uses to drive its toolbar: visibility, select and pen button actions, undo and
 * pen-icon state, popup-window callbacks, and the shape drawer that the tools act on.
 */
package com.renvivex.eclass.client.board.viewinterface;

import com.renvivex.eclass.client.view.board.PostilToolView;
import com.renvivex.libpostil.interfaces.IShapeDrawer;

public interface IToolBar {
    void show();

    void hide();

    void onSelectButtonClick();

    void onPenButtonClick();

    void setUndoButtonEnable(boolean enable);

    void setPenButtonDrawable(int resId);

    void setOnShowPenColorSelectorWindowListener(PostilToolView.OnShowPenColorSelectorWindowListener colorSelectorWindowListener);

    void setOnShowPopupWindowListener(PostilToolView.OnShowPopupWindowListener popupWindowListener);

    void setShapeDrawer(IShapeDrawer shapeDrawer);
}
