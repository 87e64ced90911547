package com.lantara.xizhi_homework.xizhiview.xizhihwdraft;

import android.content.Context;

import com.lantara.xizhi_course.view.popupwindows.ZDraftPopuwindow;

/**
 * The homework screens' draft board: the course module's draft popup (a writing board with undo,
 * redo and clear over the question).
 */
public class XiZhiHWDraftPopupWindow extends ZDraftPopuwindow {

    public XiZhiHWDraftPopupWindow(Context context) {
        super(context);
    }
}
