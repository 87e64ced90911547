/*
 * Enum singleton MAXME that builds the conference, media and whiteboard service implementations
 * from an application Context and hands them out through getters. The getters return null until
 * init has run, and init does nothing while the flag is already set.
 */
package com.synevel.maxme;

import android.content.Context;

import com.synevel.maxme.implement.MaxConferenceServiceImpl;
import com.synevel.maxme.implement.MaxMediaServiceImpl;
import com.synevel.maxme.implement.MaxWhiteboardServiceImpl;

import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

public enum MaxMeFactory {

    MAXME;

    private AtomicBoolean mIsInited = new AtomicBoolean(false);

    private MaxConferenceService mMaxConferenceService;

    private MaxMediaService mMaxMediaService;
    private MaxWhiteboardService mMaxWhiteboardService;

    public void init(@NotNull Context appContext) {

        if (!mIsInited.get()) {
            mIsInited.set(true);

            mMaxConferenceService = new MaxConferenceServiceImpl(appContext);
            mMaxMediaService = new MaxMediaServiceImpl(appContext);
            mMaxWhiteboardService = new MaxWhiteboardServiceImpl(appContext);
        }
    }

    /**
     * Only the media service gets deInit; the stored instances stay in place, and clearing the
     * flag lets a later init replace all three with new ones.
     */
    public void deInit() {
        if (mIsInited.get()) {
            mIsInited.set(false);
            mMaxMediaService.deInit();
        }
    }

    public MaxConferenceService getMaxConferenceService() {
        return mMaxConferenceService;
    }

    public MaxMediaService getMaxMediaService() {
        return mMaxMediaService;
    }

    public MaxWhiteboardService getMaxWhiteboardService() {
        return mMaxWhiteboardService;
    }

    public String getSDKVersion() {
        return "2.5.75.df4634ee";
    }
}
