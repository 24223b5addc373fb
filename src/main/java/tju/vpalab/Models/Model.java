package tju.vpalab.Models;

import tju.vpalab.FrameSize;

/**
 * Model接口类:所有模型均需实现此接口内的方法
 */
public abstract class Model {

    int vertexCount;
    float vertices[];

    public float[] getVertices(){
        return vertices;
    }
    float normals[];
    float texCoords[];


    public float[] getTexCoords(){
        return texCoords;
    }

    float red = 0f;
    float green = 0f;
    float blue = 0f;

    /**
     * ndk内编写的生成球面数据的函数，
     * 均已实现该接口方法
     */
    public abstract void build();

    /**
     * 角度的值域范围判定
     */
    public float normalizeAngle(float x, float min, float max) {
        // For the range 0..360 the angle wraps by one turn only, so 370 becomes 10 and 730 becomes
        // 370. Any other range is clamped to min or max.
        float ret = x;
        if (x > max) {
            if (0 == min && 360 == max)
                ret -= 360;
            else
                ret = max;
        } else if (x < min) {
            if (0 == min && 360 == max)
                ret += 360;
            else
                ret = min;
        }
        return ret;
    }

    /**
     * Only the first vertex is returned, as (x, y, z, 1). Before build() fills vertices, the
     * result is all zeros.
     */
    public float[] getHomogeneousVertex(){
        float[] result = new float[4];
        if (this.vertices == null)
            result = new float[] {0, 0, 0, 0};
        else
            result = new float[] {this.vertices[0], this.vertices[1], this.vertices[2], 1};
        return result;
    }

    protected int getMaxDivisions(){
        return Math.min(FrameSize.getHeight(), FrameSize.getWidth());
    }





}
