/*
 * Implements IScreenShotHandler with a createScreenShot that returns null for every width and
 * height.
 */
package com.renvivex.eclass.client.controller;

import android.graphics.Bitmap;

import com.renvivex.eclass.client.base.IScreenShotHandler;

public class ScreenShotHandler implements IScreenShotHandler {

    @Override
    public Bitmap createScreenShot(int width, int height) {
        return null;
    }
}
