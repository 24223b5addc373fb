/*
 * Holds view and drawing settings in static fields, so they are global. The instance getters and
 * setters all read and write the same class-wide values, whichever instance is used. A new
 * instance starts with whatever was last set.
 */
package com.mc.models.settings;

public class ModelSettings {

    public static int lineWidth = 1;
    public static int pointSize = 1;
    public static int lineCount = 1;
    public static int quadCount = 1;
    public static int triCount = 1;
    public static int colorMode = 1;
    
    /**
     * Defaults to 7, the value PrimitiveShape's constructor treats as the cylinder mode.
     */
    public static int mode = 7;
    public static int sphereDirection = 1;
    public static int overheadDirection = 1;
    public static int quadDirection = 1;
    public static int dualDirection = 1;
    public static int tiltDirection = 1;
    public static int panoramaDirection = 1;

    public ModelSettings(){
    }

    public void setMode(int m){
        // Writes the static field through this, so every instance sees the change; setViewMode
        // writes the same field, and no range is checked.
        this.mode = m;
    }

    public int getMode(){
        return mode;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public int getPointSize() {
        return pointSize;
    }

    public void setPointSize(int size) {
        this.pointSize = size;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int width) {
        this.lineWidth = width;
    }

    public void setQuadCount(int count){
        this.quadCount = count;
    }

    public int getQuadCount(){
        return quadCount;
    }

    public int getColorMode() {
        // Accessed through the class name, with the same global effect as the setters that use
        // this.
        return ModelSettings.colorMode;
    }

    public void setColorMode(int mode) {
        ModelSettings.colorMode = mode;
    }

    /**
     * Reads the same field as getMode.
     */
    public int getViewMode() {
        return mode;
    }

    public void setViewMode(int m) {
        mode = m;
    }

    public int getOverheadDirection() {
        return overheadDirection;
    }

    public void setOverheadDirection(int direction) {
        overheadDirection = direction;
    }

    public int getQuadDirection() {
        return quadDirection;
    }

    public void setQuadDirection(int direction) {
        quadDirection = direction;
    }

    public int getDualDirection() {
        return dualDirection;
    }

    public void setDualDirection(int direction) {
        dualDirection = direction;
    }

    public int getTiltDirection() {
        return tiltDirection;
    }

    public void setTiltDirection(int direction) {
        tiltDirection = direction;
    }

    public int getPanoramaDirection() {
        return panoramaDirection;
    }

    public void setPanoramaDirection(int direction) {
        panoramaDirection = direction;
    }
}
