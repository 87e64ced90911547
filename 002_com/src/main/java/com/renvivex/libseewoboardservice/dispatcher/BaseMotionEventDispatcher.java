/*
 * Bridges a remote board service to a local View. It binds to the service over AIDL and registers
 * a callback whose motion reports, scaled from a 0..65535 range, are mapped onto the view and
 * injected as touch events. It also filters the view's own touches according to the configured
 * TouchStrategy. attachView() wraps any touch listener already on the view, adds a layout listener
 * and starts a timer that retries binding every 2 seconds while the dispatcher is active.
 * Connection messages, the active flag from start()/stop() and the touching flag from the remote
 * pointer together decide whether local touches pass through, and release() tears all of this
 * down.
 */
package com.renvivex.libseewoboardservice.dispatcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;

import com.renvivex.libseewoboardservice.RenvivexBoardServiceConfig;
import com.renvivex.libseewoboardservice.interfaces.IExternalDeviceListener;
import com.renvivex.libseewoboardservice.interfaces.IMotionEventDispatcher;
import com.renvivex.seewoboardservice.IAidlCallInterface;
import com.renvivex.seewoboardservice.IAidlCallbackInterface;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

abstract class BaseMotionEventDispatcher implements ServiceConnection, IMotionEventDispatcher {

    /**
     * The default config (FixXy, BothScreenAndBoard) is paired with a FitXyTransfer; setConfig()
     * replaces both together.
     */
    private RenvivexBoardServiceConfig config = new RenvivexBoardServiceConfig.Builder().build();
    private IPointerTransfer pointerTransfer = new FitXyTransfer();

    private View view;
    protected OnTouchListener touchListener;
    private OnTouchListener userTouchListener;
    private IExternalDeviceListener deviceListener;

    private IAidlCallInterface service;

    /**
     * active is set by start()/stop(); released stops rebinding after a disconnect; touching is
     * true between a remote down or hover-enter and the matching up or hover-exit; connected
     * follows the service's onConnect and onDisConnect messages.
     */
    private boolean active;
    private boolean released;
    private boolean touching;
    private Timer timer;
    private boolean connected;

    /**
     * Centre-crop bounds depend on the view's width and height, so they are recomputed on every
     * layout change.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            pointerTransfer.updateLayout();
        }
    };

    BaseMotionEventDispatcher() {
        touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (view == null) {
                    return false;
                }
                // A touch reaches the view if any of these hold: both sources are allowed, no
                // board is connected, the device id is 0 (which also holds for the events injected
                // below, since dispatchTouchEvent runs this listener), no remote stroke is in
                // progress, or the dispatcher is inactive. So with BoardOnly, a connected board,
                // an active dispatcher and a remote stroke under way, touches from other devices
                // are swallowed.
                if (config.getTouchStrategy() == RenvivexBoardServiceConfig.TouchStrategy.BothScreenAndBoard
                        || !connected
                        || event.getDeviceId() == 0
                        || !touching || !active) {
                    return dispatchTouch(view, event);
                }
                return false;
            }
        };
    }

    /**
     * Passes the event to the listener the view had before attachView() replaced it, or to the
     * view's own onTouchEvent when there was none, so existing touch handling keeps working.
     */
    private boolean dispatchTouch(View view, MotionEvent event) {
        return userTouchListener != null ?
                userTouchListener.onTouch(view, event)
                : view.onTouchEvent(event);
    }

    @Override
    public IMotionEventDispatcher setListener(IExternalDeviceListener listener) {
        this.deviceListener = listener;
        return this;
    }

    /**
     * A null config is ignored; otherwise the scale type picks the pointer mapping. A new
     * CenterCropTransfer has no source size, so it maps every point to (0,0) until the service
     * sends onSizeConfirmed again.
     */
    @Override
    public IMotionEventDispatcher setConfig(RenvivexBoardServiceConfig config) {
        if (config != null) {
            this.config = config;
            switch (config.getScaleType()) {
                case FixXy:
                    pointerTransfer = new FitXyTransfer();
                    break;
                case CenterCrop:
                    pointerTransfer = new CenterCropTransfer();
                    break;
                default:
                    pointerTransfer = new FitXyTransfer();
                    break;
            }
        }
        return this;
    }

