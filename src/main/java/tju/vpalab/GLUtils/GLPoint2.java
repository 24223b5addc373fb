/*
 * Float 2D point built on Android's PointF, adding copy and clone, which both return a new
 * GLPoint2 with the same coordinates.
 */
package tju.vpalab.GLUtils;

import android.graphics.PointF;

/**
 * GLPoint2 点类
 * 元素值为float
 */
public class GLPoint2 extends PointF {

    public GLPoint2() {
        this(0f, 0f);
    }

    public GLPoint2(float x, float y) {
        super(x, y);
    }

    public GLPoint2 copy() {
        return new GLPoint2(this.x, this.y);
    }

    /**
     * Delegates to copy() rather than super.clone(), so even a subclass yields a plain GLPoint2.
     */
    public Object clone() {

        return copy();
    }
}
