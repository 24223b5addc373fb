/*
 * Stand-in for com.jzfish.NativeFisheye, an outside native fisheye library that is not served.
 * The player hands it each touch; it keeps the last one. Its results are not used.
 */
package com.jzfish;

import android.content.Context;

public class NativeFisheye {
    private float startX;
    private float startY;
    private int touchType;
    private float ratio = 1.0f;
    private float moveX;
    private float moveY;

    public NativeFisheye(Context context) {
    }

    public void getCoords(float x, float y) {
        startX = x;
        startY = y;
    }

    public void getTouchTypeAndRatio(int type, float ratio) {
        touchType = type;
        this.ratio = ratio;
    }

    public void getTouchcoor(int type, float dx, float dy, float vX, float vY, float x, float y) {
        touchType = type;
        moveX += dx;
        moveY += dy;
        startX = x;
        startY = y;
    }
}
