/*
 * Lets a component send an Action together with optional arguments.
 */
package com.renvivex.eclass.client.view.web;

import com.renvivex.clvlib.core.Action;

public interface SendActionListener {

    public void sendAction(Action action, Object... objs);
}
