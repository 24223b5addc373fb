package com.mc.models.settings;

public class ModelSettings {

    public static int lineWidth = 1;
    public static int pointSize = 1;
    public static int lineCount = 1;
    public static int quadCount = 1;
    public static int triCount = 1;
    public static int colorMode = 1;
    
    public static int mode = 7;

    public ModelSettings(){
    }

    public void setMode(int m){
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
        return ModelSettings.colorMode;
    }

    public void setColorMode(int mode) {
        ModelSettings.colorMode = mode;
    }
}
