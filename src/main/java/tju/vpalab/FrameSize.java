/*
 * Holds one frame width and height in static fields shared by the whole process; both start at 0
 * until set.
 */
package tju.vpalab;

public abstract class FrameSize {
    private static int width = 0;
    private static int height = 0;

    public static int getWidth() {
        return width;
    }

    public static void setWidth(int w) {
        width = w;
    }

    public static int getHeight() {
        return height;
    }

    public static void setHeight(int h) {
        height = h;
    }
}
