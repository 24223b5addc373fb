package tju.vpalab.Models;

/**
 * 圆柱面模型，数据由ndk函数生成
 */
public final class Cylinder extends Model {
    //圆柱 半径
    private final float radius;
    //圆柱 高度
    private final float height;
    //圆周细分角度
    private final float angleStep;
    //高度细分步长
    private final float heightStep;

    /**
     * Default constructor
     */
    public Cylinder() {
        // The defaults are radius 100, height 300, a 5 degree angle step and, through the next
        // constructor, height step 1.
        this(100f, 300f, 5f);
    }

    /**
     * Constructor
     */
    public Cylinder(float radius, float height, float angleStep) {
        this(radius, height, angleStep, 1);
    }

    /**
     * Constructor
     */
    public Cylinder(float radius, float height, float angleStep, float heightStep) {
        this.radius = radius;//半径
        this.height = height;//高度
        this.angleStep = angleStep;//圆周细分角度
        this.heightStep = heightStep;//高度细分步长
    }

    /**
     * 构建过程调用ndk函数
     */
    @Override
    public void build() {
        //总顶点数
        vertexCount = (int) (360f / angleStep + 1) * (int) (height / heightStep) * 6;
        //分配顶点数据数组
        vertices = new float[vertexCount * 3];
        normals = new float[vertexCount * 3];
        texCoords = new float[vertexCount * 2];
        // With the defaults, vertexCount is 73 × 300 × 6 = 131400, so vertices holds 394200 floats
        // and texCoords 262800. The native code must stay within these sizes. The final 0 is
        // startLatitude.
        ndk_init(getMaxDivisions(), vertices, normals, texCoords, radius, height, angleStep, heightStep, 0);
    }

    /**
     * 调用ndk函数ndk_init()生成圆柱面数据
     *
     * @param vertices  用于存储顶点数据的数组
     * @param normals   用于存储法线数据的数组
     * @param texCoords 用于存储纹理坐标数据的数组
     * @param r         半径
     * @param angleStep 圆周细分角度
     */
    private void ndk_init(int max_divisions, float[] vertices, float[] normals, float[] texCoords, float r, float height, float angleStep, float heightStep, float startLatitude) {
        // (int)(360 / angleStep + 1) columns, the last one closing at 360, by (int)(height /
        // heightStep) rows from y = -height/2 up. Row latitudes run from startLatitude at the
        // bottom to 180 at the top, mapped onto the fisheye frame as on the spheres.
        int cols = (int) (360f / angleStep + 1), rows = (int) (height / heightStep), k = 0;
        for (int j = 0; j < rows; j++) {
            float y0 = -height / 2 + j * heightStep, y1 = Math.min(y0 + heightStep, height / 2);
            for (int i = 0; i < cols; i++) {
                float a0 = Math.min(i * angleStep, 360f), a1 = Math.min((i + 1) * angleStep, 360f);
                float[][] quad = {{y0, a0}, {y1, a0}, {y1, a1}, {y0, a0}, {y1, a1}, {y0, a1}};
                for (float[] ya : quad) {
                    double p = Math.toRadians(ya[1]);
                    float nx = (float) Math.cos(p), nz = (float) Math.sin(p);
                    float lat = startLatitude + (180f - startLatitude) * (ya[0] + height / 2) / height;
                    putVertex(vertices, normals, texCoords, k++, r * nx, ya[0], r * nz, nx, 0, nz, lat / 180f, p);
                }
            }
        }
    }
}
