/*
 * Holds the mutable per-piece state of a quiz animation: bitmap, position, transform matrix,
 * speed, alpha and rotation.
 */
package com.renvivex.eclass.client.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 每个quiz动画小块的状态信息
 */

public class QuizAnimPieceInfo {
    //图片
    public Bitmap piece;
    //x坐标
    public int x;
    //y坐标
    public int y;
    //转动的幅度
    public Matrix matrix;
    //转动的速度
    public int speed;
    //透明度
    public int alpha;

    public int rotationSpeed;
    public int currentRotation;
}
