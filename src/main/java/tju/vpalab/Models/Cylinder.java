package tju.vpalab.Models;

/**
 * 圆柱面模型，数据由ndk函数生成
 */
public final class Cylinder extends Model {
    /**
     * 加载ndk库，ndk_init()用于生成圆柱面数据
     */
    static {
        // The library must be loaded before ndk_init runs. The sphere classes load the same
        // library.
        System.loadLibrary("Models");
    }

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
    private native void ndk_init(int max_divisions, float[] vertices, float[] normals, float[] texCoords, float r, float height, float angleStep, float heightStep, float startLatitude);
}
