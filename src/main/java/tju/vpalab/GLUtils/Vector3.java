package tju.vpalab.GLUtils;

/**
 * Define a three-dimensional vector
 */
public class Vector3 {
    public float x;
    public float y;
    public float z;


    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3() {
        this(0, 0, 0);
    }

    /**
     * A null array or missing entries leave those components at 0, so {1, 2} gives {1, 2, 0}.
     * Entries past the third are ignored.
     */
    public void setFromArray(float[] a) {
        if (a != null) {
            this.x = ((a.length > 0) ? a[0] : 0);
            this.y = ((a.length > 1) ? a[1] : 0);
            this.z = ((a.length > 2) ? a[2] : 0);
        } else {
            this.x = 0;
            this.y = 0;
            this.z = 0;
        }
    }

    public Vector3 copy() {
        return new Vector3(this.x, this.y, this.z);

    }

    public Object clone() {
        return copy();
    }

    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // each component folds its high bits into the low bits; adding 0 turns -0 into 0, which
        // equals counts as the same
        int xBits = Float.floatToIntBits(this.x + 0.0f);
        int yBits = Float.floatToIntBits(this.y + 0.0f);
        int zBits = Float.floatToIntBits(this.z + 0.0f);
        result = prime * result + (xBits ^ (xBits >>> 16));
        result = prime * result + (yBits ^ (yBits >>> 16));
        result = prime * result + (zBits ^ (zBits >>> 16));
        return result;
    }

    public boolean equals(Object obj) {
        boolean result = false;
        if (this == obj)
            result = true;
        else if (!(obj instanceof Vector3))
            result = false;
        else
            result = ((this.x == ((Vector3) obj).x) && (this.y == ((Vector3) obj).y) && (this.z == ((Vector3) obj).z));
        return result;
    }

    public String toString() {
        return "{" + this.x + ", " + this.y + ", " + this.z + "}";
    }

    /**
     * 设置三维坐标 from spherical coordinates
     *
     * @param length    the distance along the line of sight
     * @param altitude  the angular distance above the equatorial plane
     * @param longitude the angular distance along the equatorial plane
     * @return Return this vector
     */
    public Vector3 setSpherical(float length, float altitude, float longitude) {
        // Altitude is measured from the +y axis, so 0 points along +y and 90 lies in the x-z
        // plane. Longitude 0 points along +z and 90 points along +x.
        this.x = (float) (length * Math.sin(Math.toRadians(altitude)) * Math.sin(Math.toRadians(longitude)));
        this.y = (float) (length * Math.cos(Math.toRadians(altitude)));
        this.z = (float) (length * Math.sin(Math.toRadians(altitude)) * Math.cos(Math.toRadians(longitude)));
        return this;
    }


    /**
     * 将三维坐标包装成球面坐标
     * Convert cartesian coordinates to spherical coordinates
     *
     * @return Return the spherical coordinates
     */
    public Vector3 toSpherical() {
        return cartesianToSpherical(this.x, this.y, this.z);
    }

    /**
     * 将三维坐标包装成球面坐标
     * Convert cartesian coordinates to spherical coordinates
     *
     * @param x the horizontal position
     * @param y the vertical position
     * @param z the length of the line of sight
     * @return the Spherical coordinates object
     */
    public static Vector3 cartesianToSpherical(float x, float y, float z) {
        // Returns r, the angle from +y and the angle around y from +z, packed into x, y and z,
        // with angles in degrees. For example, (1, 0, 1) gives about (1.414, 90, 45).
        float r = (float) Math.sqrt(x * x + y * y + z * z);
        // For the zero vector y / r is 0 / 0, so this angle comes out NaN.
        float i = (float) Math.toDegrees(Math.acos(y / r));
        float j;
        // Branch order matters here. x = 0, z = 0 takes 90 before the 270 branch, and x = 0, z > 0
        // gives 0 rather than 360, which keeps j in [0, 360). NaN inputs fall through to 0.
        if (0 <= x && 0 < z)
            j = (float) Math.toDegrees(Math.atan(x / z));
        else if (0 <= x && 0 == z)
            j = 90;
        else if (0 > z)
            j = (float) Math.toDegrees(Math.atan(x / z)) + 180;
        else if (0 >= x && 0 == z)
            j = 270;
        else if (0 >= x && 0 < z)
            j = (float) Math.toDegrees(Math.atan(x / z)) + 360;
        else
            j = 0;
        return new Vector3(r, i, j);
    }

}
