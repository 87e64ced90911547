/*
 * Holds one flag telling whether the sidebar is shown; the field is package-private.
 */
package com.renvivex.eclass.client.model.enow;

public class EnowRequestSidebarStatus {

    /**
     * isShow : false
     */

    boolean isShow;

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }
}
