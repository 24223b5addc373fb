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

    /**
     * Fills a sphere of radius r in groups of 6 vertices (two triangles a quad): (int)(stepMax /
     * stepJ) latitude bands of (int)(360 / stepI) quads each. Latitude 0 is the -y pole; the
     * texture maps it to the middle of the fisheye frame and latitude stepMax to its rim.
     */
    static void fillSphere(float[] vertices, float[] normals, float[] texCoords, float r, float stepJ, float stepI, float stepMax) {
        int rows = (int) (stepMax / stepJ), cols = (int) (360f / stepI), k = 0;
        for (int j = 0; j < rows; j++) {
            float t0 = j * stepJ, t1 = Math.min((j + 1) * stepJ, stepMax);
            for (int i = 0; i < cols; i++) {
                float p0 = i * stepI, p1 = (i + 1) * stepI;
                float[][] quad = {{t0, p0}, {t1, p0}, {t1, p1}, {t0, p0}, {t1, p1}, {t0, p1}};
                for (float[] tp : quad) {
                    double t = Math.toRadians(tp[0]), p = Math.toRadians(tp[1]);
                    float nx = (float) (Math.sin(t) * Math.cos(p)), ny = (float) -Math.cos(t), nz = (float) (Math.sin(t) * Math.sin(p));
                    putVertex(vertices, normals, texCoords, k++, r * nx, r * ny, r * nz, nx, ny, nz, tp[0] / stepMax, p);
                }
            }
        }
    }

    /**
     * Writes vertex k: position, normal and the fisheye texture point at radius rad (0..1 of the
     * frame's half width) and angle p.
     */
    static void putVertex(float[] vertices, float[] normals, float[] texCoords, int k, float x, float y, float z, float nx, float ny, float nz, float rad, double p) {
        vertices[3 * k] = x;
        vertices[3 * k + 1] = y;
        vertices[3 * k + 2] = z;
        normals[3 * k] = nx;
        normals[3 * k + 1] = ny;
        normals[3 * k + 2] = nz;
        texCoords[2 * k] = (float) (0.5 + 0.5 * rad * Math.cos(p));
        texCoords[2 * k + 1] = (float) (0.5 + 0.5 * rad * Math.sin(p));
    }





}
