/*
 * Event object wrapping a single boolean flag, which is supplied to the constructor and exposed
 * through isRemoveA and setRemoveA.
 */
package com.lantara.xizhi_common.event;

public class RemoveActivitysKeepMainEvent {

    private boolean isRemoveA;

    public RemoveActivitysKeepMainEvent(boolean isRemoveA) {
        this.isRemoveA = isRemoveA;
    }

    public boolean isRemoveA() {
        return isRemoveA;
    }

    public void setRemoveA(boolean removeA) {
        isRemoveA = removeA;
    }
}
