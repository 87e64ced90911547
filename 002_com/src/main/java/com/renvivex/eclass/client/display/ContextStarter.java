/*
 * Starts a module by starting DisplayService with an intent whose extras are copied from the given
 * bundle through putExtras.
 */
package com.renvivex.eclass.client.display;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ContextStarter implements IContextStarter {

    @Override
    public void startModule(Context context, Bundle bundle, Class<? extends BaseInteractModuleDisplay> moduleDisplayClass) {

        Intent intent = new Intent(context, DisplayService.class);
        intent.putExtras(bundle);
        context.startService(intent);
    }
}
