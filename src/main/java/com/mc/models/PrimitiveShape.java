/*
 * Records a shape's size and dimensions and, when constructed, asks the shared PrimitivesJni
 * instance to rebuild its mesh for the chosen draw mode. This replaces whatever mesh that instance
 * held before.
 */
package com.mc.models;

import com.mc.models.jni.PrimitivesJni;

public class PrimitiveShape {
    float size;
    float width;
    float height;
    float scale;
    float offset;

    /**
     * Static, so all instances share it and the last constructed shape sets it.
     */
    public static int drawMode;

    public PrimitiveShape(float size, float width, float height,
                          int drawMode, int sphereDirection){
        this.size = size;
        this.width = width;
        this.height = height;

        scale = 1f;
        offset = width;
        PrimitiveShape.drawMode = drawMode;
        System.out.println("======Primitives======");
        // Modes 1, 2, 3 and 6 build the bowl, 4 the flat disc, 5 the whole sphere and 7 the
        // cylinder; 0 and any other value build nothing.
        switch (drawMode){
            case 0: break;
            case 1:
            case 2:
            case 3:
            case 6:
                drawPoints();
                break;
            case 4: drawQuads();
                break;
            case 5: drawLines();
                break;
            case 7: drawTriangles();
                break;
        }
    }

    public void drawPoints() {

        // size becomes the radius of the mesh.
        PrimitivesJni.getInstance().drawPoints(size, offset, height);
    }

    public void drawQuads() {

        PrimitivesJni.getInstance().drawQuads(size, width, height, scale);
    }

    public void drawLines() {

        PrimitivesJni.getInstance().drawLines(size, offset, height);
    }

    public void drawTriangles() {

        PrimitivesJni.getInstance().drawTriangles(size, offset, height);
    }
}
