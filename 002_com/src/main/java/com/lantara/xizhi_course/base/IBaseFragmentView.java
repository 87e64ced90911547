/*
 * Fragment views add onActivityFinish, which presenters call after a request succeeds.
 */
package com.lantara.xizhi_course.base;

public interface IBaseFragmentView extends IBaseView {
    void onActivityFinish();

}