    @Override
    public void start() {
        // When already bound, this tells the service that this view, identified by its hashCode,
        // is active; when not yet bound, onServiceConnected sends the same message once binding
        // succeeds.
        active = true;
        if (service != null) {
            try {
                service.sendMessage("active", String.valueOf(view.hashCode()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        // Only clears the flag: the timer stops trying to bind and local touches pass through, but
        // an existing binding stays.
        active = false;
    }

    /**
     * A dispatcher with no view returns at once, so a second call does nothing. The empty event
     * with this view's id and a null callback mirrors the registration in onServiceConnected; if
     * no service is bound, the exception is only printed. Setting released stops
     * onServiceDisconnected from scheduling a rebind.
     */
    @Override
    public void release() {
        if (view == null) {
            return;
        }
        deviceListener = null;
        try {
            service.sendMessageWithCallback("", String.valueOf(view.hashCode()), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        released = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (layoutListener != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        try {
            view.getContext().unbindService(this);
        } catch (Exception e) {
            Log.e("test", e.getMessage());
        }

        // With view cleared, the touch listener, the remote callbacks, the posted runnables, the
        // timer task and computeBounds all return early.
        view = null;
        userTouchListener = null;
    }

    // Reads the touch listener already set on the view through its private listener info
    private OnTouchListener getExistingTouchListener(View view) {
        // View has no public getter for its touch listener, so this reads the private
        // mListenerInfo and its mOnTouchListener field; if either lookup fails the result is null,
        // and touches then go to the view's own onTouchEvent.
        Object mListenerInfo = getFieldValue("mListenerInfo", view, View.class);
        if (mListenerInfo != null) {
            return (OnTouchListener) getFieldValue("mOnTouchListener", mListenerInfo, mListenerInfo.getClass());
        }
        return null;
    }

    /**
     * Only fields declared directly on srcClass are found, not inherited ones; any reflection
     * error is printed and yields null.
     */
    private Object getFieldValue(String name, Object src, Class srcClass) {
        try {
            Field mListenerInfo = srcClass.getDeclaredField(name);
            mListenerInfo.setAccessible(true);
            return mListenerInfo.get(src);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.e("test", "onServiceConnected");
        // A binding now exists, so the retry timer is stopped; if the dispatcher was released in
        // the meantime, nothing further happens.
        cancelTimer();
        if (view == null) {
            return;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        this.service = IAidlCallInterface.Stub.asInterface(service);
        try {
            // Registers a RemoteCallback under this view's hashCode with an empty event name;
            // motion reports and connection messages arrive through it.
            this.service.sendMessageWithCallback("", String.valueOf(view.hashCode()), new RemoteCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sends the active announcement that start() could not send while no service was bound.
        if (active && this.service != null) {
            try {
                this.service.sendMessage("active", String.valueOf(view.hashCode()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.e("test", "onServiceDisconnected");
        // A disconnect is reported to the listener only if a board had been connected; the service
        // is then cleared and binding is rescheduled unless the dispatcher was released.
        if (connected && deviceListener != null) {
            deviceListener.onDisconnected();
        }
        service = null;
        connected = false;
        if (!released) {
            bindToService();
        }
    }

    /**
     * A null view is ignored and leaves the dispatcher inert. The existing touch listener must be
     * read before setOnTouchListener replaces it.
     */
    void attachView(View view) {
        if (view == null) {
            return;
        }
        this.view = view;
        userTouchListener = getExistingTouchListener(this.view);
        this.view.setOnTouchListener(touchListener);
        this.view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        bindToService();
    }

    /**
     * Replaces any running timer with one that tries to bind at once and then every 2000 ms. Each
     * attempt runs only while a view is attached and the dispatcher is active, and
     * onServiceConnected cancels the timer.
     */
    private void bindToService() {
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (view != null && active) {
                        // An explicit intent that names both the action and the service's package.
                        Intent intent = new Intent("com.renvivex.RenvivexBoardService");
                        intent.setPackage("com.renvivex.seewoboardservice");
                        view.getContext().bindService(intent, BaseMotionEventDispatcher.this, Context.BIND_AUTO_CREATE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0, 2000);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Maps a remote point, given as 0..65535 on each axis, to view pixels; updateLayout and
     * setSourceSize let a mapping react to changes in the view size and the source size.
     */
    private interface IPointerTransfer {
        Point transform(float x, float y);

        void updateLayout();

        void setSourceSize(int x, int y);
    }

    /**
     * Places the source's aspect ratio inside the view: bounds is the largest centred rectangle
     * with that ratio that fits in the view, and points are mapped into it.
     */
    private class CenterCropTransfer implements IPointerTransfer {

        private int sourceWidth;
        private int sourceHeight;

        private Rect bounds = new Rect();

        @Override
        public Point transform(float x, float y) {
            // Until a source size and a laid-out view have produced non-empty bounds, every point
            // maps to (0,0).
            if (bounds.width() == 0) {
                return new Point(0, 0);
            }
            float positionX, positionY;
            // With bounds (0,250,1000,750), x=65535 and y=0 map to (1000,250), and y=65535 maps to
            // 750.
            positionX = (x / 65535F) * bounds.width() + bounds.left;
            positionY = (y / 65535F) * bounds.height() + bounds.top;
            return new Point((int) positionX, (int) positionY);
        }

        @Override
        public void setSourceSize(int x, int y) {
            sourceWidth = x;
            sourceHeight = y;
            computeBounds();
        }

        @Override
        public void updateLayout() {
            computeBounds();
        }

        private void computeBounds() {
            if (sourceWidth == 0 || sourceHeight == 0 || view == null) {
                return;
            }
            // The larger of the two ratios makes the source fit on both axes. Example: a 2000x1000
            // source in a 1000x1000 view gives ratios 2 and 1, so ratio 2, bounds 1000x500, left
            // 0, top 250.
            float ratioX = (float) sourceWidth / view.getWidth();
            float ratioY = (float) sourceHeight / view.getHeight();
            float ratio = ratioX > ratioY ? ratioX : ratioY;
            int boundsWidth = (int) (sourceWidth / ratio);
            int boundsHeight = (int) (sourceHeight / ratio);
            int left = (view.getWidth() - boundsWidth) / 2;
            int top = (view.getHeight() - boundsHeight) / 2;
            bounds.set(left, top, left + boundsWidth, top + boundsHeight);
        }
    }

    private class FitXyTransfer implements IPointerTransfer {

        @Override
        public Point transform(float x, float y) {
            float positionX, positionY;
            // Each axis is stretched independently onto the whole view, whatever the source's
            // aspect ratio: x=0 lands on the left edge and x=65535 on the right.
            positionX = (x / 65535F) * view.getWidth();
            positionY = (y / 65535F) * view.getHeight();
            return new Point((int) positionX, (int) positionY);
        }

        @Override
        public void updateLayout() {
        }

        @Override
        public void setSourceSize(int x, int y) {
        }

    }

    /**
     * Service callbacks arrive on binder threads, so injected touches are posted to the view's
     * thread rather than dispatched directly.
     */
    private class RemoteCallback extends IAidlCallbackInterface.Stub {
        @Override
        public void onMotion(float x, float y, float pressure, final int action) throws RemoteException {
            if (view == null) {
                return;
            }
            final Point point = pointerTransfer.transform(x, y);
            final float finalPressure = pressure;
            // Down and hover-enter start a remote stroke, while up and hover-exit are queued and
            // then end it; other actions are queued without changing touching.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_HOVER_ENTER) {
                touching = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_HOVER_EXIT) {
                dispatchTouch(point, finalPressure, action);
                touching = false;
                return;
            }
            dispatchTouch(point, finalPressure, action);
        }

        private void dispatchTouch(final Point point, final float finalPressure, final int action) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    // The synthesised event has an eventTime 5 ms after downTime, size 10, no meta
                    // state, zero precision, device id 0 and no edge flags; it is recycled after
                    // dispatch because obtain() takes it from a pool.
                    MotionEvent event = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis() + 5l, action, point.x, point.y, finalPressure, 10f, 0, 0f, 0f, 0, 0);
                    // The view may have been released between posting and running.
                    if (view != null) {
                        view.dispatchTouchEvent(event);
                    }
                    event.recycle();
                }
            });
        }

        @Override
        public void onMessage(String event, String message) throws RemoteException {
            // Connection state changes only while a device listener is set, so without one
            // connected stays false. onSizeConfirmed carries JSON with integer fields x and y
            // giving the source size; malformed JSON is printed and ignored.
            if (event.equals("onConnect") && deviceListener != null) {
                connected = true;
                deviceListener.onConnected();
            } else if (event.equals("onDisConnect") && deviceListener != null) {
                connected = false;
                deviceListener.onDisconnected();
            } else if (event.equals("onSizeConfirmed")) {
                try {
                    JSONObject obj = new JSONObject(message);
                    pointerTransfer.setSourceSize(obj.getInt("x"), obj.getInt("y"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
