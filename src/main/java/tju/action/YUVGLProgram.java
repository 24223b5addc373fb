/*
 * Draws a YUV video frame onto the triangles of a Model through OpenGL ES 2.0. The constructor
 * builds the model, takes its vertex and texture arrays into direct buffers and sets up the camera
 * for one of four orientations. Each frame, buildTextures uploads the Y plane at full size and the
 * U and V planes at half size, and drawFrame builds the shader program on first use, binds the
 * attribute buffers and the four texture units, and draws. setRotate turns the view direction in
 * spherical form and passes the new camera to SceneRenderer. The GL calls need a current GL
 * context on the calling thread.
 */
package tju.action;

import android.opengl.GLES20;
import android.support.annotation.NonNull;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import tju.vpalab.FrameSize;
import tju.vpalab.GLUtils.Vector3;
import tju.vpalab.Models.Model;

/**
 * 创建用于YUV数据的OPEN GL 相关设置
 */

public final class YUVGLProgram<T extends Model> {

    public static final int VERTICES_PER_GROUP = 6;
    /**
     * These values match the cases of the constructor's switch and of setRotate.
     */
    public static  final byte ORIENTATION_DOWN = 0;
    public static  final byte ORIENTATION_UP = 1;
    public static  final byte ORIENTATION_LEFT = 2;
    public static final byte ORIENTATION_RIGHT = 3;
    public static final int TRIANGLES_PER_GROUP = 2;
    public static final int VERTICES_PER_TRIANGLE = 3;
    public static final int LOGO_VERTICES = 6;
    public static final int VARIABLES_PER_VERTEX = 3;
    public static final int VARIABLES_PER_NORMAL = 3;
    public static final int VARIABLES_PER_TEXTURE = 2;
    public static final int LOGO_GROUP_COUNT = 1;
    /**
     * Holds 0 to 3 once the constructor has run, and chooses the angle limits and sign flips in
     * setRotate.
     */
    private byte orientation;
    private float[] vertices;
    private float[] textureCoordinates;
    /**
     * One entry per vertex, read by the shader's isLogo attribute, where a value above 0.5 samples
     * the logo texture.
     */
    private short[] isLogo;
    /**
     * Zero until buildProgram runs, and also zero if linking failed.
     */
    private int _program;
    private int _positionHandle;
    private int _coordHandle;
    private int _MatrixHandle;
    private int _yHandle;
    private int _uHandle;
    private int _vHandle;
    private int _logoTexHandle;
    private int _isLogoHandle;
    /**
     * A texture ID of 0 tells ndk_bindTexture to generate a new texture on the next upload.
     */
    private int _yTexID;
    private int _uTexID;
    private int _vTexID;
    private int _logoTexID;
    private FloatBuffer _vertices_buffer;
    private FloatBuffer _coord_buffer;
    private ShortBuffer _logo_buffer;
    /**
     * The last frame size uploaded, compared with each new frame to decide whether textures must
     * be sized anew.
     */
    private int _video_width;
    private int _video_height;
    private boolean isProgramBuilt;
    /**
     * The camera sits at the origin looking down negative Z, and setRotate changes only lookAt.
     */
    private Vector3 camPos;
    private Vector3 lookAt;
    private Vector3 upside;
    private final T model;

    public boolean isProgramBuilt() {
        return this.isProgramBuilt;
    }

    public YUVGLProgram(@NonNull T model, byte orientation) {
        this.orientation = 0;
        this._program = 0;
        this._positionHandle = 0;
        this._coordHandle = 0;
        this._MatrixHandle = 0;
        this._yHandle = 0;
        this._uHandle = 0;
        this._vHandle = 0;
        this._logoTexHandle = 0;
        this._isLogoHandle = 0;
        this._yTexID = 0;
        this._uTexID = 0;
        this._vTexID = 0;
        this._logoTexID = 0;
        this._video_width = 0;
        this._video_height = 0;
        this.isProgramBuilt = false;
        this.camPos = new Vector3(0.0F, 0.0F, 0.0F);
        this.lookAt = new Vector3(0.0F, 0.0F, -1.0F);
        this.upside = new Vector3(0.0F, 1.0F, 0.0F);
        this.model = model;
        // The throw runs before model.build(), so a null model never reaches the model's methods.
        if(this.model == null) {
            throw new NullPointerException("您没有指定模型");
        } else {
            // build() runs before the model's arrays are read, and ndk_init must come before
            // createBuffers because createBuffers reads the arrays that ndk_init stores.
            model.build();
            ndk_init(this.model.getVertices(), this.model.getTexCoords());
            this.createBuffers();
            switch(orientation) {
                case 0:
                    this.orientation = 0;
                    break;
                case 1:
                    this.orientation = 1;
                    // For the up orientation the camera's up vector is flipped to negative Y,
                    // which turns the image over without a Z rotation.
                    this.upside.setFromArray(new float[]{0.0F, -1.0F, 0.0F});
                    break;
                case 2:
                    this.orientation = 2;
                    // Left and right turn the scene about Z by minus and plus 90 degrees through
                    // the shared MatrixState, and any value outside 0 to 3 leaves the orientation
                    // at 0 with no change.
                    MatrixState.setRotateZ(-90.0F);
                    break;
                case 3:
                    this.orientation = 3;
                    MatrixState.setRotateZ(90.0F);
            }

        }
    }

