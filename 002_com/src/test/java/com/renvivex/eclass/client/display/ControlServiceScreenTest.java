package com.renvivex.eclass.client.display;

import com.renvivex.eclass.client.service.EClassControlService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The classroom screens that the control service opens when the teacher's command enters them: the
 * service is created after the connection, for each test, and destroyed at its end.
 */
public abstract class ControlServiceScreenTest extends ClassroomScreenTest {

    private ServiceController<EClassControlService> control;

    @Before
    public void controlService() {
        control = Robolectric.buildService(EClassControlService.class).create();
    }

    @After
    public void noControlService() {
        control.destroy();
    }
}
