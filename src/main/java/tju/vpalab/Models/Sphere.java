package tju.vpalab.Models;

/**
 * 调用ndk编写的生成球面数据c函数。精细度调节
 */
public final class Sphere extends Model {
    //细分数
    private final float latitudeStep;//v
    private final float longitudeStep;//u
    //半径
    private final float radius;

    /**
     * Default constructor
     */
    public Sphere() {
        // The defaults are radius 100 and 5 degree longitude and latitude steps.
        this(100f, 5f, 5f);
    }

    /**
     * Constructor
     */
    public Sphere(float radius, float longitudeStep, float latitudeStep) {
        this.radius = radius;//半径
        this.longitudeStep = longitudeStep;//经度细分数
        this.latitudeStep = latitudeStep;//纬度细分数
    }

    /**
     * 构建过程调用ndk函数
     */
    @Override
    public final void build() {
        //总顶点数
        vertexCount = (int) (360f / longitudeStep) * (int) (180f / latitudeStep) * 6;
        //分配顶点数据数组
        vertices = new float[vertexCount * 3];
        normals = new float[vertexCount * 3];
        texCoords = new float[vertexCount * 2];
        // The constructor takes longitude first, but here latitude is passed first, as stepJ. The
        // defaults give 72 × 36 × 6 = 15552 vertices, which is 46656 position floats.
        init_ndk(getMaxDivisions(), vertices, normals, texCoords, radius, latitudeStep, longitudeStep, 180f);
    }

    /**
     * 调用ndk函数init_ndk()生成球面数据
     *
     * @param vertices  用于存储球面顶点数据的数组
     * @param normals   用于存储球面法线数据的数组
     * @param texCoords 用于存储球面纹理坐标数据的数组
     * @param r         半径
     */
    private void init_ndk(int max_divisions, float[] vertices, float[] normals, float[] texCoords, float r, float stepJ, float stepI, float stepMax) {
        fillSphere(vertices, normals, texCoords, r, stepJ, stepI, stepMax);
    }
}
