/*
 * Callback told when a display context is created and destroyed.
 */
package com.renvivex.eclass.client.display;

public interface IDisplayContextListener {
    void onContextCreate(IDisplayContext displayContext);

    void onContextDestroy(IDisplayContext displayContext);
}
