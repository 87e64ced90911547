/*
 * Callback with one method that receives an EnowRequestBean request.
 */
package com.renvivex.eclass.studentzone.studytask.ui.listener;

import com.renvivex.eclass.studentzone.studytask.vo.cooperation.EnowRequestBean;

public interface ENJSCallListener {

    void onRequest(EnowRequestBean requestBean);
}
