package com.mc.models.jni;

public class PrimitivesJni {
    private static PrimitivesJni instance;

    static {
        System.loadLibrary("mcmodels");
    }

    public static PrimitivesJni getInstance(){

        if(instance == null) {
            instance = new PrimitivesJni();
        }
        return instance;
    }

    public void drawPoints(float count, float offset, float width){
        func028(count,width, offset, 0f);
    }

    public void drawQuads(float count, float offset, float width, float height){
        func033(count,width, offset, height, 0f);
    }

    public void drawLines(float count, float offset, float width){
        func034(count, width, offset, 0f);
    }

    public void drawTriangles(float count, float offset, float width){
        func035(count, width, offset, 0f);
    }

    public void setDrawMode(int mode){
        func029(mode);
    }

    public void setPointSize(int size){
        func030(size);
    }

    public void reset(){
        func031();
    }

    public void flush(){
        func032();
    }

    private static native void func028(float count,float offset, float width, float height);

    private static native void func029(int mode);

    private static native void func030(int size);

    private static native void func031();

    private static native void func032();

    private static native void func033(float count, float offset, float width, float height, float scale);

    private static native void func034(float count, float offset, float width, float height);

    private static native void func035(float count, float offset, float width, float height);
}
