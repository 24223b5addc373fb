package com.mc.models.jni;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Builds the mesh of the current view mode (bowl, disc, sphere or cylinder around the y axis,
 * of the given radius) with texture coordinates that sample the round fisheye frame, and draws it.
 */
public class PrimitivesJni {
    private static PrimitivesJni instance;
    private static final int SEGMENTS = 48;
    private static final int RINGS = 24;
    private static FloatBuffer positions;
    private static FloatBuffer texCoords;
    private static int vertexCount;
    private static int primitive = GLES20.GL_TRIANGLES;

    public static PrimitivesJni getInstance(){

        if(instance == null) {
            instance = new PrimitivesJni();
        }
        return instance;
    }

    public void drawPoints(float radius, float offset, float width){
        buildBowl(radius,width, offset, 0f);
    }

    public void drawQuads(float radius, float offset, float width, float height){
        buildDisc(radius,width, offset, height, 0f);
    }

    public void drawLines(float radius, float offset, float width){
        buildSphere(radius, width, offset, 0f);
    }

    public void drawTriangles(float radius, float offset, float width){
        buildCylinder(radius, width, offset, 0f);
    }

    public void setDrawMode(int mode){
        setPrimitive(mode);
    }

    public void setPointSize(int size){
        applyPointSize(size);
    }

    public void reset(){
        clearMesh();
    }

    public void flush(){
        flushGl();
    }

    public void enablePositionAttribute(int location) {
        if (positions != null) {
            GLES20.glVertexAttribPointer(location, 3, GLES20.GL_FLOAT, false, 12, positions);
            GLES20.glEnableVertexAttribArray(location);
        }
    }

    public void enableTexCoordAttribute(int location) {
        if (texCoords != null) {
            GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 8, texCoords);
            GLES20.glEnableVertexAttribArray(location);
        }
    }

    public void draw() {
        if (vertexCount > 0) {
            GLES20.glDrawArrays(primitive, 0, vertexCount);
        }
    }

    public void release() {
        clearMesh();
    }

    /**
     * Fills the buffers with a RINGS x SEGMENTS grid of triangles. Grid point (u, v) samples the
     * frame at angle 2 pi u and radius v / 2 around its center; shape places it in space.
     */
    private static void build(float radius, int shape) {
        int count = RINGS * SEGMENTS * 6;
        // filled aside, then swapped in: the GL thread may be drawing the old mesh meanwhile
        FloatBuffer positions = ByteBuffer.allocateDirect(count * 12).order(ByteOrder.nativeOrder()).asFloatBuffer();
        FloatBuffer texCoords = ByteBuffer.allocateDirect(count * 8).order(ByteOrder.nativeOrder()).asFloatBuffer();
        int[][] corners = {{0, 0}, {1, 0}, {0, 1}, {1, 0}, {1, 1}, {0, 1}};
        for (int ring = 0; ring < RINGS; ring++) {
            for (int seg = 0; seg < SEGMENTS; seg++) {
                for (int[] c : corners) {
                    double phi = 2 * Math.PI * (seg + c[0]) / SEGMENTS;
                    float v = (float) (ring + c[1]) / RINGS;
                    float cos = (float) Math.cos(phi);
                    float sin = (float) Math.sin(phi);
                    texCoords.put(0.5F + 0.5F * v * cos).put(0.5F + 0.5F * v * sin);
                    double theta = shape == 1 ? v * Math.PI / 2 : v * Math.PI;
                    float r = (float) Math.sin(theta) * radius;
                    float y = -(float) Math.cos(theta) * radius;
                    if (shape == 2) {
                        // disc in the x-z plane
                        r = v * radius;
                        y = 0F;
                    } else if (shape == 4) {
                        // cylinder wall, the frame's center at the bottom and its rim at the top
                        r = radius;
                        y = (2F * v - 1F) * radius;
                    }
                    positions.put(r * cos).put(y).put(r * sin);
                }
            }
        }
        positions.position(0);
        texCoords.position(0);
        PrimitivesJni.positions = positions;
        PrimitivesJni.texCoords = texCoords;
        vertexCount = count;
    }

    // bowl: the lower half sphere
    private static void buildBowl(float radius, float offset, float width, float height) {
        build(radius, 1);
    }

    private static void setPrimitive(int mode) {
        primitive = mode;
    }

    // GLES 2 takes the point size from the shader
    private static void applyPointSize(int size) {
    }

    private static void clearMesh() {
        positions = null;
        texCoords = null;
        vertexCount = 0;
    }

    private static void flushGl() {
        GLES20.glFlush();
    }

    // flat disc, seen tilted
    private static void buildDisc(float radius, float offset, float width, float height, float scale) {
        build(radius, 2);
    }

    // whole sphere
    private static void buildSphere(float radius, float offset, float width, float height) {
        build(radius, 3);
    }

    // cylinder
    private static void buildCylinder(float radius, float offset, float width, float height) {
        build(radius, 4);
    }
}