    public void buildProgram() {
        // The link runs only while no program is held, so calling this again only fetches the
        // locations again.
        if(this._program <= 0) {
            this._program = createProgram();
        }

        this._MatrixHandle = GLES20.glGetUniformLocation(this._program, "u_Matrix");
        checkGLVarError(this._MatrixHandle, "Uniform", "u_Matrix");
        this._positionHandle = GLES20.glGetAttribLocation(this._program, "vPosition");
        checkGLVarError(this._positionHandle, "Attrib", "vPosition");
        this._coordHandle = GLES20.glGetAttribLocation(this._program, "a_texCoord");
        checkGLVarError(this._coordHandle, "Attrib", "a_texCoord");
        this._isLogoHandle = GLES20.glGetAttribLocation(this._program, "isLogo");
        checkGLVarError(this._isLogoHandle, "Attrib", "isLogo");
        this._yHandle = GLES20.glGetUniformLocation(this._program, "tex_y");
        checkGLVarError(this._yHandle, "Uniform", "tex_y");
        this._uHandle = GLES20.glGetUniformLocation(this._program, "tex_u");
        checkGLVarError(this._uHandle, "Uniform", "tex_u");
        this._vHandle = GLES20.glGetUniformLocation(this._program, "tex_v");
        checkGLVarError(this._vHandle, "Uniform", "tex_v");
        this._logoTexHandle = GLES20.glGetUniformLocation(this._program, "tex_logo");
        checkGLVarError(this._logoTexHandle, "Uniform", "tex_logo");
        // The flag is set after every location lookup has passed, since checkGLVarError throws on
        // a missing variable and leaves it false.
        this.isProgramBuilt = true;
    }

    private boolean setVideoSize(int width, int height) {
        boolean is_need_reset_texture = false;
        // For example, a first 1920x1080 frame differs from the initial 0x0 and returns true, and
        // a second frame of the same size returns false, so the textures are only updated in
        // place.
        if(width != this._video_width || height != this._video_height) {
            is_need_reset_texture = true;
        }

        if(is_need_reset_texture) {
            this._video_width = width;
            this._video_height = height;
            // The new size is also shared through FrameSize, but only when it changes.
            FrameSize.setHeight(height);
            FrameSize.setWidth(width);
        }

        return is_need_reset_texture;
    }

    public void buildTextures(@NonNull Buffer y, @NonNull Buffer u, @NonNull Buffer v, int width, int height) {
        boolean is_reset = this.setVideoSize(width, height);
        this._yTexID = bindTexture(y, this._yTexID, this._video_width, this._video_height, is_reset);
        // Chroma planes are half width and half height, which is 960x540 for a 1920x1080 frame,
        // with integer division dropping the odd pixel.
        this._uTexID = bindTexture(u, this._uTexID, this._video_width / 2, this._video_height / 2, is_reset);
        this._vTexID = bindTexture(v, this._vTexID, this._video_width / 2, this._video_height / 2, is_reset);
        // The logo texture is sent with a size of 0 by 0.
        this._logoTexID = bindTexture(v, this._logoTexID, 0, 0, is_reset);
    }

    private static int bindTexture(@NonNull Buffer buffer, int texture_id, int width, int height, boolean is_reset) {
        // Buffer.array() throws UnsupportedOperationException for a buffer with no backing array,
        // so each plane must be an array-backed byte buffer.
        return ndk_bindTexture((byte[]) buffer.array(), texture_id, width, height, is_reset);
    }

