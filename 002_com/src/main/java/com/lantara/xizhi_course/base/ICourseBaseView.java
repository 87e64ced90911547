/*
 * View contract for course screens: the presenter pushes bottom buttons and remark (corpus)
 * entries here for rendering.
 */
package com.lantara.xizhi_course.base;

import com.lantara.xizhi_course.dto.bean.CQTButtonBean;
import com.lantara.xizhi_course.dto.bean.CQTCorpusBean;

import java.util.ArrayList;

public interface ICourseBaseView extends IBaseView {
    //主界面渲染
    void showButtons(ArrayList<CQTButtonBean> buttons);
    void loadCorpus(ArrayList<CQTCorpusBean> corpus);
}
