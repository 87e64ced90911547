/*
 * Chooses one device-specific controller when the single instance is first built and forwards
 * every enable and setState call to it. One variant broadcasts a "com.hra.state" intent, another
 * switches home, status bar and recents through policyManager, and the fallback ignores both
 * calls, so callers never need to check the device themselves.
 */
package com.renvivex.eclass.client.controller;

import android.app.mia.MiaMdmPolicyManager;
import android.content.Intent;

import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.utils.DeviceUtils;
import com.renvivex.log.loglib.FLog;

public class CustomSystemController {

    private static CustomSystemController instance;
    private IController controller;
    private static final String logTag = "CustomSystemController";

    private CustomSystemController() {
        try {
            if (DeviceUtils.isRenvivexHra()) {
                controller = new HRAController();
            } else if (DeviceUtils.isTb3X70()) {
                FLog.info(logTag, "is Lenovo");
                controller = new LenovoController();
            } else {
                controller = new DefaultController();
            }
        } catch (NoClassDefFoundError e) {
            controller = new DefaultController();
        }
    }

    public static CustomSystemController getInstance() {
        if (instance == null) {
            synchronized (CustomSystemController.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from building two instances.
                if (instance == null) {
                    instance = new CustomSystemController();
                }
            }
        }
        return instance;
    }

    public void enable() {
        controller.enable();
    }

    public void setState(boolean opened) {
        controller.setState(opened);
    }

    private interface IController {

        void enable();

        void setState(boolean opened);
    }

    private static class HRAController implements IController {

        @Override
        public void setState(boolean opened) {
            Intent intent = new Intent("com.hra.state");
            // The flag is inverted: opened true broadcasts state false, while enable always
            // broadcasts true.
            intent.putExtra("state", !opened);
            EClassModule.getContext().sendBroadcast(intent);
        }

        @Override
        public void enable() {
            Intent intent = new Intent("com.hra.state");
            intent.putExtra("state", true);
            EClassModule.getContext().sendBroadcast(intent);
        }
    }

    private static class LenovoController implements IController {

        private MiaMdmPolicyManager policyManager = new MiaMdmPolicyManager(EClassModule.getContext());
        /**
         * Presets used only by enable: home and status bar locked, recents left usable.
         */
        private boolean lockHome = true;
        private boolean lockStatusBar = true;
        private boolean lockRecents = false;

        @Override
        public void setState(boolean opened) {
            // Unlike enable, one flag drives all three: opened true disables home, status bar and
            // recents together.
            policyManager.setHomeDisabled(opened);
            policyManager.setStatusBarDisabled(opened);
            policyManager.setRecentsDisabled(opened);
        }

        @Override
        public void enable() {
            policyManager.setHomeDisabled(lockHome);
            policyManager.setStatusBarDisabled(lockStatusBar);
            policyManager.setRecentsDisabled(lockRecents);
        }
    }

    private static class DefaultController implements IController {

        @Override
        public void setState(boolean opened) {
        }

        @Override
        public void enable() {
        }
    }
}
