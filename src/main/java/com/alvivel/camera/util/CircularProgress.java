/*
 * Draws a green ring 8 dp thick; only when setIndeterminate(true) and startSpinning() are both in
 * effect does it animate, each onDraw then posting the next redraw 16 ms later until one of them
 * is turned off.
 */
package com.alvivel.camera.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring progress view. Indeterminate and spinning, a quarter arc turns around the ring; otherwise
 * the ring is drawn still and whole.
 */
public class CircularProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean indeterminate;
    private boolean spinning;
    private float angle;

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Scaled by screen density, so on a density of 2 the stroke is 16 pixels wide.
        paint.setStrokeWidth(8 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(76, 175, 80));
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        angle = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke straddles the arc's path, so insetting by half its width keeps it inside the
        // view: a 16-pixel stroke on a 100-pixel view gives bounds from 8 to 92.
        float half = paint.getStrokeWidth() / 2;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        if (indeterminate && spinning) {
            canvas.drawArc(bounds, angle, 90, false, paint);
            // At 12 degrees a frame and 16 ms a frame, one turn takes 30 frames, roughly half a
            // second.
            angle = (angle + 12) % 360;
            postInvalidateDelayed(16);
        } else {
            canvas.drawArc(bounds, 0, 360, false, paint);
        }
    }
}
