/*
 * Callback that receives a request bean to send as an action.
 */
package com.renvivex.eclass.studentzone.ui.listener;

import com.renvivex.eclass.studentzone.vo.cooperation.EnowRequestBean;

public interface ENJSCallListener {
    void sendAction(EnowRequestBean requestBean);
}
