package com.renvivex.eclass.client;

import android.app.Application;

import com.renvivex.clvlib.core.CoreManager;
import com.renvivex.clvlib.logic.BaseLogic;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the classroom client inside the app: the module root and the logics on the action bus.
 */
public class EClassApplication {

    private static final List<Class<? extends BaseLogic>> LOGICS = Arrays.asList();

    public static synchronized void init(Application application) {
        if (EClassModule.getInstance() != null) {
            return;
        }
        EClassModule.init(application);
        CoreManager coreManager = CoreManager.getInstance();
        for (Class<? extends BaseLogic> logic : LOGICS) {
            coreManager.registerLogic(logic);
        }
        coreManager.init();
    }
}
