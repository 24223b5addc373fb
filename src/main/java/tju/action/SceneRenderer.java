/*
 * Draws YUV video frames through a YUVGLProgram onto a GLSurfaceView, using the layout picked by
 * ActionLive.Models: a four-quadrant split (3), a two-view split (2), or one of the single-view
 * modes 4 to 8. Gesture state lives in public static fields that VideoViewv and other classes
 * write, and onDrawFrame reads them on every frame. Each frame clamps the tilts, applies inertia
 * and auto-rotation, rebuilds the view and model matrices, sets the viewport and calls
 * program.drawFrame. getFinalMatrix then multiplies that state by the frustum set in
 * onSurfaceChanged. The two update methods fill the Y, U and V plane buffers under the same lock
 * that onDrawFrame holds, so a frame never uploads half-written planes.
 */
package tju.action;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.support.annotation.NonNull;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tju.vpalab.Models.Cylinder;
import tju.vpalab.Models.Model;
import tju.vpalab.VideoViewv;

/**
 * 这是一个渲染类， 提供一些方法以让
 * YUVGLProgram<T extends Model> 绘制
 */

public class SceneRenderer<T extends Model> implements GLSurfaceView.Renderer
{
    private boolean layoutProfile = true;
    /**
     * When false, onDrawFrame returns before clearing or drawing anything.
     */
    private boolean showEnable = true;

    private Context context;

    boolean getVisibility() {
        return showEnable;
    }
    public void setVisibility(boolean visibility) {
        showEnable = visibility;
    }
    // YUV 视频数据
    private ByteBuffer planeY, planeU, planeV;
    /**
     * These sizes apply until update(int, int) is called. With 960 by 960 planes,
     * update(byte[]...) copies 921600 Y bytes and 230400 bytes into each chroma plane.
     */
    private int mVideoWidth = 960, mVideoHeight = 960;
    // GL 视图
    private GLSurfaceView mTargetSurface;
    /**
     * Holds viewHeight / viewWidth. With a zero width it becomes infinite or NaN, and so does
     * every value derived from it.
     */
    private static float cotangent ;
    /**
     * Holds the screen diagonal over the width. For a square view it is about 1.414, so qLimit
     * comes out near 141.4.
     */
    private static float secant;
    // 变焦距离
    public static float orginDistance;
    /**
     * Holds the accumulated yaw in degrees for mode 2. The four DeltaX_4_n fields hold the yaw of
     * quadrant n in mode 3.
     */
    public static float DeltaX_2;
    public static float DeltaX_4_0;
    public static float DeltaX_4_1;
    public static float DeltaX_4_2;
    public static float DeltaX_4_3;

    /**
     * Names the quadrant whose yaw takes the inertia step while VideoViewv.dragAllowed is set.
     */
    public static int AREA_SRC;
    /**
     * Names the quadrant that gets drag deltas, is drawn last and is enlarged by count4. Quadrant
     * 0 sits bottom-left, 1 bottom-right, 2 top-left and 3 top-right, with the viewport origin at
     * the bottom-left.
     */
    public static int AREA_DEF = 3;
    private int orginChoice =0;
    /**
     * Holds the yaw of mode 8. orginInertia multiplies its truncated inertia step only in the
     * pinch8 branch.
     */
    public static float orginXY;
    public static int orginInertia;
    public static float DeltaX_B_1;
    public static float DeltaX_C_1;
    public static float DeltaX_C_2;
    public static float DeltaX_U;
    public static float DeltaX_F;
    /**
     * Each of these direction fields is used as a multiplier, normally 1 or -1. It flips the
     * rotation angles and the sign of the camera up vector in its mode, so a value of 0 would zero
     * those rotations.
     */
    public static int ORGIN = 1;
    public static int SPLITE_2_DOWN = 1;
    public static int SPLITE_4_DOWN = 1;
    // 前后放大镜数值
    public static int count2 =1;
    // 4视图 的前后放大镜数值
    public static int count4 =0;
    // 四周球形放大镜的前后
    public static int countb =1;
    // 中心放大镜的前后
    public static int counto =1;
    /**
     * Holds the zoom step of mode 5, kept within 1..100 by onDrawFrame. When it reaches exactly 50
     * while moveX5Enabled is set, the frame swaps in a cylinder program.
     */
    public static int countz =1;

    /**
     * Keeps the last yaw given to each quadrant. The non-drag branch rebuilds the matrix of the
     * selected quadrant from this array.
     */
    private float[] splite4 = new float[4];

    /**
     * These are the X-axis tilts in degrees for modes 4, 5, 6 and 7. onDrawFrame clamps each one
     * before using it.
     */
    public static float mDeltaY_B;
    public static float mDeltaY_C;
    public static float mDeltaY_U;
    public static float mDeltaY_F;

    /**
     * These values set the bowl camera of mode 4. The eye sits at (0, bowlY - countb/bowlRatioY,
     * bowlZ - countb*bowlRatioZ). Because bowlRatioY = 100/bowlY and bowlRatioZ = bowlZ/100,
     * countb = 100 puts the eye exactly at y = 0, z = 0, and countb = 1 puts it at 99% of bowlY
     * and bowlZ.
     */
    public static float bowlY;
    public static float bowlZ;
    public static float bowlRatioY;
    public static float bowlRatioZ;
    /**
     * Holds the mode 2 tilt. It is clamped to 0..45, or to -45..0 while spread2 is set and
     * SPLITE_2_DOWN is -1.
     */
    public static float mDeltaY_2;
    public static float cylinderY = 100;
    public static float cylinderZ = 300;
    /**
     * Holds a one-shot drag delta from setValue. The mode 3 non-drag branch adds it to the
     * selected quadrant and then resets it to 0, so each value is applied only once.
     */
    private float dragDeltaX;
    // 自动旋转
    public static boolean autoRotateStore;
    /**
     * While true, every mode adds 0.5 degrees of yaw per frame, with a sign that depends on the
     * mode and direction field.
     */
    public static boolean autoRotate;

    public static int BOWL_DOWN = 1;
    public static int C_DOWN =1;
    public static int F_DOWN =1;
    /**
     * These hold the quadrant indices of the current frame in draw order: area0, then area2, then
     * area1, then the selected area3. Because the indices sum to 0+1+2+3 = 6, area1 is found by
     * subtraction.
     */
    private int area0=0,area1=0,area2=0,area3=0;
    /**
     * Each frame moves this value one step toward zero. Its truncated tenth, or twentieth in some
     * branches, is the yaw step for that frame. For example, 25 becomes 24 and rotates by 24/10 =
     * 2 degrees; anything from -9 to 9 gives a step of 0.
     */
    public static int countInertia =0;
    /**
     * While true, frames are cleared but no textures are uploaded and nothing is drawn.
     */
    public static boolean loadingModel = false;

