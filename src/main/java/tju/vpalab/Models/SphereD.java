package tju.vpalab.Models;

/**
 * 球面模型，数据由ndk函数生成
 **/
public final class SphereD extends Model {


    //细分数
    private final float latitudeStep;//v
    private final float longitudeStep;//u
    //半径
    private final float radius;

    /**
     * Default constructor
     */
    public SphereD() {
        // The defaults are radius 100 and 5 degree longitude and latitude steps.
        this(100f, 5f, 5f);
    }

    /**
     * Constructor
     */
    public SphereD(float radius, float longitudeStep, float latitudeStep) {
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
        // Latitude goes in before longitude, unlike the constructor. The defaults give 72 × 36 × 6
        // = 15552 vertices, so the arrays hold 46656, 46656 and 31104 floats.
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