    public void drawFrame() {
        if(!this.isProgramBuilt()) {
            this.buildProgram();
        }

        GLES20.glUseProgram(this._program);
        checkGlError("glUseProgram");
        // The combined matrix from SceneRenderer carries the camera set by setRotate and any Z
        // rotation, and is uploaded each frame.
        GLES20.glUniformMatrix4fv(this._MatrixHandle, 1, false, SceneRenderer.getFinalMatrix(), 0);
        // Stride 0 means tightly packed, 3 floats per position and 2 per texture coordinate.
        GLES20.glVertexAttribPointer(this._positionHandle, VARIABLES_PER_VERTEX, GLES20.GL_FLOAT, false, 0, this._vertices_buffer);
        checkGlError("glVertexAttribPointer mPositionHandle");
        GLES20.glEnableVertexAttribArray(this._positionHandle);
        GLES20.glVertexAttribPointer(this._coordHandle, VARIABLES_PER_TEXTURE, GLES20.GL_FLOAT, false, 0, this._coord_buffer);
        checkGlError("glVertexAttribPointer maTextureHandle");
        GLES20.glEnableVertexAttribArray(this._coordHandle);
        // One GL_SHORT per vertex.
        GLES20.glVertexAttribPointer(this._isLogoHandle, 1, GLES20.GL_SHORT, false, 0, this._logo_buffer);
        checkGlError("glVertexAttribPointer _isLogoHandle");
        GLES20.glEnableVertexAttribArray(this._isLogoHandle);
        // Texture units 0 to 3 hold Y, U, V and logo, and each sampler uniform is set to its unit
        // number.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this._yTexID);
        GLES20.glUniform1i(this._yHandle, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this._uTexID);
        GLES20.glUniform1i(this._uHandle, 1);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this._vTexID);
        GLES20.glUniform1i(this._vHandle, 2);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this._logoTexID);
        GLES20.glUniform1i(this._logoTexHandle, 3);
        // The count is floats divided by 3, e.g. 36 floats give 12 vertices, which is 4 triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertices.length / VARIABLES_PER_VERTEX);
        // glFinish blocks until the draw has finished on the GPU, before the attribute arrays are
        // disabled.
        GLES20.glFinish();
        // The attributes are disabled again after drawing, so the next frame enables them again
        // after setting its pointers.
        GLES20.glDisableVertexAttribArray(this._positionHandle);
        GLES20.glDisableVertexAttribArray(this._coordHandle);
        GLES20.glDisableVertexAttribArray(this._isLogoHandle);
    }

    private static int createProgram() {
        int program = 0;
        // Either shader ID may be 0 when compiling fails, and ndk_loadShader has already deleted
        // it in that case.
        int vshader = ndk_loadShader(GLES20.GL_VERTEX_SHADER);
        int fshader = ndk_loadShader(GLES20.GL_FRAGMENT_SHADER);
        // glCreateProgram returns 0 on failure, and that 0 is returned unchanged without attaching
        // anything.
        program = GLES20.glCreateProgram();
        if(program != 0) {
            GLES20.glAttachShader(program, vshader);
            checkGlError("glAttachShader");
            GLES20.glAttachShader(program, fshader);
            checkGlError("glAttachShader");
            GLES20.glLinkProgram(program);
            int []linkStatus = new int[1];
            // On failure the program is deleted and 0 returned.
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if(GLES20.GL_TRUE != linkStatus[0]) {
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }

        return program;
    }

    private void createBuffers() {
        // The direct buffer is four bytes per float in native byte order, and the position is
        // reset to 0 so GL reads from the first vertex.
        this._vertices_buffer = ByteBuffer.allocateDirect(this.vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this._vertices_buffer.put(this.vertices)).position(0);
        // The texture-coordinate and isLogo buffers are made only when still null, while the
        // vertex buffer is always made anew.
        if(null == this._coord_buffer) {
            this._coord_buffer = ByteBuffer.allocateDirect(this.textureCoordinates.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            ((Buffer) this._coord_buffer.put(this.textureCoordinates)).position(0);
        }

        if(null == this._logo_buffer) {
            this._logo_buffer = ByteBuffer.allocateDirect(this.isLogo.length * 4).order(ByteOrder.nativeOrder()).asShortBuffer();
            ((Buffer) this._logo_buffer.put(this.isLogo)).position(0);
        }

    }

    void setRotate(float yaw, float pitch) {
        // The default yaw range is the full circle from 0 to 360 and the default pitch range is 90
        // to 180, narrowed or widened per orientation below.
        float min_yaw = 0.0F;
        float max_yaw = 360.0F;
        float min_pitch = 90.0F;
        float max_pitch = 180.0F;
        switch(this.orientation) {
            case 0:
                // Every orientation except up negates the pitch, while up negates the yaw instead,
                // to fit its flipped up vector.
                pitch = -pitch;
                break;
            case 1:
                yaw = -yaw;
                break;
            case 2:
                pitch = -pitch;
                min_yaw = 180.0F;
                // Left and right allow pitch from 0.01 up to 180, and left limits yaw to 180 to
                // 360 while right limits it to 0 to 180.
                min_pitch = 0.01F;
                break;
            case 3:
                pitch = -pitch;
                min_pitch = 0.01F;
                max_yaw = 180.0F;
                break;
            default:
                pitch = -pitch;
                min_pitch = 0.01F;
        }

        // The y and z parts of lookAt's spherical form take the pitch and yaw steps. For example,
        // with orientation 0 a pitch of 5 becomes minus 5, is added to y and passed to the model's
        // normalizeAngle with the range 90 to 180.
        Vector3 vec = lookAt.toSpherical();
        vec.z = this.model.normalizeAngle(vec.z + yaw, min_yaw, max_yaw);
        vec.y = this.model.normalizeAngle(vec.y + pitch, min_pitch, max_pitch);
        lookAt.setSpherical(vec.x, vec.y, vec.z);
        // The camera is pushed to SceneRenderer each time, and drawFrame then reads the result
        // from getFinalMatrix.
        SceneRenderer.setCamera(this.camPos.x, this.camPos.y, this.camPos.z, this.lookAt.x, this.lookAt.y, this.lookAt.z, this.upside.x, this.upside.y, this.upside.z);
    }

    public float[] getPosition() {
        return this.model.getHomogeneousVertex();
    }

    private static void checkGlError(String op) {
        int error = GLES20.glGetError();
        // Any flag other than GL_NO_ERROR raises an exception.
        if(error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError " + error);
        }
    }

    private static void checkGLVarError(int handle, String func, String name) {
        checkGlError("glGet" + func + "Location " + name);
        // A location of minus 1 means the shader has no active variable of that name, and GL
        // raises no error for it, so it is checked apart from glGetError.
        if(-1 == handle) {
            throw new RuntimeException("Could not get " + func + " location for " + name);
        }
    }

    /**
     * The shader pair: the model is drawn from the I420 planes, converted to RGB; a vertex with
     * isLogo set takes the logo texture instead.
     */
    private static final String VERTEX_SHADER = "uniform mat4 u_Matrix;\n"
            + "attribute vec4 vPosition;\nattribute vec2 a_texCoord;\nattribute float isLogo;\n"
            + "varying vec2 tc;\nvarying float logo;\n"
            + "void main() {\n  gl_Position = u_Matrix * vPosition;\n  tc = a_texCoord;\n  logo = isLogo;\n}\n";
    /**
     * U and V are centred by subtracting 0.5 and converted with full-range BT.601 factors. For
     * example, y of 0.5 with u and v of 0.5 gives grey at 0.5, 0.5, 0.5, since both chroma terms
     * become 0.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D tex_y;\nuniform sampler2D tex_u;\nuniform sampler2D tex_v;\nuniform sampler2D tex_logo;\n"
            + "varying vec2 tc;\nvarying float logo;\n"
            + "void main() {\n  if (logo > 0.5) {\n    gl_FragColor = texture2D(tex_logo, tc);\n    return;\n  }\n"
            + "  float y = texture2D(tex_y, tc).r;\n  float u = texture2D(tex_u, tc).r - 0.5;\n  float v = texture2D(tex_v, tc).r - 0.5;\n"
            + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n}\n";

    private static int ndk_loadShader(int shaderType) {
        int shader = GLES20.glCreateShader(shaderType);
        // Each type other than GL_VERTEX_SHADER gets the fragment source.
        GLES20.glShaderSource(shader, shaderType == GLES20.GL_VERTEX_SHADER ? VERTEX_SHADER : FRAGMENT_SHADER);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A shader that fails to compile is deleted and 0 is returned.
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Takes the model's arrays as they are; no vertex is a logo vertex.
     */
    private void ndk_init(float[] vertex_coordinates, float[] texture_coordinates) {
        this.vertices = vertex_coordinates;
        this.textureCoordinates = texture_coordinates;
        // The array has one short per three floats, zero-filled by Java, so 36 floats give 12
        // entries.
        this.isLogo = new short[vertex_coordinates.length / VARIABLES_PER_VERTEX];
    }

    /**
     * Uploads one plane as a luminance texture, created (or sized anew on is_reset) with
     * glTexImage2D and refreshed with glTexSubImage2D.
     */
    private static int ndk_bindTexture(@NonNull byte[] in, int texture_id, int width, int height, boolean is_reset) {
        int[] id = {texture_id};
        // A new texture name is generated only when the caller passes 0, and the returned ID is
        // stored by the caller for the next frame.
        if (id[0] == 0)
            GLES20.glGenTextures(1, id, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
        // An alignment of 1 lets rows of any byte width upload correctly, such as 481-pixel chroma
        // rows, which are not a multiple of the default 4.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // A new texture or a size change needs glTexImage2D to allocate storage, along with linear
        // filtering and clamped edges.
        if (is_reset || texture_id == 0) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(in));
        } else {
            // Only the pixels are replaced here, which requires the size to match the storage
            // allocated before.
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(in));
        }
        return id[0];
    }
}
