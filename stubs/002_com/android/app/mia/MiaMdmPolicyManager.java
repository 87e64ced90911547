// Plain stand-in for a tablet ROM's device-policy service (a device, not served by any registry):
// it keeps the three switches that the classroom client sets while a quiz is open.
package android.app.mia;

import android.content.Context;

public class MiaMdmPolicyManager {

    private boolean homeDisabled;
    private boolean statusBarDisabled;
    private boolean recentsDisabled;

    public MiaMdmPolicyManager(Context context) {
    }

    public void setHomeDisabled(boolean disabled) {
        homeDisabled = disabled;
    }

    public void setStatusBarDisabled(boolean disabled) {
        statusBarDisabled = disabled;
    }

    public void setRecentsDisabled(boolean disabled) {
        recentsDisabled = disabled;
    }
}