    public static int VPN=0;
    public static boolean isMoving = false;
    public static float port=0f;

    /**
     * Holds the frustum written by setFProjectFrustum. It stays all zero until onSurfaceChanged
     * runs.
     */
    private static float[] mfProjMatrix = new float[16];
    /**
     * These are four camera matrices, one per quadrant. mVMatrix also serves as the single camera
     * of modes 4 to 8 and the lower view of mode 2.
     */
    private static float[] mVMatrix = new float[16];
    private static float[] mVMatrix2 = new float[16];
    private static float[] mVMatrix3 = new float[16];
    private static float[] mVMatrix4 = new float[16];
    /**
     * These are four model matrices paired by index with the view matrices through changeMatrix
     * and lookMatrix.
     */
    private static float[] mtMatrix = new float[16];
    private static float[] mtMatrixS1 = new float[16];
    private static float[] mtMatrixS2 = new float[16];
    private static float[] mtMatrixS3 = new float[16];
    /**
     * Holds the view×model product and, after getFinalMatrix, the full product. It is a single
     * shared static array, so every caller sees the same array.
     */
    private static float[] mMVPMatrix = new float[16];

    // 4视图，4个对应的模型矩阵
    private float[][] changeMatrix = {mtMatrix,mtMatrixS1,mtMatrixS2,mtMatrixS3};
    // 4视图 对应的观察矩阵
    private float[][] lookMatrix = {mVMatrix,mVMatrix2,mVMatrix3,mVMatrix4};

    /**
     * Each row is chosen by the selected quadrant. Column pairs (0,1), (2,3), (4,5) and (6,7)
     * multiply viewWidth and viewHeight to give the viewport origins of area0, area1, area2 and
     * the selected area. With area 3, quadrants 0, 1 and 2 land at (0,0), (W,0) and (0,H), and
     * quadrant 3 lands at (W,H).
     */
    private int[][] coefficient={{1,0,0,1,1,1,0,0},
            {0,0,0,1,1,1,1,0},
            {0,0,1,0,1,1,0,1} ,
            {0,0,1,0,0,1,1,1} };
    /**
     * Gives the direction in which the selected quadrant's viewport grows. At count4 = 25,
     * quadrant 3 moves from (W,H) to (0,0) with size 2W by 2H, so it fills the whole area.
     * Quadrant 0 ({0,0}) keeps its origin and grows up and to the right.
     */
    private int[][] portChange = {{0,0},{-1,0},{0,-1},{-1,-1}};

    private T tModels;
    /**
     * Replaced by setModel, and by mode 5 when countz reaches 50. Drawing always goes through
     * whichever instance is current.
     */
    public YUVGLProgram<T> program;

    static {
        // The model and view matrices start as identity, so the rotateM calls have a defined base
        // before set2UD or set4UD place the cameras.
        Matrix.setIdentityM(mtMatrix, 0);
        Matrix.setIdentityM(mVMatrix2, 0);
        Matrix.setIdentityM(mVMatrix3, 0);
        Matrix.setIdentityM(mVMatrix4, 0);
        Matrix.setIdentityM(mVMatrix, 0);
        Matrix.setIdentityM(mtMatrixS1, 0);
        Matrix.setIdentityM(mtMatrixS2, 0);
        Matrix.setIdentityM(mtMatrixS3, 0);
        autoRotate = false;
    }

    /**
     * The size has to be known here because the camera distances are derived from it. Example with
     * W = H: cotangent 1, secant about 1.414, qLimit about 141.4, orginDistance 150 and bowlZ = 4
     * * bowlY.
     */
    public SceneRenderer(GLSurfaceView view, T object, byte orientation, Context context, int W, int H)
    {
        mTargetSurface = view;
        setModel(object, orientation);
        this.context = context;
        viewWidth = W;
        viewHeight = H;

        // The squares are computed in int arithmetic before the square root is taken.
        float sqrt= (float)  Math.sqrt(viewWidth*viewWidth+viewHeight*viewHeight);
        cotangent = (float) viewHeight / viewWidth;
        secant = sqrt/viewWidth;
        orginDistance = 150* cotangent;
        VideoViewv.qLimit = 100*secant;
        cylinderY=100;
        cylinderZ=300;
        // The same block is repeated in the portrait branch of setLP, so the two must stay in
        // step.
        bowlY = 0.24253562f*VideoViewv.qLimit;
        bowlZ = 4*bowlY;
        bowlRatioY = 100/bowlY;
        bowlRatioZ = bowlZ/100;
    }

    private int viewWidth;
    private int viewHeight;
    /**
     * Only the stored size changes. The derived distances stay as they were, and the frustum
     * changes only on the next onSurfaceChanged.
     */
    public void setWH(int L, int H){
        viewWidth = L;
        viewHeight = H;
    }
    // 为绘制设置模型
    public void setModel(T object, byte orientation)
    {
        // The new program is built later, in onSurfaceCreated, when it is not yet built, because
        // building needs the GL context.
        program = new YUVGLProgram<>(object, orientation);
    }


    // 第一次的初始化
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The GL context exists only from here on, so the program can be built at this point.
        if (!program.isProgramBuilt())
            program.buildProgram();

        // 设置背景颜色
        GLES20.glClearColor(1f, 1f, 1f, 1f);
        GLES20.glClearDepthf(1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_BLEND);
        // 混合模式
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // The blending and depth state set here stays in effect for every frame. onDrawFrame only
        // switches the depth function per mode.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        // The aspect comes from the stored viewWidth and viewHeight, not from the width and height
        // passed in, so setWH decides the frustum. Example: 1080 by 1920 gives 0.5625, so x spans
        // ±0.5625 at the near plane 1, with the far plane at 700.
        float ratio = (float) viewWidth / viewHeight;

