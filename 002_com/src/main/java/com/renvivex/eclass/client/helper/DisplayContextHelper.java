/*
 * Keeps the interactive displays that are open, hosts their views in one display context, and
 * shows only one of them at a time. startDisplay moves the work to the main thread. There it
 * either hands the new data to a live display of the same class, or creates a new display by
 * reflection. A new display is attached to the current context at once, or queued and the host
 * started through the IContextStarter. The host reports its lifecycle through onContextCreate and
 * onContextDestroy, and each display reports through onDisplayFinished. Every change schedules
 * updateDisplayView, which places the winning display's view in the host container and drops the
 * context once no display is left.
 */
package com.renvivex.eclass.client.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.renvivex.eclass.client.EClassModule;
import com.renvivex.eclass.client.display.BaseInteractModuleDisplay;
import com.renvivex.eclass.client.display.IContextStarter;
import com.renvivex.eclass.client.display.IDisplayContext;
import com.renvivex.log.loglib.FLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DisplayContextHelper implements BaseInteractModuleDisplay.IDisplayFinishedListener {

    private static DisplayContextHelper instance;

    /**
     * Kept in creation order, and that order decides ties in updateDisplayView: a display added
     * later beats an earlier one of equal type.
     */
    private LinkedList<BaseInteractModuleDisplay> displays = new LinkedList<>();
    /**
     * Holds work only while displayContext is null. onContextCreate runs and empties it, and
     * onContextDestroy discards it unrun.
     */
    private List<Runnable> pendingActions = new ArrayList<>();
    /**
     * The display whose view was last chosen, kept so that it can be paused when another display
     * wins.
     */
    private BaseInteractModuleDisplay currentDisplay;
    /**
     * Null means there is no host. Launches, shows and updates all branch on this field.
     */
    private IDisplayContext displayContext;
    private IContextStarter starter;

    private DisplayContextHelper() {

    }

    public static DisplayContextHelper getInstance() {
        if (instance == null) {
            synchronized (DisplayContextHelper.class) {
                if (instance == null) {
                    instance = new DisplayContextHelper();
                }
            }
        }

        return instance;
    }

    public void setContextStarter(IContextStarter starter) {
        this.starter = starter;
    }

    public void startDisplay(Context context, Bundle data, final Class<? extends BaseInteractModuleDisplay> displayClass) {
        FLog.info("DisplayContextHelper", "startDisplay: " + displayClass.getName());
        // A new main-looper Handler on each call, so callers on any thread get the launch run
        // later on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> launchDisplay(displayClass, data, context));
    }

    /**
     * When no context exists, the starter must already be set through setContextStarter, because
     * it is used here with no null check.
     */
    private void launchDisplay(final Class<? extends BaseInteractModuleDisplay> displayClass, Bundle data, Context context) {
        BaseInteractModuleDisplay findDisplay = findExistingDisplay(displayClass);
        if (findDisplay != null) {
            FLog.info("DisplayContextHelper", "start display with exist display");
            Intent intent = new Intent();
            intent.putExtras(data);
            findDisplay.handleIntent(intent);
        } else {
            createDisplay(data, displayClass);
            // The new display now sits in pendingActions. Starting the host should lead to
            // onContextCreate, which shows it.
            if (displayContext == null) {
                FLog.info("DisplayContextHelper", "start display with new activity");
                starter.startModule(context, data, displayClass);
            }
        }
    }

    private synchronized BaseInteractModuleDisplay findExistingDisplay(Class<? extends BaseInteractModuleDisplay> displayClass) {
        for (BaseInteractModuleDisplay display : displays) {
            if (display.getClass() == displayClass) {
                return display;
            }
        }

        return null;
    }

    /**
     * newInstance needs an accessible no-arg constructor. If it fails, the trace is printed and
     * nothing is added or queued.
     */
    private synchronized void createDisplay(Bundle data, Class<? extends BaseInteractModuleDisplay> displayClass) {
        try {
            FLog.info("DisplayContextHelper", "start display with new display");
            BaseInteractModuleDisplay display = displayClass.newInstance();
            Intent intent = new Intent();
            intent.putExtras(data);
            // The listener is set before the display enters the list, so a finish always comes
            // back here to remove it.
            display.setFinishedListener(this);
            displays.add(display);
            if (displayContext != null) {
                showDisplay(display, intent);
            } else {
                // Deferred until a display context has been created
                pendingActions.add(() -> showDisplay(display, intent));
            }
            FLog.info("DisplayContextHelper", "start display with new display finished");
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void showDisplay(BaseInteractModuleDisplay display, Intent intent) {
        // The order attach, createView, handleIntent matters: the view must exist before the
        // update step adds it to the container.
        display.attach(displayContext);
        display.createView();
        display.handleIntent(intent);
        scheduleUpdate();
    }

    /**
     * Queued shows run in queue order, and each schedules its own update. The final update covers
     * the case where nothing was queued.
     */
    public void onContextCreate(IDisplayContext displayContext) {
        FLog.info("DisplayContextHelper", "onContextCreate");
        this.displayContext = displayContext;
        for (Runnable action : pendingActions) {
            action.run();
        }
        pendingActions.clear();
        scheduleUpdate();
    }

    public void onContextDestroy(IDisplayContext context) {
        // The field is cleared only for the matching context. Even so, every display is finished
        // and the list is emptied whichever context is destroyed.
        if (displayContext == context) {
            displayContext = null;
        }

        pendingActions.clear();
        for (BaseInteractModuleDisplay display : displays) {
            display.finish();
        }
        displays.clear();
        // Clears Glide's in-memory image cache once all displays are gone.
        Glide.get(EClassModule.getContext()).clearMemory();
    }

    private void scheduleUpdate() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(this::updateDisplayView);
    }

    private void updateDisplayView() {
        if (displayContext == null) {
            return;
        }

        // With no displays left, the host is invalidated and forgotten, so the next launch starts
        // a fresh host through the starter.
        if (displays.isEmpty()) {
            FLog.info("DisplayContextHelper", "finish because display empty");
            displayContext.invalidate();
            displayContext = null;
            return;
        }

        // Pick the last display with the highest type
        BaseInteractModuleDisplay targetDisplay = null;
        // Example: types A=1, B=2, C=2, D=0 in that order. A is taken first, then B (2>=1), then C
        // (2>=2), and D is skipped (0<2), so C is shown.
        for (BaseInteractModuleDisplay display : displays) {
            if (targetDisplay == null || display.getType() >= targetDisplay.getType()) {
                targetDisplay = display;
            }
        }

        FLog.info("DisplayContextHelper", "show display: " + targetDisplay);
        // Only a display that loses the top place is paused. No resume call is made here for the
        // new winner.
        if (currentDisplay != null && currentDisplay != targetDisplay) {
            currentDisplay.onPause();
        }

        currentDisplay = targetDisplay;
        // A view can have only one parent, so it is detached from any other parent first. addView
        // appends, so the winner is drawn above views already in the container.
        if (currentDisplay != null && currentDisplay.getView() != null && currentDisplay.getView().getParent() != displayContext.getContainer()) {
            if (currentDisplay.getView().getParent() != null) {
                ((ViewGroup) currentDisplay.getView().getParent()).removeView(currentDisplay.getView());
            }

            FLog.info("DisplayContextHelper", "add display: " + currentDisplay);
            displayContext.getContainer().addView(currentDisplay.getView());
        }
    }

    @Override
    public synchronized void onDisplayFinished(BaseInteractModuleDisplay display, Bundle state) {
        FLog.info("DisplayContextHelper", "onFinish: " + (Class) display.getClass());
        if (display.getView() != null && display.getView().getParent() != null) {
            ((ViewGroup) display.getView().getParent()).removeView(display.getView());
        }
        Class displayClass = display.getDisplayClass();
        if (displayClass != null) {
            BaseInteractModuleDisplay findDisplay = findExistingDisplay(displayClass);
            if (findDisplay != null) {
                findDisplay.restoreState(state);
            }
        }
        displays.remove(display);
        if (displays.isEmpty() && displayContext != null) {
            displayContext.invalidate();
            displayContext = null;
        }
        scheduleUpdate();
    }
}
