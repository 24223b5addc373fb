package tju.vpalab.Models;

/**
 * 调用ndk编写的生成球面数据c函数。精细度调节
 */
public final class SphereF extends Model {
    //半径
    private final float radius;
    //细分数
    private final float latitudeStep;//v
    private final float longitudeStep;//u

    /**
     * Default constructor
     */
    public SphereF() {
        // The defaults are radius 100 and 5 degree horizontal and vertical steps.
        this(100f, 5f, 5f);
    }

    /**
     * Constructor
     */
    public SphereF(float radius, float longitudeStep, float latitudeStep) {
        this.radius = radius;//半径
        this.longitudeStep = longitudeStep;//水平细分角度
        this.latitudeStep = latitudeStep;//竖直细分角度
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
        // The argument order is latitude then longitude, the reverse of the constructor. The
        // defaults yield 15552 vertices, so 46656 floats each for positions and normals.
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
    private void init_ndk(int maxDivisions, float[] vertices, float[] normals, float[] texCoords, float r, float stepJ, float stepI, float stepMax) {
        fillSphere(vertices, normals, texCoords, r, stepJ, stepI, stepMax);
    }
}