        setFProjectFrustum(-ratio, ratio, -1, 1, 1, 700);
    }

    /**
     * 设置 视景体、透视投影
     *
     * @param left   相机空间的左侧裁剪平面
     * @param right  相机空间的右侧裁剪平面
     * @param bottom 相机空间的下侧裁剪平面
     * @param top    相机空间的上侧裁剪平面
     * @param near   相机空间的近侧裁剪平面
     * @param far    相机空间的远侧裁剪平面
     */
    public static void setFProjectFrustum(float left, float right, float bottom, float top,
                                          float near, float far) {
        // The matrix is static, so every renderer instance shares one projection.
        Matrix.frustumM(mfProjMatrix, 0, left, right,
                bottom, top, near, far);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // update holds the same lock, so the plane buffers and their sizes cannot change during an
        // upload.
        synchronized (this) {
            // Returning here skips requestRender as well, so this frame does not ask for another
            // one.
            if (!showEnable || planeY == null) {
                return;
            }
            // put in update leaves each position at the end of its data. Resetting the positions
            // to 0 lets the planes be read from the start.
            planeY.position(0);
            planeU.position(0);
            planeV.position(0);
            // 背景清除
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                    | GLES20.GL_DEPTH_BUFFER_BIT);

            // The clear above has already run, so the frame shows only the background color.
            if (loadingModel) {
                return;
            }
            // The textures are uploaded on every drawn frame, using the current video size.
            program.buildTextures(planeY,planeU,planeV ,mVideoWidth, mVideoHeight);

            // This decay runs before any mode uses the value, so each frame uses the value that
            // has already moved one step toward zero.
            if (countInertia > 0){
                countInertia--;
            }else if(countInertia < 0) {
                countInertia++;
            }
            // GL_ALWAYS makes each later draw overwrite earlier pixels no matter their depth, so
            // the selected quadrant, drawn last, covers the neighbours it grows into.
            if (ActionLive.Models==3){
                // 四分屏
                GLES20.glDepthFunc(GLES20.GL_ALWAYS);
                int area = AREA_DEF;
                // 四分图定义的逻辑
                if (VideoViewv.dragAllowed) {
                    // In drag mode all four model matrices are rebuilt from their stored yaws.
                    // Auto-rotation moves all four, but only the AREA_SRC quadrant takes the
                    // inertia step and updates splite4.
                    Matrix.setIdentityM(mtMatrix,0);
                    Matrix.setIdentityM(mtMatrixS1,0);
                    Matrix.setIdentityM(mtMatrixS2,0);
                    Matrix.setIdentityM(mtMatrixS3,0);
                    if (autoRotate) {
                        DeltaX_4_0 = (float) (DeltaX_4_0+0.5);
                        DeltaX_4_1 = (float) (DeltaX_4_1+0.5);
                        DeltaX_4_2 = (float) (DeltaX_4_2+0.5);
                        DeltaX_4_3 = (float) (DeltaX_4_3+0.5);
                    }
                    if (AREA_SRC==0){
                        DeltaX_4_0 = DeltaX_4_0 - countInertia/10;
                        splite4[0] =  DeltaX_4_0;
                    }else if(AREA_SRC == 1){
                        DeltaX_4_1 = DeltaX_4_1 - countInertia/10;
                        splite4[1] = DeltaX_4_1;
                    }else if(AREA_SRC == 2){
                        DeltaX_4_2 = DeltaX_4_2 - countInertia/10;
                        splite4[2] = DeltaX_4_2;
                    }else if(AREA_SRC ==3){
                        DeltaX_4_3 = DeltaX_4_3 - countInertia/10;
                        splite4[3] =DeltaX_4_3;
                    }
                    // Each quadrant is rotated only about Y. SPLITE_4_DOWN flips the direction for
                    // the upside-down layout.
                    Matrix.rotateM(mtMatrix, 0, DeltaX_4_0* SPLITE_4_DOWN, 0, 1, 0);
                    Matrix.rotateM(mtMatrixS2, 0, DeltaX_4_2* SPLITE_4_DOWN, 0, 1, 0);
                    Matrix.rotateM(mtMatrixS1, 0, DeltaX_4_1* SPLITE_4_DOWN, 0, 1, 0);
                    Matrix.rotateM(mtMatrixS3, 0, DeltaX_4_3* SPLITE_4_DOWN, 0, 1, 0);

                }else {

                    // Outside drag mode only the selected quadrant changes, stepping by
                    // inertia/20. For example, countInertia 30 gives 1 degree. The other three
                    // quadrants keep the matrices from earlier frames.
                    switch (area){
                        case 0:
                            if (autoRotate) {
                                DeltaX_4_0 = (float) (DeltaX_4_0+0.5);
                            }
                            DeltaX_4_0 += dragDeltaX;
                            DeltaX_4_0 = DeltaX_4_0-countInertia/20;
                            splite4[0] = DeltaX_4_0;
                            break;
                        case 1:
                            if (autoRotate) {
                                DeltaX_4_1 = (float) (DeltaX_4_1+0.5);
                            }
                            DeltaX_4_1 += dragDeltaX;
                            DeltaX_4_1 = DeltaX_4_1-countInertia/20;
                            splite4[1] = DeltaX_4_1;
                            break;
                        case 2:
                            if (autoRotate) {
                                DeltaX_4_2 = (float) (DeltaX_4_2+0.5);
                            }
                            DeltaX_4_2 += dragDeltaX;
                            DeltaX_4_2 = DeltaX_4_2-countInertia/20;
                            splite4[2] = DeltaX_4_2;
                            break;
                        case 3:
                            if (autoRotate) {
                                DeltaX_4_3 = (float) (DeltaX_4_3+0.5);
                            }
                            DeltaX_4_3 += dragDeltaX;
                            DeltaX_4_3 = DeltaX_4_3-countInertia/20;
                            splite4[3] = DeltaX_4_3;
                            break;
                    }
                    // Only the selected quadrant's matrix is reset and rotated, which is why
                    // splite4 must hold its latest yaw.
                    Matrix.setIdentityM(changeMatrix[area],0);
                    Matrix.rotateM(changeMatrix[area], 0, splite4[area] * SPLITE_4_DOWN, 0, 1, 0);
                    // The delta is cleared after use so that a value from setValue is applied only
                    // on one frame.
                    dragDeltaX =0;
                }
                // 获取a0的逻辑
                area3 = area;
                // area0 is the lowest quadrant that is not selected. Example with area 2: area0 =
                // 0, area2 = 3 and area1 = 6 - 0 - 3 - 2 = 1.
                if (area==0){
                    area0 =1;
                }else {
                    area0 =0;
                }
                // 绘制逻辑
                Matrix.multiplyMM(mMVPMatrix, 0, lookMatrix[area0], 0, changeMatrix[area0], 0);
                // Every unselected quadrant gets a viewWidth by viewHeight viewport at the origin
                // given by the coefficient row of the selected quadrant.
                GLES20.glViewport(viewWidth*coefficient[area][0],viewHeight*coefficient[area][1],viewWidth,viewHeight);
                program.drawFrame();
                // area2 is the highest quadrant that is not selected, which is 3 unless 3 itself
                // is selected.
                if (area!=3){
                    area2 = 3;
                }else{
                    area2 = 2;
                }
                Matrix.multiplyMM(mMVPMatrix, 0, lookMatrix[area2], 0, changeMatrix[area2], 0);
                GLES20.glViewport(viewWidth*coefficient[area][4],viewHeight*coefficient[area][5],viewWidth,viewHeight);
                program.drawFrame();
                area1 = 6-area0-area2-area3;
                Matrix.multiplyMM(mMVPMatrix, 0, lookMatrix[area1], 0, changeMatrix[area1], 0);
                GLES20.glViewport(viewWidth*coefficient[area][2]    ,viewHeight*coefficient[area][3]          ,viewWidth     ,viewHeight);
                program.drawFrame();
                // 当前选中的区域最后绘制，并按 count4 放大
                Matrix.multiplyMM(mMVPMatrix, 0, lookMatrix[area3], 0, changeMatrix[area3], 0);
                // The enlarged size grows in integer steps of viewWidth*count4/25. Example with W
                // = 400 and count4 = 10: the width is 400 + 160, and for quadrant 1 the x origin
                // moves 160 to the left.
                GLES20.glViewport(viewWidth*coefficient[area][6]+ viewWidth*count4/25*portChange[area][0],viewHeight*coefficient[area][7] + viewHeight*count4/25*portChange[area][1],viewWidth+viewWidth*count4/25,viewHeight+viewHeight*count4/25);
                program.drawFrame();
                // count4 moves one step per frame, within 0..25. It grows while a quadrant is
                // selected and shrinks while dragging, which animates the enlargement over 25
                // frames.
                if (VideoViewv.areaSelected) {
                    if (count4 < 25) {
                        count4++;
                    }
                }else if (VideoViewv.dragAllowed){
                    if (count4>0){
                        count4 = count4-1;
                    }
                }
            }

            // 前后
            else if (ActionLive.Models == 2) {
                // Mode 2 draws two views of the same frame: the upper one uses mVMatrix2 and
                // mtMatrixS1, the lower one mVMatrix and mtMatrix. Their tilts have opposite
                // signs.
                GLES20.glDepthFunc(GLES20.GL_ALWAYS);
                Matrix.setIdentityM(mtMatrix, 0);
                Matrix.setIdentityM(mtMatrixS1, 0);
                // The allowed tilt side depends on the direction: negative only when spread with
                // SPLITE_2_DOWN = -1, otherwise 0 to 45 degrees.
                if (VideoViewv.spread2) {
                    if (SPLITE_2_DOWN == -1) {
                        // 限制上限
                        if (mDeltaY_2 < -45) {
                            mDeltaY_2 = -45;
                        } else if(mDeltaY_2 > 0  ) {
                            mDeltaY_2 = 0;
                        }
                    }
                    else {
                        if (mDeltaY_2 > 45) {
                            mDeltaY_2 = 45;
                        }
                    else if (mDeltaY_2 < 0 ){
                            mDeltaY_2 = 0;
                        }
                    }
                } else {
                    if (mDeltaY_2 > 45) {
                        mDeltaY_2 = 45;
                    }
                    else if (mDeltaY_2 < 0 ){
                        mDeltaY_2 = 0;
                    }
                }

                // 自动旋转时
                if (autoRotate) {
                    DeltaX_2 += SPLITE_2_DOWN*0.5;
                }
                // countInertia/10 is truncated before it is subtracted, so inertia below 10 in
                // size adds nothing.
                DeltaX_2 =DeltaX_2-countInertia/10;
                // The upper view shrinks as count2 rises. Its height is 2H at count2 = 1 and 2H -
                // 2H*24/25 at count2 = 25, computed in integer math.
                GLES20.glViewport(0,0,2*viewWidth,(int) (2*viewHeight- 2*viewHeight*(count2-1)/25));
                // The eye rises to y = count2 - 1 and looks toward (0, -count2, count2). The up
                // vector's sign follows SPLITE_2_DOWN.
                if (SPLITE_2_DOWN ==1) {
                    Matrix.setLookAtM(mVMatrix2, 0, 0.0f, count2 - 1, 0.0f, 0.0f, -count2, count2, 0.0f, 1.0f, 0.0f);
                }
                else{
                    Matrix.setLookAtM(mVMatrix2, 0, 0.0f, count2-1, 0.0f, 0.0f, -count2, count2, 0.0f, -1.0f, 0.0f);
                }
                // Tilt is applied before yaw, so the yaw happens about the model's Y axis after it
                // has been tilted.
                Matrix.rotateM(mtMatrix, 0, mDeltaY_2 * SPLITE_2_DOWN, 1, 0, 0);
                Matrix.rotateM(mtMatrix, 0, DeltaX_2 * SPLITE_2_DOWN, 0, 1, 0);
                Matrix.rotateM(mtMatrixS1, 0, -mDeltaY_2* SPLITE_2_DOWN, 1, 0, 0);
                Matrix.rotateM(mtMatrixS1, 0, DeltaX_2* SPLITE_2_DOWN, 0, 1, 0);
                Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix2, 0, mtMatrixS1, 0);
                program.drawFrame();
                // The lower view's viewport slides up from y = -H at count2 = 1 toward y = -H/25
                // at count2 = 25.
                GLES20.glViewport(0,-viewHeight+viewHeight*(count2-1)/25,2*viewWidth,2*viewHeight);
                Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mtMatrix, 0);
                program.drawFrame();
                // count2 stays within 1..25. With SPLITE_2_DOWN = -1 the tilt is scaled toward
                // zero as it spreads. For example, -40 at count2 = 2 becomes -40 - 2*(-40)/25 =
                // -36.8, and at count2 = 25 it becomes 0.
                if (VideoViewv.spread2) {
                    if (count2 < 25) {
                        count2++;
                        if (SPLITE_2_DOWN == -1){
                            mDeltaY_2 = (mDeltaY_2 - (float) count2 * mDeltaY_2 / 25);
                        }
                    }
                }
                else if (VideoViewv.pinch2) {
                    if (count2 > 1) {
                        count2 = count2 - 1;
                        if (SPLITE_2_DOWN == -1) {
                            mDeltaY_2 = mDeltaY_2 + (float) count2 * mDeltaY_2 / 25;
                        }
                    }
                }
            }
            else if (ActionLive.Models == 4) {
                // The single-view modes use normal depth testing instead of GL_ALWAYS.
                GLES20.glDepthFunc(GLES20.GL_LESS);
                Matrix.setIdentityM(mtMatrix, 0);
                // The tilt range is asymmetric and mirrors with BOWL_DOWN: -75..100 upright and
                // -100..75 flipped.
                if (BOWL_DOWN==1){
                    if (mDeltaY_B > 100) {
                        mDeltaY_B = 100;
                    }
                    if (mDeltaY_B < -75) {
                        mDeltaY_B = -75;
                    }
                }
                else{
                    if (mDeltaY_B > 75) {
                        mDeltaY_B = 75;
                    }
                    if (mDeltaY_B < -100) {
                        mDeltaY_B = -100;
                    }
                }
                if (autoRotate) {
                    DeltaX_B_1 += BOWL_DOWN*0.5;
                }
                // The eye moves toward the origin as countb goes from 1 to 100. BOWL_DOWN sets the
                // sign of the up vector.
                Matrix.setLookAtM(mVMatrix, 0, 0.0f, bowlY-countb/bowlRatioY, bowlZ-countb*bowlRatioZ, 0.0f, -1.0f, -1.0f, 0.0f, BOWL_DOWN, 0.0f);
                // With moveY4Enabled set, inertia is added and the tilt is applied. Otherwise
                // inertia is subtracted and only the yaw is applied.
                if (VideoViewv.moveY4Enabled) {
                    DeltaX_B_1 = DeltaX_B_1 + countInertia/10;
                    Matrix.rotateM(mtMatrix, 0, mDeltaY_B*BOWL_DOWN, 1, 0, 0);
                    Matrix.rotateM(mtMatrix, 0, DeltaX_B_1*BOWL_DOWN, 0, 1, 0);
                }else {
                    DeltaX_B_1 = DeltaX_B_1 - countInertia/10;
                    Matrix.rotateM(mtMatrix, 0, DeltaX_B_1*BOWL_DOWN, 0, 1, 0);
                }
                GLES20.glViewport(0,0,2*viewWidth,2*viewHeight);
                program.drawFrame();
                // countb stays within 1..100. It rises while expanded4 is set and falls while
                // moveY4Enabled is set.
                if (VideoViewv.expanded4 ){
                    if (countb<100){
                        countb++;
                    }
                }else if (VideoViewv.moveY4Enabled){
                    if (countb>1){
                        countb--;
                    }
                }


            }
            else if (ActionLive.Models == 5) {
                // The tilt is clamped to -30..45 degrees, whichever camera branch is used.
                GLES20.glDepthFunc(GLES20.GL_LESS);
                Matrix.setIdentityM(mtMatrix, 0);
                if (mDeltaY_C > 45) {
                    mDeltaY_C = 45;
                }
                if (mDeltaY_C < -30) {
                    mDeltaY_C = -30;
                }

                if (VideoViewv.moveX5Enabled) {
                    // Above 50 the eye sits on the Z axis at 1600 - 15*countz: 835 at countz 51
                    // and 100 at countz 100.
                    if (countz > 50) {
                        Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0 , 1600-15*countz, 0.0f, 0.0f, 0.0f, 0.0f, 1f, 0.0f);
                    }else if (countz == 50){
                        // 切换到圆柱模型
                        program = (YUVGLProgram) new YUVGLProgram<>(new Cylinder(150,200,5,1),YUVGLProgram.ORIENTATION_UP);
                   }else{
                        // Below 50 the eye moves back along Z by 10 per step. setLookAtM
                        // normalizes the up vector, so only the sign of countz*C_DOWN matters.
                        Matrix.setLookAtM(mVMatrix, 0, 0.0f, cylinderY*C_DOWN, cylinderZ+10*countz, 0.0f, 0.0f, 0.0f, 0.0f, countz*C_DOWN, 0.0f);
                    }
                    if (autoRotate) {
                        DeltaX_C_1 = (float) (DeltaX_C_1+C_DOWN*0.5);
                    }
                    DeltaX_C_1 = DeltaX_C_1+ countInertia/20;
                    Matrix.rotateM(mtMatrix, 0, mDeltaY_C*C_DOWN, 1, 0, 0);
                    Matrix.rotateM(mtMatrix, 0, DeltaX_C_1*C_DOWN, 0, 1, 0);
                } else {
                    // In this branch the eye drops from y = 99 at countz 1 to y = 0 at countz 100,
                    // looking toward (0,-1,-1). The up vector's size again does not matter, only
                    // its sign.
                    Matrix.setLookAtM(mVMatrix, 0, 0.0f, 100-countz, 0.0f, 0.0f, -1.0f, -1.0f, 0.0f, 0.005f*countz*C_DOWN, 0.0f);
                    if (autoRotate) {
                        DeltaX_C_2 = (float) (DeltaX_C_2+C_DOWN*0.5);
                    }
                    DeltaX_C_2 = DeltaX_C_2- countInertia/20;
                    Matrix.rotateM(mtMatrix, 0, DeltaX_C_2*C_DOWN, 0, 1, 0);
                }
                GLES20.glViewport(0,0,2*viewWidth,2*viewHeight);
                program.drawFrame();
                // countz stays within 1..100. It rises while spread5 is set and falls while
                // moveX5Enabled is set.
                if (VideoViewv.spread5 ){
                    if (countz<100){
                        countz++;
                    }
                }else if (VideoViewv.moveX5Enabled){
                    if (countz>1){
                        countz--;
                    }
                }

            }
            else if (ActionLive.Models == 6) {
                // Modes 6 and 7 look straight down -Y from height qLimit - angle, and yaw about
                // the model's Z axis. The tilt limit depends on whether the eye is at or below y =
                // 0 (inner) or above it (outer).
                GLES20.glDepthFunc(GLES20.GL_LESS);
                Matrix.setIdentityM(mtMatrix, 0);
                    Matrix.setLookAtM(mVMatrix, 0, 0.0f, VideoViewv.qLimit -VideoViewv.angleU , 0.0f, 0.0f, -100, 0.0f, 0.0f, 0.0f, -1.0f);
                    // The inner and outer branches apply inertia and auto-rotation with opposite
                    // signs.
                    if (VideoViewv.angleU >= VideoViewv.qLimit){
                            float maxTilt=Math.abs(degreesInnerMax(VideoViewv.angleU));
                        if (mDeltaY_U > maxTilt) {
                            mDeltaY_U = maxTilt;
                        }
                        if (mDeltaY_U < -maxTilt) {
                            mDeltaY_U = -maxTilt;
                        }
                        // The inertia step is truncated to whole degrees before it is applied.
                        DeltaX_U = DeltaX_U-  (countInertia/10);
                        if (autoRotate) {
                            DeltaX_U = (float) (DeltaX_U-0.5);
                        }
                        Matrix.rotateM(mtMatrix, 0, mDeltaY_U , 1, 0, 0);
                        Matrix.rotateM(mtMatrix, 0, -DeltaX_U , 0, 0, 1);
                    }else {
                        // degreesOutMax can return NaN. The comparisons below are then false, and
                        // mDeltaY_U is left as it is.
                        float maxTilt=Math.abs(degreesOutMax(VideoViewv.angleU));
                        if (mDeltaY_U > maxTilt) {
                            mDeltaY_U = maxTilt;
                        }
                        if (mDeltaY_U < -maxTilt) {
                            mDeltaY_U = -maxTilt;
                        }
                        DeltaX_U = DeltaX_U+  (countInertia/10);
                        if (autoRotate) {
                            DeltaX_U = (float) (DeltaX_U+0.5);
                        }
                        Matrix.rotateM(mtMatrix, 0, mDeltaY_U, 1, 0, 0);
                        Matrix.rotateM(mtMatrix, 0, -DeltaX_U , 0, 0, 1);
                    }
                    GLES20.glViewport(0,0,2*viewWidth,2*viewHeight);
                    program.drawFrame();



            }
            else if (ActionLive.Models == 7) {

                GLES20.glDepthFunc(GLES20.GL_LESS);
                Matrix.setIdentityM(mtMatrix, 0);
                // Mode 7 repeats mode 6 with angleF and mDeltaY_F. F_DOWN flips the up vector and
                // both rotation angles.
                Matrix.setLookAtM(mVMatrix, 0, 0.0f, VideoViewv.qLimit -VideoViewv.angleF , 0.0f, 0.0f, -100, 0.0f, 0.0f, 0.0f, -1.0f*F_DOWN);
                if (VideoViewv.angleF >= VideoViewv.qLimit){
                    float maxTilt=Math.abs(degreesInnerMax(VideoViewv.angleF));
                    if (mDeltaY_F > maxTilt) {
                        mDeltaY_F = maxTilt;
                    }
                    if (mDeltaY_F < -maxTilt) {
                        mDeltaY_F = -maxTilt;
                    }
                    DeltaX_F = DeltaX_F-(countInertia/10);
                    if (autoRotate) {
                        DeltaX_F = (float) (DeltaX_F-0.5);
                    }
                    Matrix.rotateM(mtMatrix, 0, mDeltaY_F*F_DOWN , 1, 0, 0);
                    Matrix.rotateM(mtMatrix, 0, -DeltaX_F*F_DOWN , 0, 0, 1);
                }else {
                    float maxTilt=Math.abs(degreesOutMax(VideoViewv.angleF));
                    if (mDeltaY_F > maxTilt) {
                        mDeltaY_F = maxTilt;
                    }
                    if (mDeltaY_F < -maxTilt) {
                        mDeltaY_F = -maxTilt;
                    }
                    DeltaX_F = DeltaX_F+(countInertia/10);
                    if (autoRotate) {
                        DeltaX_F = (float) (DeltaX_F+0.5);
                    }
                    Matrix.rotateM(mtMatrix, 0, mDeltaY_F*F_DOWN, 1, 0, 0);
                    Matrix.rotateM(mtMatrix, 0, -DeltaX_F*F_DOWN, 0, 0, 1);
                }
                GLES20.glViewport(0,0,2*viewWidth,2*viewHeight);
                program.drawFrame();
            }
            else if (ActionLive.Models==8){

                // Mode 8 applies only a yaw about Y, with the camera on the Y axis looking down
                // toward (0,-1,-1).
                GLES20.glDepthFunc(GLES20.GL_LESS);
                Matrix.setIdentityM(mtMatrix,0);
                if (VideoViewv.pinch8) {
                    if (autoRotate) {
                        orginXY = (float) (orginXY+0.5);
                    }
                    // The truncated quotient is multiplied by orginInertia, so orginInertia scales
                    // the inertia step only while pinch8 is set.
                    orginXY = orginXY-(countInertia/10*orginInertia);
                    Matrix.rotateM(mtMatrix, 0, orginXY, 0, 1, 0);
                }else {
                    if (autoRotate) {
                        orginXY = (float) (orginXY+0.5);
                    }
                    // In this branch ORGIN also flips the applied angle. The pinch branch leaves
                    // it unflipped.
                    orginXY = orginXY-(countInertia/10);
                    Matrix.rotateM(mtMatrix, 0, orginXY*ORGIN, 0, 1, 0);
                }
                // The eye height is orginDistance*(1 - counto/100), computed in float arithmetic:
                // 75 for orginDistance 150 and counto 50, and 0 at counto 100.
                Matrix.setLookAtM(mVMatrix, 0, 0f, orginDistance-(orginDistance)*counto/100, 0f, 0.0f, -1.0f, -1.0f, 0.0f, ORGIN, 0.0f);
                GLES20.glViewport(0,0,2*viewWidth,2*viewHeight);
                program.drawFrame();
                // counto stays within 1..100. It rises while spread8 is set and falls while pinch8
                // is set.
                if (VideoViewv.spread8 ){
                    if (counto<100){
                        counto++;
                    }
                }else if (VideoViewv.pinch8){
                    if (counto>1){
                        counto--;
                    }
                }



            }
            // Every frame that gets this far asks for another one, so the animation keeps running
            // without new video data.
            mTargetSurface.requestRender();
        }
    }

    /**
     * Reallocates the plane buffers for a new size. U and V get a quarter of the Y size each, the
     * 4:2:0 layout; for example, 1920 by 1080 gives 2073600 and 518400 bytes.
     */
    public void update(int videoW, int videoH)
    {
        // A size that is zero or negative is ignored, and the old buffers and size stay.
        if (videoW <= 0 || videoH <= 0)
            return;
        synchronized (this) {
            // The size changes with the buffers, so onDrawFrame never sees one without the other.
            mVideoWidth = videoW;
            mVideoHeight = videoH;
            planeY = ByteBuffer.allocate(mVideoWidth * mVideoHeight);
            planeU = ByteBuffer.allocate(mVideoWidth * mVideoHeight / 4);
            planeV = ByteBuffer.allocate(mVideoWidth * mVideoHeight / 4);
        }
    }


    /**
     * Copies one frame into the plane buffers and asks for a redraw. Each array must hold at least
     * the byte counts of the current size, and any extra bytes are ignored.
     */
    public void update(@NonNull byte[] planeY1, @NonNull byte[] planeU1, @NonNull byte[] planeV1)
    {
        // If no size was given yet, the buffers are allocated for the current size, 960 by 960 by
        // default. That call takes the lock itself.
        if (planeY == null) {
            update(mVideoWidth, mVideoHeight);
        }
        synchronized (this) {
            // 清除缓存数据， 因为我们要传入新的值
            planeY.clear();
            planeU.clear();
            planeV.clear();

            // 输入新的图像数据
            planeY.put(planeY1, 0, mVideoWidth * mVideoHeight);
            // The chroma counts truncate for sizes whose area is not divisible by 4.
            planeU.put(planeU1, 0, mVideoWidth * mVideoHeight / 4);
            planeV.put(planeV1, 0, mVideoWidth * mVideoHeight / 4);

        }

        // The redraw is requested after the lock is released, so the render thread can take it.
        mTargetSurface.requestRender();
    }


    public void setModels(T models){
        tModels = models;
    }


    /**
     * 设置为单位矩阵
     */
    public static void setIdentity() {
        // Only the camera matrices are reset. The model matrices and the projection keep their
        // values.
        Matrix.setIdentityM(mVMatrix, 0);
        Matrix.setIdentityM(mVMatrix2, 0);
        Matrix.setIdentityM(mVMatrix3, 0);
        Matrix.setIdentityM(mVMatrix4, 0);
    }

    /**
     * 旋转变换
     *
     * @param degree 旋转角度
     * @param x      x轴向量
     * @param y      y轴向量
     * @param z      z轴向量
     */
    public static void rotate(float degree, float x, float y, float z) {
        // Post-multiplies onto mtMatrix. Modes 2 and 4 to 8 reset mtMatrix at the start of each
        // frame, so the rotation lasts only until then.
        Matrix.rotateM(mtMatrix, 0, degree, x, y, z);
    }

    /**
     * 绕y轴的旋转变换
     * @param deltaX 旋转角度的增量
     *
     */
    public static void setRotateY(float deltaX) {
            // Adds the delta to the yaw of the active mode and rebuilds mtMatrix about Y. In mode
            // 3 or an unknown mode, mtMatrix is left as identity. The accumulated yaw is what
            // onDrawFrame later uses with its own axis.
            Matrix.setIdentityM(mtMatrix, 0);
            if (ActionLive.Models == 2) {
                DeltaX_2 = DeltaX_2+deltaX;
                Matrix.rotateM(mtMatrix, 0, DeltaX_2, 0, 1, 0);

            }
            else if (ActionLive.Models == 4) {
                DeltaX_B_1 = DeltaX_B_1+deltaX;
                Matrix.rotateM(mtMatrix, 0, DeltaX_B_1, 0, 1, 0);
            }
            else if (ActionLive.Models == 5) {
                DeltaX_C_1 = DeltaX_C_1+deltaX;
                Matrix.rotateM(mtMatrix, 0, DeltaX_C_1, 0, 1, 0);
            }else if (ActionLive.Models == 6) {
                DeltaX_U = DeltaX_U+deltaX;
                Matrix.rotateM(mtMatrix, 0, DeltaX_U, 0, 1, 0);
            }else if (ActionLive.Models == 7) {
                DeltaX_F = DeltaX_F+deltaX;
                Matrix.rotateM(mtMatrix, 0, DeltaX_F, 0, 1, 0);
            }else if (ActionLive.Models == 8) {
                orginXY = orginXY+deltaX;
                Matrix.rotateM(mtMatrix, 0, orginXY, 0, 1, 0);
            }
        }


    public static void setRotateZ(float deltaZ) {
        // Works like setRotateY, but only for modes 4 to 7 and about Z. Other modes leave mtMatrix
        // as identity.
        Matrix.setIdentityM(mtMatrix, 0);
        if (ActionLive.Models == 4) {
            DeltaX_B_1 = DeltaX_B_1+deltaZ;
            Matrix.rotateM(mtMatrix, 0, DeltaX_B_1, 0, 0, 1);
        } else if (ActionLive.Models == 5) {
            DeltaX_C_1 = DeltaX_C_1+deltaZ;
            Matrix.rotateM(mtMatrix, 0, DeltaX_C_1, 0, 0, 1);
        }else if (ActionLive.Models == 6) {
            DeltaX_U = DeltaX_U+deltaZ;
            Matrix.rotateM(mtMatrix, 0, DeltaX_U, 0, 0, 1);
        }else if (ActionLive.Models == 7) {
            DeltaX_F = DeltaX_F+deltaZ;
            Matrix.rotateM(mtMatrix, 0, DeltaX_F, 0, 0, 1);
        }
    }
    /**
     * Places the shared single-view camera directly. The next frame of any mode that calls
     * setLookAtM on mVMatrix overwrites it.
     */
    public static void setCamera
            (
                    float cx,    //摄像机位置x
                    float cy,    //摄像机位置y
                    float cz,    //摄像机位置z
                    float tx,    //摄像机目标点x
                    float ty,    //摄像机目标点y
                    float tz,    //摄像机目标点z
                    float upx,    //摄像机up向量x分量
                    float upy,    //摄像机up向量y分量
                    float upz    //摄像机up向量z分量
            ) {
        Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
    }

    public static void setCamera
            (
                    float cx,    //摄像机位置x
                    float cy,    //摄像机位置y
                    float cz,    //摄像机位置z
                    float tx,    //摄像机目标点x
                    float ty,    //摄像机目标点y
                    float tz,    //摄像机目标点z
                    float upx,    //摄像机up向量x分量
                    float upy,    //摄像机up向量y分量
                    float upz,    //摄像机up向量z分量
                    int models
            ) {
        // Only models == 1 moves the camera. Every other value leaves mVMatrix unchanged.
        if (models == 1) {
            Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
        }

    }


    /**
     * Only up_or_down is stored. isBowl and bowlFlag have no effect here.
     */
    public static void setBOWLUD(int up_or_down, boolean isBowl, boolean bowlFlag){

        BOWL_DOWN = up_or_down;
    }


    /**
     * Stores the mode 5 direction sign used for the tilt, the yaw and the camera up vector.
     */
    public static void setCUD(int up_or_down){
        C_DOWN = up_or_down;
          }

    public static void setSFUD(int up_or_down){

        F_DOWN = up_or_down;
    }
    /**
     * Only the sign is stored. The boolean has no effect.
     */
    public static void setOCUD(int up_or_down, boolean value){
        ORGIN = up_or_down;
    }

    public static void set2UD(int up_or_down){

        // Stores the sign, then, for ±1 only, places the lower camera at the origin looking toward
        // (0,-1,-1) with the matching up vector.
        SPLITE_2_DOWN =up_or_down;
        switch (up_or_down) {
            case -1:
                Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, -1.0f, 0.0f, -1f, 0.0f);
                break;
            case 1:
                Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, -1.0f, 0.0f, 1.0f, 0.0f);
                break;
            default:
                break;
        }


    }

    public static void set4UD(int up_or_down){

        // For ±1 the four cameras sit at the origin and look 45 degrees downward toward -Z, +Z, +X
        // and -X. Other values store the sign but leave the cameras as they were.
        SPLITE_4_DOWN =up_or_down;
        switch (up_or_down) {
            case -1:
                Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, -1.0f, 0.0f, -1f, 0.0f);
                Matrix.setLookAtM(mVMatrix2, 0, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 1.0f, 0.0f, -1f, 0.0f);
                Matrix.setLookAtM(mVMatrix3, 0, 0.0f, 0.0f, 0.0f, 1.0f, -1.0f, 0.0f, 0.0f, -1f, 0.0f);
                Matrix.setLookAtM(mVMatrix4, 0, 0.0f, 0.0f, 0.0f, -1.0f, -1.0f, 0.0f, 0.0f, -1f, 0.0f);
                break;
            case 1:
                Matrix.setLookAtM(mVMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, -1.0f, 0.0f, 1.0f, 0.0f);
                Matrix.setLookAtM(mVMatrix2, 0, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 1.0f, 0.0f, 1f, 0.0f);
                Matrix.setLookAtM(mVMatrix3, 0, 0.0f, 0.0f, 0.0f, 1.0f, -1.0f, 0.0f, 0.0f, 1f, 0.0f);
                Matrix.setLookAtM(mVMatrix4, 0, 0.0f, 0.0f, 0.0f, -1.0f, -1.0f, 0.0f, 0.0f, 1f, 0.0f);
                break;
            default:
                break;
        }

    }
    /**
     * 返回变换矩阵
     *
     * @return 总变换矩阵
     */
    public static float[] getFinalMatrix() {
        // 分屏模式下 mMVPMatrix 已在 onDrawFrame 中算好
        if (ActionLive.Models != 2 && ActionLive.Models != 3) {
            // In modes 2 and 3 onDrawFrame has already written view×model into mMVPMatrix just
            // before each draw, so this step is skipped there.
            Matrix.multiplyMM(mMVPMatrix, 0, mVMatrix, 0, mtMatrix, 0);
        }
        // The clone is needed because multiplyMM's result must not overlap its inputs. The
        // returned array is the shared static one, overwritten by the next call.
        Matrix.multiplyMM(mMVPMatrix, 0, mfProjMatrix, 0, mMVPMatrix.clone(), 0);
        return mMVPMatrix;
    }

    /**
     * Gives the tilt limit in degrees when the camera is at or below y = 0, with height =
     * 100*secant + 100. Example with secant 1.414 and y = 142: sine = 99.42*0.7071/100 = 0.703,
     * which gives about 45.3 degrees.
     */
    public float degreesInnerMax(int y) {
        float height = secant * 100 + 100;

        // When the absolute value of sine is above 1, asin returns NaN and so does the result.
        double sine = (height - y) * Math.sin(Math.PI / 4) / 100.0;
        return (float) (90.0 - Math.asin(sine) * 180.0 / Math.PI);

    }


    /**
     * Gives the tilt limit when the camera is above y = 0, as asin(100 / (100*secant - y)).
     * Example with secant 1.414: y = 0 gives 45 degrees and y = -50 gives about 31.5 degrees.
     */
    public float degreesOutMax(int y) {
        float distance = 100;
        // When this divisor is 0, or between -100 and 100, the sine is infinite or above 1 in
        // size, and the result is NaN.
        float divisor = secant * 100 - y;
        float sine = distance / divisor;

        return (float) (Math.asin(sine) * 180.0 / Math.PI);
    }

    public void setRotate() {
        // The stored copy keeps the last toggled state separately from autoRotate.
        autoRotate = !autoRotate;
        autoRotateStore = autoRotate;

    }

    /**
     * 传拖动的数值给渲染器
     * @param value 四分屏当前区域的旋转增量
     */
    public void setValue(float value){
        // The value is consumed by the next mode 3 frame that is not in drag mode and is then
        // reset to 0.
        dragDeltaX  = value;
    }

    public void setLP(boolean portrait){

        // Portrait recomputes the geometry from the aspect stored by the constructor. Landscape
        // uses fixed distances.
        if (portrait) {
            orginDistance = 150 * cotangent;
            VideoViewv.qLimit = 100*secant;
            cylinderY=100;
            cylinderZ=300;
            bowlY = 0.24253562f*VideoViewv.qLimit;
            bowlZ = 4*bowlY;
            bowlRatioY = 100/bowlY;
            bowlRatioZ = bowlZ/100;
        }else {
            // 150 and 141.4 are the values a square view would give for orginDistance and qLimit.
            orginDistance = 150;
            VideoViewv.qLimit = 141.4f;
            cylinderY=90;
            cylinderZ=240;
            bowlY = 0.18428853f*VideoViewv.qLimit;
            bowlZ = 5.33333f*bowlY;
            bowlRatioY = 100/bowlY;
            bowlRatioZ = bowlZ/100;
        }
        // Setting both angles to (int)qLimit + 1 starts modes 6 and 7 in their inner branch. For
        // example, qLimit 141.4 gives 142, which puts the eye at y = -0.6.
        VideoViewv.angleF = (int)VideoViewv.qLimit+1;
        VideoViewv.angleU = (int) VideoViewv.qLimit+1;

    }
}
