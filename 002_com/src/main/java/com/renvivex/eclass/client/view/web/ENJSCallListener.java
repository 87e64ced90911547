/*
 * Receives request beans parsed from page script through the bridge.
 */
package com.renvivex.eclass.client.view.web;

import com.renvivex.eclass.client.model.enow.EnowRequestBean;

public interface ENJSCallListener {
    void sendAction(EnowRequestBean actionBean);
}
