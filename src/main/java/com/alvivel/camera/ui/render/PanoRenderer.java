/*
 * Draws decoded video frames, sampled from one external OES texture, through a native primitive in
 * one of seven numbered view modes. The constructor and setViewMode pick the shape, projection and
 * starting view for a mode, while toggling a mode's ±1 direction goes through ModelSettings and
 * the apply methods. Gesture callbacks fed by handleTouch write drag deltas, fling momentum, zoom
 * flags and sphere offsets into fields. On each frame onDrawFrame latches the newest video frame,
 * then drawScene reads those fields, builds projection × view × model per draw, issues the draws
 * and moves the current mode's zoom step one notch. Most angles, steps and flags are static, so a
 * later renderer instance starts from the state an earlier one left.
 */
package com.alvivel.camera.ui.render;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.mc.models.PrimitiveShape;
import com.mc.models.jni.PrimitivesJni;
import com.mc.models.settings.ModelSettings;
import com.mc.models.settings.ShaderHelper;
import com.alvivel.camera.ui.gl.PanoMediaPlayerWrapper;
import com.alvivel.camera.ui.gl.PlayerStateHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Also serves as the player's size listener once attachToPlayer has run; resize only records the
 * reported video size.
 */
public class PanoRenderer implements GLSurfaceView.Renderer, PanoMediaPlayerWrapper.SizeChangeListener {
    /**
     * Copy of autoSpin, written only by toggleAutoSpin.
     */
    public static boolean spinEnabled;
    /**
     * Sign, +1 or -1, that mode 6 picks at zoom step 1 from which half of the screen the last drag
     * was in; it also signs the fling turn there, and while it is still 0 a fling adds no turn.
     */
    public static int sideDirection;
    /**
     * Yaw in degrees for the mode-6 branch of drawScene; it is never wrapped, and rotateM accepts
     * any angle.
     */
    public static float yawAngle;
    /**
     * Per-quad yaw in degrees for mode 2, quads numbered 0 to 3; quadAngles holds copies, which
     * the zoomed-in draw reads.
     */
    public static float angleQuad0;
    public static float angleQuad1;
    public static float angleQuad2;
    public static float angleQuad3;
    /**
     * Mode-3 angles in degrees; drawScene clamps pitch3D to [0, 45], or to [-45, 0] while zoomed
     * in with dualDirection -1.
     */
    public static float yaw3D;
    public static float pitch3D;
    /**
     * Mode-4 angles: yaw4D and pitch4D are applied at zoom step 1, zoomedYaw4D alone at any other
     * step; pitch4D is clamped to [-30, 45].
     */
    public static float yaw4D;
    public static float zoomedYaw4D;
    public static float pitch4D;
    /**
     * Mode-1 angles in degrees: tiltX1 turns about x, tiltY1 about y.
     */
    public static float tiltY1;
    public static float tiltX1;
    /**
     * Sphere angles, the ...7 pair for mode 7 and the ...5 pair for mode 5; the X angles are
     * clamped by innerPitchLimit or outerPitchLimit, the Z angles spin about z.
     */
    public static float tiltZ7;
    public static float tiltZ5;
    public static float tiltX7;
    public static float tiltX5;
    /**
     * Set by the constructor to 150 × diagonal / width in portrait and 212.1 otherwise; modes 5
     * and 7 place the eye at this height minus the scroll offset, and it bounds the offsets in
     * onScale.
     */
    public static float viewRadius;
    /**
     * height / width and diagonal / width, read only within the constructor.
     */
    private static float aspectRatio;
    private static float diagonalRatio;
    /**
     * Mode-6 eye height at zoom 0: 150 × height / width in portrait, 150 otherwise.
     */
    public static float viewDistance;
    /**
     * Scratch for toggleDualDirection, which sets pitch3D to 45 minus its old value.
     */
    private static float mirroredPitch;
    /**
     * Starting eye height and depth for mode 1; the step divisor and depth step are derived from
     * them so that 100 zoom steps bring both eye coordinates to 0.
     */
    public static float overheadHeight;
    public static float overheadDepth;
    public static float heightStepDivisor;
    public static float depthStep;
    public static float nearLimit = 100.0F;
    public static float farLimit = 300.0F;
    /**
     * Zoom step counters, each moved one notch per drawn frame toward an end of its range: dual
     * 1..25, quad 0..25, overhead, panorama and tilt 1..100.
     */
    public static int dualZoomStep = 1;
    public static int quadZoomStep = 0;
    public static int overheadZoomStep = 1;
    public static int panoramaZoomStep = 1;
    public static int tiltZoomStep = 1;
    /**
     * Per-mode direction signs, +1 or -1, written by the apply methods; they multiply rotation
     * angles and up vectors in drawScene.
     */
    public static int panoramaDirection = 1;
    public static int dualDirection = 1;
    public static int quadDirection = 1;
    public static int overheadDirection = 1;
    public static int tiltDirection = 1;
    public static int reverseSign = -1;
    /**
     * Zoom flag pairs; every assignment in this class sets a pair together, one true and one
     * false, so a mode is always either zooming in or zooming out.
     */
    public static boolean overheadZoomIn = false;
    public static boolean overheadZoomOut = true;
    public static boolean panoramaZoomIn = false;
    public static boolean panoramaZoomOut = true;
    public static boolean dualZoomIn = false;
    public static boolean dualZoomOut = true;
    public static boolean quadZoomIn = false;
    public static boolean quadZoomOut = true;
    public static boolean tiltZoomIn = false;
    public static boolean tiltZoomOut = true;
    /**
     * While set, drawScene moves the current mode's yaw by 0.5 degrees per drawn frame; onDown
     * clears it.
     */
    public static boolean autoSpin = false;
    /**
     * Sphere zoom offsets changed by 3 per pinch event; the eye sits at viewRadius minus the
     * offset, and an offset at or past viewRadius sends drawScene to its outer branch.
     */
    public static int scrollOffset7 = 0;
    public static int scrollOffset5 = 0;
    /**
     * Fling momentum: onFling sets it to velocity / 50, each drawn frame moves it one toward zero,
     * and the turn per frame is flingSteps / 20 in whole degrees.
     */
    public static int flingSteps = 0;
    /**
     * Display density read once when the class loads; scroll distances in pixels are divided by
     * it.
     */
    private static final float density = Resources.getSystem().getDisplayMetrics().density;
    /**
     * Sign on the mode-7 rotations and up vector; choosing mode 7 while it is already current
     * flips it.
     */
    public static int flipSign = 1;
    /**
     * Shader handles filled by initGl; they belong to the GL context that was current when it ran.
     */
    private int uMatrixLoc;
    private int sTextureLoc;
    private int aTexCoordLoc;
    private int textureId;
    /**
     * Degrees from the latest scroll event; drawScene applies them once and resets them to 0.
     */
    private float dragDeltaX;
    private float dragDeltaY;
    private int uSTMatrixLoc;
    private PlayerStateHolder mPlayerStateHolder;
    private PanoMediaPlayerWrapper mPlayerWrapper;
    private int aPositionLoc;
    private int program;
    /**
     * View coordinates of the latest scroll, y growing downward; they pick the quad in mode 2 and
     * the screen half in mode 6.
     */
    private float touchX;
    private float touchY;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Pinch scale, held in [0.122, 1] by updateScale.
     */
    private float scale;
    /**
     * Model matrices for quads 0 to 3, in the order of quadModelMatrices; mMMatrix is also the
     * single model matrix of modes 1 and 4 to 7, and mMMatrixnegative the mirrored one of mode 3.
     */
    private float[] mMMatrix = new float[16];
    private float[] mMMatrixnegative = new float[16];
    private float[] mMMatrixQuad2 = new float[16];
    private float[] mMMatrixQuad3 = new float[16];
    /**
     * Perspective projection with x in ±width/height, y in ±1, near plane 1 and far plane 700.
     */
    private float[] mProjMatrix = new float[16];
    private float[] mVMatrix = new float[16];
    /**
     * View matrices paired with the model matrices above; applyQuadDirection sets all four,
     * applyDualDirection the first two.
     */
    private float[] mVMatrixnegative = new float[16];
    private float[] mVMatrixQuad2 = new float[16];
    private float[] mVMatrixQuad3 = new float[16];
    /**
     * Scratch products, view × model and then projection × that, recomputed before every draw
     * call.
     */
    private float[] mMVMatrix = new float[16];
    private float[] mMVPMatrix = new float[16];
    /**
     * Quad enlarged and drawn last in mode 2, 0 to 3; taps and pinches change it only while not
     * zoomed in, and setViewMode resets it to 3.
     */
    private int activeQuad = 3;
    private boolean tiltUpright = true;
    /**
     * Draw order for the current frame in mode 2: firstQuad, secondQuad and thirdQuad are the
     * three quads other than mainQuad.
     */
    private int firstQuad = 0;
    private int thirdQuad = 0;
    private int secondQuad = 0;
    private int mainQuad = 0;
    // Viewport cell offsets (x, y) of the four quads, per active quad
    private int[][] quadViewportLayout = {{1, 0, 0, 1, 1, 1, 0, 0}, {0, 0, 0, 1, 1, 1, 1, 0}, {0, 0, 1, 0, 1, 1, 0, 1},
            {0, 0, 1, 0, 0, 1, 1, 1}};
    // Direction in which the active quad grows while zooming
    private int[][] quadGrowDirection = {{0, 0}, {-1, 0}, {0, -1}, {-1, -1}};
    /**
     * True while setViewMode rebuilds state; drawScene then clears the screen and draws nothing.
     */
    private boolean switchingMode = false;
    /**
     * Indexed by quad number, so quad n draws with the nth model matrix and the nth view matrix.
     */
    private float[][] quadModelMatrices = {mMMatrix, mMMatrixnegative, mMMatrixQuad2, mMMatrixQuad3};
    private float[][] quadViewMatrices = {mVMatrix, mVMatrixnegative, mVMatrixQuad2, mVMatrixQuad3};
    /**
     * Texture transform that updateTexImage fills each frame, passed to the uSTMatrix uniform on
     * every draw.
     */
    private float[] mSTMatrix = new float[16];
    // 1 = horizontal scroll, 2 = vertical scroll
    private int scrollAxis = 0;
    /**
     * Video size from resize.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Held by onDrawFrame for the whole of drawScene.
     */
    private Object drawLock = new Object();
    private int idleState = 0;
    /**
     * Angle copies indexed by quad number; the zoomed-in branch rotates the active quad by
     * quadAngles[activeQuad].
     */
    private float[] quadAngles = new float[4];
    private Context context;
    /**
     * Surface size in pixels; halfWidth and halfHeight split touches into quadrants and give the
     * size of each quad viewport.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private int halfHeight;
    private int halfWidth;
    /**
     * Current mode number; drawScene has its own branch for 1, 2, 3, 4, 5 and 7 and sends 6, and
     * any other value, to the last branch.
     */
    private int viewMode;
    /**
     * Stores the chosen mode and the direction per mode; setViewMode compares with it, and the
     * toggle methods read and write it.
     */
    private ModelSettings modelSettings;
    private PrimitiveShape mPrimitiveShape;
    private float panoramaEyeHeight;

    /**
     * Derives the view geometry from the starting surface size, builds the projection and the
     * gesture detectors, then per mode creates the shape and the starting view. GestureDetector
     * built with a Context needs a thread that has a Looper, so construct this on such a thread.
     */
    public PanoRenderer(Context context, int viewMode, int width, int height) {
        this.context = context;
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        halfHeight = height / 2;
        halfWidth = width / 2;
        // Local ratio for the frustum; case 6 may lower this copy to 1 without touching the
        // projection.
        float ratio = (float) this.surfaceWidth / this.surfaceHeight;
        this.viewMode = viewMode;
        // Example for 1080×1920 portrait: diagonal √(1080² + 1920²) ≈ 2203, so aspectRatio ≈ 1.778
        // and diagonalRatio ≈ 2.040.
        float diagonal = (float) Math.sqrt(width * width + height * height);
        aspectRatio = (height + 0.0F) / width;
        diagonalRatio = diagonal / width;
        // Only a strictly taller surface takes this branch; a square one takes the fixed values
        // below.
        if (height > width) {
            // For 1080×1920 this gives viewDistance ≈ 266.7 and viewRadius ≈ 306.
            viewDistance = 150.0F * aspectRatio;
            viewRadius = 150.0F * diagonalRatio;
            nearLimit = 100.0F;
            farLimit = 300.0F;
            // For viewRadius ≈ 306: overheadHeight ≈ 49.5, overheadDepth ≈ 197.9,
            // heightStepDivisor ≈ 2.02 and depthStep ≈ 1.98. At zoom step 100 the eye y is 49.5 −
            // 100 / 2.02 = 0 and z is 197.9 − 100 × 1.98 = 0.
            overheadHeight = viewRadius * 0.16169F;
            overheadDepth = overheadHeight * 4.0F;
            heightStepDivisor = 100.0F / overheadHeight;
            depthStep = overheadDepth / 100.0F;
        } else {
            // Fixed values: overheadHeight ≈ 26.06 and overheadDepth ≈ 139.0. The two steps come
            // from them as in the portrait branch, so the eye again reaches the origin at step
            // 100.
            viewDistance = 150.0F;
            viewRadius = 212.1F;
            nearLimit = 90.0F;
            farLimit = 240.0F;
            overheadHeight = viewRadius * 0.122859F;
            overheadDepth = overheadHeight * 5.33333F;
            heightStepDivisor = 100.0F / overheadHeight;
            depthStep = overheadDepth / 100.0F;
        }
        // Must exist before the switch below, because each apply call reads its direction from it.
        modelSettings = new ModelSettings();
        Matrix.setIdentityM(mMMatrix, 0);
        Matrix.setIdentityM(mMMatrixnegative, 0);
        Matrix.setIdentityM(mMMatrixQuad2, 0);
        Matrix.setIdentityM(mMMatrixQuad3, 0);
        Matrix.setIdentityM(mProjMatrix, 0);
        Matrix.setIdentityM(mVMatrix, 0);
        Matrix.setIdentityM(mVMatrixnegative, 0);
        Matrix.setIdentityM(mVMatrixQuad2, 0);
        Matrix.setIdentityM(mVMatrixQuad3, 0);
        Matrix.setIdentityM(mMVMatrix, 0);
        Matrix.setIdentityM(mMVPMatrix, 0);
        initGestureDetectors();
        // Near plane 1 and far plane 700, with the x extent scaled by width / height so pixels
        // stay square.
        Matrix.frustumM(mProjMatrix, 0, -ratio, ratio, -1.0F, 1.0F, 1.0F, 700.0F);
        switch (this.viewMode) {
            case 1:
                // Each apply call sets the static direction, negates the matching angles if the
                // sign changed, and sets the starting view matrix.
                mPrimitiveShape = new PrimitiveShape(100.0F, 5.0F, 5.0F, this.viewMode, 0);
                applyOverheadDirection(modelSettings.getOverheadDirection());
                break;
            case 2:
                mPrimitiveShape = new PrimitiveShape(150.0F, 5.0F, 5.0F, this.viewMode, 0);
                applyQuadDirection(modelSettings.getQuadDirection());
                break;
            case 3:
                mPrimitiveShape = new PrimitiveShape(150.0F, 5.0F, 5.0F, this.viewMode, 0);
                applyDualDirection(modelSettings.getDualDirection());
                break;
            case 4:
                // tiltZoomIn is static, so a renderer built while an earlier one left mode 4
                // zoomed in starts with the shape built with 1 as its mode argument.
                if (tiltZoomIn) {
                    mPrimitiveShape = new PrimitiveShape(100.0F, 5.0F, 5.0F, 1, 0);
                } else {
                    mPrimitiveShape = new PrimitiveShape(150.0F, 200.0F, 5.0F, this.viewMode, 0);
                }
                applyTiltDirection(modelSettings.getTiltDirection());
                break;
            case 5:
                // sphereDirection is static; setViewMode sets it to -1 when entering mode 5 and to
                // 1 when entering mode 7, and onScale picks the offset to change from it.
                mPrimitiveShape = new PrimitiveShape(150.0F, 5.0F, 5.0F, this.viewMode, ModelSettings.sphereDirection);
                break;
            case 6:
                // Landscape ratios above 1 become 1. For 1080×1920 the ratio 0.5625 is kept, so
                // the eye height below is 150 / 0.5625 ≈ 266.7; in landscape it is 150.
                if (ratio > 1.0F) {
                    ratio = 1.0F;
                }
                mPrimitiveShape = new PrimitiveShape(150.0F, 5.0F, 5.0F, this.viewMode, 0);
                // Eye on the +y axis looking at the origin with up along -z; the mode-6 branch of
                // drawScene rebuilds mVMatrix on every drawn frame, so this view lasts only until
                // the first one.
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, 150.0F / ratio, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F);
                panoramaEyeHeight = 150.0F / ratio;
                break;
            case 7:
                mPrimitiveShape = new PrimitiveShape(150.0F, 5.0F, 5.0F, this.viewMode, ModelSettings.sphereDirection);
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing unless setPlayerWrapper ran first; returns this for chaining.
     */
    public PanoRenderer attachToPlayer() {
        if (mPlayerWrapper != null) {
            mPlayerWrapper.setSizeChangeListener(this);
        }
        return this;
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // Creates the program and the video texture in the new context, then gives the texture id
        // to the player; GLSurfaceView calls this again whenever it creates a new context.
        initGl();
        if (mPlayerWrapper != null) {
            mPlayerWrapper.setTextureId(textureId);
        }
    }

    /**
     * Switches to a mode, or flips the current mode's direction when it is chosen again.
     * Projection, mVMatrix, mMMatrix, fling momentum and the active quad are reset in either case.
     */
    public void setViewMode(int viewMode) {
        // Makes drawScene skip its work until a branch below clears it.
        switchingMode = true;
        float ratio = (float) surfaceWidth / surfaceHeight;
        this.viewMode = viewMode;
        boolean sameMode;
        // Comparing with the saved mode, not with the field set just above, tells a new mode from
        // a repeat choice.
        if (modelSettings.getViewMode() != viewMode) {
            modelSettings.setViewMode(viewMode);
            sameMode = false;
        } else {
            sameMode = true;
        }
        // Rebuilds the projection from the current surface size, replacing any change made since.
        Matrix.frustumM(mProjMatrix, 0, -ratio, ratio, -1.0F, 1.0F, 1.0F, 700.0F);
        // The apply calls below rewrite mVMatrix for modes 1 to 4; modes 5 to 7 rebuild it on each
        // frame or in their case.
        Matrix.setIdentityM(mVMatrix, 0);
        Matrix.setIdentityM(mMMatrix, 0);
        flingSteps = 0;
        activeQuad = 3;
        // Selecting the current mode again flips its direction
        switch (viewMode) {
            case 1:
                // A repeat choice only flips the direction and keeps the current shape.
                if (sameMode) {
                    toggleOverheadDirection();
                    switchingMode = false;
                    break;
                }
                // A new shape, then the saved direction applied.
                mPrimitiveShape = new PrimitiveShape(100.0F, 5.0F, 5.0F, viewMode, 0);
                switchingMode = false;
                applyOverheadDirection(modelSettings.getOverheadDirection());
                break;
            case 2:
                if (sameMode) {
                    toggleQuadDirection();
                    switchingMode = false;
                    break;
                }
                mPrimitiveShape = new PrimitiveShape(150.0F, 5.0F, 5.0F, viewMode, 0);
                switchingMode = false;
                applyQuadDirection(modelSettings.getQuadDirection());
                break;
            case 3:
                if (sameMode) {
                    toggleDualDirection();
                    switchingMode = false;
                    break;
                }
                mPrimitiveShape = new PrimitiveShape(150.0F, 5.0F, 5.0F, viewMode, 0);
                switchingMode = false;
                applyDualDirection(modelSettings.getDualDirection());
                break;
            case 4:
                if (sameMode) {
                    toggleTiltDirection();
                    switchingMode = false;
                    break;
                }
                // tiltZoomIn is static and may still be set from before, which selects the shape
                // built with mode argument 1.
                if (tiltZoomIn) {
                    mPrimitiveShape = new PrimitiveShape(100.0F, 5.0F, 5.0F, 1, 0);
                } else {
                    mPrimitiveShape = new PrimitiveShape(150.0F, 200.0F, 5.0F, viewMode, 0);
                }
                switchingMode = false;
                applyTiltDirection(modelSettings.getTiltDirection());
                break;
            case 5:
                // A repeat choice of mode 5 changes nothing beyond the resets above.
                if (sameMode) {
                    switchingMode = false;
                    break;
                }
                // Mode 5 uses sphere direction -1, which also sends onScale to scrollOffset5.
                ModelSettings.sphereDirection = -1;
                mPrimitiveShape = new PrimitiveShape(150.0F, 5.0F, 5.0F, viewMode, ModelSettings.sphereDirection);
                switchingMode = false;
                break;
            case 6:
                if (sameMode) {
                    // Acts only while mode 6 is zoomed in; see togglePanoramaDirection.
                    togglePanoramaDirection();
                    switchingMode = false;
                    break;
                }
                // Same clamp and eye height as the constructor's case 6.
                if (ratio > 1.0F) {
                    ratio = 1.0F;
                }
                mPrimitiveShape = new PrimitiveShape(150.0F, 5.0F, 5.0F, viewMode, 0);
                switchingMode = false;
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, 150.0F / ratio, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F);
                panoramaEyeHeight = 150.0F / ratio;
                break;
            case 7:
                if (sameMode) {
                    // A repeat choice of mode 7 flips flipSign, which mirrors its rotations and up
                    // vector.
                    if (flipSign == 1) {
                        flipSign = -1;
                    } else {
                        flipSign = 1;
                    }
                    switchingMode = false;
                    break;
                }
                // Mode 7 uses sphere direction 1, which sends onScale to scrollOffset7.
                ModelSettings.sphereDirection = 1;
                mPrimitiveShape = new PrimitiveShape(150.0F, 5.0F, 5.0F, viewMode, ModelSettings.sphereDirection);
                switchingMode = false;
                break;
            default:
                break;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        // Stores the new size for the touch quadrants and viewports and rebuilds the projection
        // for the new width / height.
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        halfHeight = height / 2;
        halfWidth = width / 2;
        float ratio = (float) width / height;
        Matrix.frustumM(mProjMatrix, 0, -ratio, ratio, -1.0F, 1.0F, 1.0F, 700.0F);
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        // Latches the newest video frame into the texture and fills mSTMatrix before any draw
        // reads them.
        if (mPlayerWrapper != null) {
            mPlayerWrapper.updateTexImage(mSTMatrix);
        }
        // drawScene runs while holding drawLock.
        synchronized (drawLock) {
            drawScene();
            return;
        }
    }

    /**
     * Creates both detectors; their callbacks only set fields, which the next drawScene turns into
     * rotation and zoom.
     */
    private void initGestureDetectors() {
        scale = 1.0F;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Any touch-down ends fling momentum and auto spin.
                flingSteps = 0;
                autoSpin = false;
                return super.onDown(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap flips the current mode's zoom flag pair; modes 5 and 7 have no
                // double-tap zoom.
                if (PanoRenderer.this.viewMode == 3) {
                    if (dualZoomIn) {
                        dualZoomOut = true;
                        dualZoomIn = false;
                    } else if (dualZoomOut) {
                        dualZoomOut = false;
                        dualZoomIn = true;
                    }
                } else if (PanoRenderer.this.viewMode == 2) {
                    // Picks the tapped quadrant only while not zoomed in. Touch y grows downward,
                    // so y < halfHeight is the top row. A tap exactly on a half line matches no
                    // test and leaves activeQuad unchanged.
                    float x = e.getX();
                    float y = e.getY();
                    if (!quadZoomIn) {
                        if (x < PanoRenderer.this.halfWidth && y < PanoRenderer.this.halfHeight) {
                            PanoRenderer.this.activeQuad = 2;
                        }
                        if (x > PanoRenderer.this.halfWidth && y < PanoRenderer.this.halfHeight) {
                            PanoRenderer.this.activeQuad = 3;
                        }
                        if (x < PanoRenderer.this.halfWidth && y > PanoRenderer.this.halfHeight) {
                            PanoRenderer.this.activeQuad = 0;
                        }
                        if (x > PanoRenderer.this.halfWidth && y > PanoRenderer.this.halfHeight) {
                            PanoRenderer.this.activeQuad = 1;
                        }
                    }
                    if (quadZoomIn) {
                        quadZoomOut = true;
                        quadZoomIn = false;
                    } else if (quadZoomOut) {
                        quadZoomOut = false;
                        quadZoomIn = true;
                    }
                } else if (PanoRenderer.this.viewMode == 1) {
                    if (overheadZoomIn) {
                        overheadZoomOut = true;
                        overheadZoomIn = false;
                    } else if (overheadZoomOut) {
                        overheadZoomOut = false;
                        overheadZoomIn = true;
                    }
                } else if (PanoRenderer.this.viewMode == 4) {
                    if (tiltZoomIn) {
                        tiltZoomOut = true;
                        tiltZoomIn = false;
                    } else if (tiltZoomOut) {
                        tiltZoomOut = false;
                        tiltZoomIn = true;
                        // Zooming mode 4 in swaps the shape and sets the zoomed-in view for the
                        // current step at once, without waiting for the next frame.
                        PanoRenderer.this.mPrimitiveShape = new PrimitiveShape(100.0F, 5.0F, 5.0F, 1, 0);
                        Matrix.setLookAtM(PanoRenderer.this.mVMatrix, 0, 0.0F, 100 - tiltZoomStep, 0.0F, 0.0F, -1.0F, -1.0F,
                                0.0F, 0.005F * tiltZoomStep * tiltDirection, 0.0F);
                    }
                } else if (PanoRenderer.this.viewMode == 6) {
                    if (panoramaZoomIn) {
                        panoramaZoomOut = true;
                        panoramaZoomIn = false;
                    } else if (panoramaZoomOut) {
                        panoramaZoomOut = false;
                        panoramaZoomIn = true;
                    }
                }
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Mode 6 takes the velocity along the axis of the last scroll; other modes use
                // horizontal velocity. Example: −1000 px/s gives −20, which is just enough for one
                // degree of turn on the next frame.
                if (PanoRenderer.this.viewMode == 6) {
                    if (PanoRenderer.this.scrollAxis == 1) {
                        flingSteps = (int) (velocityX / 50.0F);
                    } else {
                        flingSteps = (int) (velocityY / 50.0F);
                    }
                } else {
                    flingSteps = (int) (velocityX / 50.0F);
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Each scroll event picks the axis with the larger movement, so the axis can
                // change during one drag.
                if (PanoRenderer.this.viewMode == 6) {
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        PanoRenderer.this.scrollAxis = 1;
                    } else {
                        PanoRenderer.this.scrollAxis = 2;
                    }
                }
                PanoRenderer.this.touchX = e2.getX();
                PanoRenderer.this.touchY = e2.getY();
                // Converts pixels to degrees. Example: 30 px at density 3 gives 30 / 3 × 0.36 =
                // 3.6 degrees. Each event overwrites the deltas, so of several scrolls between two
                // frames only the last one turns the view.
                PanoRenderer.this.dragDeltaX = distanceX / density * 0.36F;
                PanoRenderer.this.dragDeltaY = distanceY / density * 0.36F;
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A factor above 1 means the fingers moved apart and zooms in; below 1 zooms out;
                // exactly 1 changes only the scale.
                float scaleFactor = detector.getScaleFactor();
                if (scaleFactor > 1.0F) {
                    if (PanoRenderer.this.viewMode == 3) {
                        dualZoomOut = false;
                        dualZoomIn = true;
                    } else if (PanoRenderer.this.viewMode == 2) {
                        // The pinch focus picks the quad only at zoom step 0, so a quad that is
                        // already growing keeps its place.
                        if (quadZoomStep == 0) {
                            if (detector.getFocusX() < PanoRenderer.this.halfWidth
                                    && detector.getFocusY() < PanoRenderer.this.halfHeight) {
                                PanoRenderer.this.activeQuad = 2;
                            }
                            if (detector.getFocusX() > PanoRenderer.this.halfWidth
                                    && detector.getFocusY() < PanoRenderer.this.halfHeight) {
                                PanoRenderer.this.activeQuad = 3;
                            }
                            if (detector.getFocusX() < PanoRenderer.this.halfWidth
                                    && detector.getFocusY() > PanoRenderer.this.halfHeight) {
                                PanoRenderer.this.activeQuad = 0;
                            }
                            if (detector.getFocusX() > PanoRenderer.this.halfWidth
                                    && detector.getFocusY() > PanoRenderer.this.halfHeight) {
                                PanoRenderer.this.activeQuad = 1;
                            }
                        }
                        quadZoomOut = false;
                        quadZoomIn = true;
                    } else if (PanoRenderer.this.viewMode != 5 && PanoRenderer.this.viewMode != 7) {
                        if (PanoRenderer.this.viewMode == 1) {
                            overheadZoomOut = false;
                            overheadZoomIn = true;
                        } else if (PanoRenderer.this.viewMode == 4) {
                            tiltZoomOut = false;
                            tiltZoomIn = true;
                            PanoRenderer.this.mPrimitiveShape = new PrimitiveShape(100.0F, 5.0F, 5.0F, 1, 0);
                            Matrix.setLookAtM(PanoRenderer.this.mVMatrix, 0, 0.0F, 100 - tiltZoomStep, 0.0F, 0.0F, -1.0F,
                                    -1.0F, 0.0F, 0.005F * tiltZoomStep * tiltDirection, 0.0F);
                        } else if (PanoRenderer.this.viewMode == 6) {
                            panoramaZoomOut = false;
                            panoramaZoomIn = true;
                        }
                    } else if (ModelSettings.sphereDirection == -1) {
                        // With viewRadius ≈ 306, an offset within 5 of (306 − 100) × 0.8 = 164.8
                        // jumps to 307. Example: 161 → 307 → 310, past viewRadius, so drawScene
                        // switches to its outer branch. Above 366 the offset is cut to 366 before
                        // adding 3, so 369 is the largest value.
                        if (Math.abs(scrollOffset5 - (viewRadius - 100.0F) * 0.8) <= 5.0) {
                            scrollOffset5 = (int) viewRadius + 1;
                        } else if (scrollOffset5 > viewRadius + 60.0F) {
                            scrollOffset5 = (int) (viewRadius + 60.0F);
                        }
                        scrollOffset5 += 3;
                    } else {
                        if (Math.abs(scrollOffset7 - (viewRadius - 100.0F) * 0.8) <= 5.0) {
                            scrollOffset7 = (int) viewRadius + 1;
                        } else if (scrollOffset7 > viewRadius + 60.0F) {
                            scrollOffset7 = (int) (viewRadius + 60.0F);
                        }
                        scrollOffset7 += 3;
                    }
                } else if (scaleFactor < 1.0F) {
                    if (PanoRenderer.this.viewMode == 3) {
                        dualZoomIn = false;
                        dualZoomOut = true;
                    } else if (PanoRenderer.this.viewMode == 2) {
                        quadZoomIn = false;
                        quadZoomOut = true;
                    } else if (PanoRenderer.this.viewMode != 5 && PanoRenderer.this.viewMode != 7) {
                        if (PanoRenderer.this.viewMode == 1) {
                            overheadZoomOut = true;
                            overheadZoomIn = false;
                        } else if (PanoRenderer.this.viewMode == 4) {
                            tiltZoomOut = true;
                            tiltZoomIn = false;
                        } else if (PanoRenderer.this.viewMode == 6) {
                            panoramaZoomOut = true;
                            panoramaZoomIn = false;
                        }
                    } else if (ModelSettings.sphereDirection == -1) {
                        System.out.println("++++++++++++rendererU+++++++++++++" + scrollOffset5);
                        // Within 5 of viewRadius the offset drops by 100 + (306 − 100) × 0.2 =
                        // 141.2. Example: 310 − 141.2 = 168.8, cast to 168, then −3 gives 165.
                        // Below −50 the offset is raised to −50 before subtracting, so −53 is the
                        // lowest.
                        if (Math.abs(scrollOffset5 - viewRadius) <= 5.0F) {
                            scrollOffset5 = (int) (scrollOffset5 - (100.0 + (viewRadius - 100.0F) * 0.2));
                        } else if (scrollOffset5 < -50) {
                            scrollOffset5 = -50;
                        }
                        scrollOffset5 -= 3;
                    } else {
                        System.out.println("++++++++++++rendererU+++++++++++++" + scrollOffset7);
                        if (Math.abs(scrollOffset7 - viewRadius) <= 5.0F) {
                            scrollOffset7 = (int) (scrollOffset7 - (100.0 + (viewRadius - 100.0F) * 0.2));
                        } else if (scrollOffset7 < -50) {
                            scrollOffset7 = -50;
                        }
                        scrollOffset7 -= 3;
                    }
                }
                // Runs for every scale event in every mode, whichever branch above was taken.
                PanoRenderer.this.updateScale(scaleFactor);
                // Returning true marks the event as handled, so the detector measures the next
                // factor from this event.
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {}
        });
    }

    /**
     * The scale detector sees every event; the gesture detector sees events only while no pinch is
     * in progress, so a pinch does not also scroll or fling.
     */
    public boolean handleTouch(MotionEvent event) {
        boolean handled = scaleDetector.onTouchEvent(event);
        return !scaleDetector.isInProgress() ? gestureDetector.onTouchEvent(event) : handled;
    }

    /**
     * Spreading the fingers lowers scale. Example: factor 1.2 from 1.0 gives 0.8, then factor 0.9
     * gives 0.9; the result stays within [0.122, 1].
     */
    public void updateScale(float scaleFactor) {
        scale += 1.0F - scaleFactor;
        scale = Math.max(0.122F, Math.min(1.0F, scale));
    }

    @Override
    public void resize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    /**
     * Call before attachToPlayer and before the surface is created, since both hand the player to
     * this renderer only if it is already set.
     */
    public PanoRenderer setPlayerWrapper(PanoMediaPlayerWrapper playerWrapper) {
        this.mPlayerWrapper = playerWrapper;
        return this;
    }

    public PanoRenderer setPlayerStateHolder(PlayerStateHolder playerStateHolder) {
        this.mPlayerStateHolder = playerStateHolder;
        return this;
    }

    private void initGl() {
        // Compiles and links the two raw shader resources; this needs a current GL context, which
        // onSurfaceCreated supplies.
        program = ShaderHelper.createProgram(ShaderHelper.loadRawText(context, com.alvivel.camera.R.raw.vertex_shader),
                ShaderHelper.loadRawText(context, com.alvivel.camera.R.raw.fragment_shader));
        GLES20.glClearColor(255.0F, 255.0F, 255.0F, 1.0F);
        GLES20.glClearDepthf(1.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Alpha blending with source alpha, and depth testing whose compare function each
        // drawScene branch sets.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // These names must match the attribute and uniform names in the shader sources, or the
        // lookups return -1.
        uSTMatrixLoc = GLES20.glGetUniformLocation(program, "uSTMatrix");
        aTexCoordLoc = GLES20.glGetAttribLocation(program, "aTexCoord");
        uMatrixLoc = GLES20.glGetUniformLocation(program, "uMatrix");
        aPositionLoc = GLES20.glGetAttribLocation(program, "aPosition");
        sTextureLoc = GLES20.glGetUniformLocation(program, "sTexture");
        int[] textures = new int[1];
        // One texture name, bound below as an external OES texture and handed to the player in
        // onSurfaceCreated.
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // The video frames are sampled from an external texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        ShaderHelper.checkGlError("glBindTexture mTextureID");
        // External textures accept no mipmap minification filter.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
    }

    private void drawScene() {
        // The screen is cleared on every frame, including frames skipped while switchingMode is
        // set.
        GLES20.glUseProgram(program);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Skipping while switchingMode is set leaves a cleared frame and keeps drags, fling
        // momentum and zoom steps as they are.
        if (!switchingMode) {
            // Moves fling momentum one toward zero per drawn frame, so it lasts |flingSteps|
            // frames.
            if (flingSteps > 0) {
                flingSteps--;
            } else if (flingSteps < 0) {
                flingSteps++;
            }
            if (viewMode == 2) {
                // Four quads; the active one can be enlarged
                GLES20.glDepthFunc(GLES20.GL_ALWAYS);
                if (quadZoomOut) {
                    // Zoomed out, all four model matrices are rebuilt from their angles on every
                    // frame.
                    Matrix.setIdentityM(mMMatrix, 0);
                    Matrix.setIdentityM(mMMatrixnegative, 0);
                    Matrix.setIdentityM(mMMatrixQuad2, 0);
                    Matrix.setIdentityM(mMMatrixQuad3, 0);
                    // Auto spin turns all four quads together while zoomed out.
                    if (autoSpin) {
                        angleQuad0 = (float) (angleQuad0 + 0.5);
                        angleQuad1 = (float) (angleQuad1 + 0.5);
                        angleQuad2 = (float) (angleQuad2 + 0.5);
                        angleQuad3 = (float) (angleQuad3 + 0.5);
                    }
                    // The quadrant of the last scroll receives the drag and the fling: bottom-left
                    // is quad 0, top-left quad 2, bottom-right quad 1, top-right quad 3. A touch
                    // exactly on a half line matches no quadrant.
                    if (touchX < halfWidth && touchY > halfHeight) {
                        angleQuad0 += dragDeltaX;
                        // The integer division drops the remainder, so any flingSteps below
                        // 20 in size adds nothing. flingSteps counts one toward zero per frame
                        // before use. Example: a 4000 px/s fling gives 80, which turns the view 3
                        // degrees per frame for 20 frames, 2 for 20 frames, 1 for 20 frames, then
                        // stops.
                        angleQuad0 -= flingSteps / 20;
                        quadAngles[0] = angleQuad0;
                    } else if (touchX < halfWidth && touchY < halfHeight) {
                        angleQuad2 += dragDeltaX;
                        angleQuad2 -= flingSteps / 20;
                        quadAngles[2] = angleQuad2;
                    } else if (touchX > halfWidth && touchY > halfHeight) {
                        angleQuad1 += dragDeltaX;
                        angleQuad1 -= flingSteps / 20;
                        quadAngles[1] = angleQuad1;
                    } else if (touchX > halfWidth && touchY < halfHeight) {
                        angleQuad3 += dragDeltaX;
                        angleQuad3 -= flingSteps / 20;
                        quadAngles[3] = angleQuad3;
                    }
                    // The angle is multiplied by quadDirection, which applyQuadDirection keeps in
                    // step with the angle's sign.
                    Matrix.rotateM(mMMatrix, 0, angleQuad0 * quadDirection, 0.0F, 1.0F, 0.0F);
                    Matrix.rotateM(mMMatrixQuad2, 0, angleQuad2 * quadDirection, 0.0F, 1.0F, 0.0F);
                    Matrix.rotateM(mMMatrixnegative, 0, angleQuad1 * quadDirection, 0.0F, 1.0F, 0.0F);
                    Matrix.rotateM(mMMatrixQuad3, 0, angleQuad3 * quadDirection, 0.0F, 1.0F, 0.0F);
                } else {
                    // Zoomed in, only the active quad takes drag, fling and auto spin.
                    switch (activeQuad) {
                        case 0:
                            if (autoSpin) {
                                angleQuad0 = (float) (angleQuad0 + 0.5);
                            }
                            angleQuad0 += dragDeltaX;
                            angleQuad0 -= flingSteps / 20;
                            quadAngles[0] = angleQuad0;
                            break;
                        case 1:
                            if (autoSpin) {
                                angleQuad1 = (float) (angleQuad1 + 0.5);
                            }
                            angleQuad1 += dragDeltaX;
                            angleQuad1 -= flingSteps / 20;
                            quadAngles[1] = angleQuad1;
                            break;
                        case 2:
                            if (autoSpin) {
                                angleQuad2 = (float) (angleQuad2 + 0.5);
                            }
                            angleQuad2 += dragDeltaX;
                            angleQuad2 -= flingSteps / 20;
                            quadAngles[2] = angleQuad2;
                            break;
                        case 3:
                            if (autoSpin) {
                                angleQuad3 = (float) (angleQuad3 + 0.5);
                            }
                            angleQuad3 += dragDeltaX;
                            angleQuad3 -= flingSteps / 20;
                            quadAngles[3] = angleQuad3;
                            break;
                        default:
                            break;
                    }
                    // Only the active quad's model matrix is rebuilt; the others keep the rotation
                    // from their last update.
                    Matrix.setIdentityM(quadModelMatrices[activeQuad], 0);
                    Matrix.rotateM(quadModelMatrices[activeQuad], 0, quadAngles[activeQuad] * quadDirection, 0.0F, 1.0F, 0.0F);
                }
                // The active quad is drawn last; firstQuad is quad 1 when the active quad is 0 and
                // quad 0 otherwise.
                mainQuad = activeQuad;
                if (activeQuad == 0) {
                    firstQuad = 1;
                } else {
                    firstQuad = 0;
                }
                // Each draw uses projection × view × model, here for firstQuad.
                Matrix.multiplyMM(mMVPMatrix, 0, quadViewMatrices[firstQuad], 0, quadModelMatrices[firstQuad], 0);
                Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uSTMatrixLoc, 1, false, mSTMatrix, 0);
                PrimitivesJni.getInstance().enablePositionAttribute(aPositionLoc);
                PrimitivesJni.getInstance().enableTexCoordAttribute(aTexCoordLoc);
                // Texture unit 0, matching the sampler unit 0 set just after.
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES20.glUniform1i(sTextureLoc, 0);
                // Each row of quadViewportLayout holds four (x, y) cell pairs for one active quad:
                // pair 0 for firstQuad, pair 2 for secondQuad, pair 1 for thirdQuad and pair 3 for
                // the active quad, in cells of halfWidth × halfHeight from the bottom-left.
                // Example for active quad 3, row {0,0, 1,0, 0,1, 1,1}: quad 0 at bottom-left, quad
                // 2 at top-left, quad 1 at bottom-right and quad 3 at top-right, matching the
                // touch quadrants.
                GLES20.glViewport(halfWidth * quadViewportLayout[activeQuad][0], halfHeight * quadViewportLayout[activeQuad][1],
                        halfWidth, halfHeight);
                PrimitivesJni.getInstance().draw();
                // secondQuad is quad 3 unless 3 is the active quad, in which case it is quad 2.
                if (activeQuad != 3) {
                    secondQuad = 3;
                } else {
                    secondQuad = 2;
                }
                Matrix.multiplyMM(mMVPMatrix, 0, quadViewMatrices[secondQuad], 0, quadModelMatrices[secondQuad], 0);
                Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uSTMatrixLoc, 1, false, mSTMatrix, 0);
                PrimitivesJni.getInstance().enablePositionAttribute(aPositionLoc);
                PrimitivesJni.getInstance().enableTexCoordAttribute(aTexCoordLoc);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES20.glUniform1i(sTextureLoc, 0);
                GLES20.glViewport(halfWidth * quadViewportLayout[activeQuad][4], halfHeight * quadViewportLayout[activeQuad][5],
                        halfWidth, halfHeight);
                PrimitivesJni.getInstance().draw();
                // The indices 0 to 3 sum to 6, so this gives the one quad not yet drawn. Example:
                // active 3, first 0, second 2, so third is 1.
                thirdQuad = 6 - firstQuad - secondQuad - mainQuad;
                Matrix.multiplyMM(mMVPMatrix, 0, quadViewMatrices[thirdQuad], 0, quadModelMatrices[thirdQuad], 0);
                Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uSTMatrixLoc, 1, false, mSTMatrix, 0);
                PrimitivesJni.getInstance().enablePositionAttribute(aPositionLoc);
                PrimitivesJni.getInstance().enableTexCoordAttribute(aTexCoordLoc);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES20.glUniform1i(sTextureLoc, 0);
                GLES20.glViewport(halfWidth * quadViewportLayout[activeQuad][2], halfHeight * quadViewportLayout[activeQuad][3],
                        halfWidth, halfHeight);
                PrimitivesJni.getInstance().draw();
                Matrix.multiplyMM(mMVPMatrix, 0, quadViewMatrices[mainQuad], 0, quadModelMatrices[mainQuad], 0);
                Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uSTMatrixLoc, 1, false, mSTMatrix, 0);
                PrimitivesJni.getInstance().enablePositionAttribute(aPositionLoc);
                PrimitivesJni.getInstance().enableTexCoordAttribute(aTexCoordLoc);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES20.glUniform1i(sTextureLoc, 0);
                // Grows the active quad by surface × step / 50 per axis, moving the origin by
                // quadGrowDirection so the corner that touches the screen corner stays put.
                // Example 1080×1920, active quad 3, step 10: growth 216, so x = 540 − 216 = 324
                // and width 756, keeping the right edge at 1080. At step 25 growth is 540 and the
                // viewport is the full screen.
                GLES20.glViewport(halfWidth * quadViewportLayout[activeQuad][6] + surfaceWidth * quadZoomStep / 50 * quadGrowDirection[activeQuad][0],
                        halfHeight * quadViewportLayout[activeQuad][7] + surfaceHeight * quadZoomStep / 50 * quadGrowDirection[activeQuad][1],
                        halfWidth + surfaceWidth * quadZoomStep / 50, halfHeight + surfaceHeight * quadZoomStep / 50);
                PrimitivesJni.getInstance().draw();
                // Moves the step one notch after drawing, within 0 to 25.
                if (quadZoomIn) {
                    if (quadZoomStep < 25) {
                        quadZoomStep++;
                    }
                } else if (quadZoomOut && quadZoomStep > 0) {
                    quadZoomStep--;
                }
            } else if (viewMode == 3) {
                // Two stacked views, the lower one mirrored
                GLES20.glDepthFunc(GLES20.GL_ALWAYS);
                // Both model matrices start over each frame and get the same yaw; the mirrored one
                // gets the negated pitch.
                Matrix.setIdentityM(mMMatrix, 0);
                Matrix.setIdentityM(mMMatrixnegative, 0);
                yaw3D += dragDeltaX;
                pitch3D += dragDeltaY;
                // Clamp ranges: zoomed in with dualDirection -1 keeps pitch3D in [-45, 0]; every
                // other case keeps it in [0, 45].
                if (dualZoomIn) {
                    if (dualDirection == -1) {
                        if (pitch3D < -45.0F) {
                            pitch3D = -45.0F;
                        } else if (pitch3D > 0.0F) {
                            pitch3D = 0.0F;
                        }
                    } else if (pitch3D > 45.0F) {
                        pitch3D = 45.0F;
                    } else if (pitch3D < 0.0F) {
                        pitch3D = 0.0F;
                    }
                } else if (pitch3D > 45.0F) {
                    pitch3D = 45.0F;
                } else if (pitch3D < 0.0F) {
                    pitch3D = 0.0F;
                }
                // Fling turns by flingSteps / 20 whole degrees, and auto spin adds 0.5 per frame.
                yaw3D -= flingSteps / 20;
                if (autoSpin) {
                    yaw3D = (float) (yaw3D + 0.5);
                }
                // The first draw's viewport shrinks from the top as the zoom grows. Example with H
                // = 1920: step 1 gives height 1920, step 25 gives 1920 − 46080 / 25 = 77.
                GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight - surfaceHeight * (dualZoomStep - 1) / 25);
                // The mirrored view moves its eye to (0, step − 1, 0) and looks at (0, −step,
                // step); at step 1 the eye is at the origin looking at (0, −1, 1). The up sign
                // follows dualDirection.
                if (dualDirection == 1) {
                    Matrix.setLookAtM(mVMatrixnegative, 0, 0.0F, dualZoomStep - 1, 0.0F, 0.0F, -dualZoomStep, dualZoomStep,
                            0.0F, 1.0F, 0.0F);
                } else {
                    Matrix.setLookAtM(mVMatrixnegative, 0, 0.0F, dualZoomStep - 1, 0.0F, 0.0F, -dualZoomStep, dualZoomStep,
                            0.0F, -1.0F, 0.0F);
                }
                // Pitch is applied before yaw on each model matrix; only the pitch sign differs
                // between the two.
                Matrix.rotateM(mMMatrix, 0, pitch3D * dualDirection, 1.0F, 0.0F, 0.0F);
                Matrix.rotateM(mMMatrix, 0, yaw3D * dualDirection, 0.0F, 1.0F, 0.0F);
                Matrix.rotateM(mMMatrixnegative, 0, -pitch3D * dualDirection, 1.0F, 0.0F, 0.0F);
                Matrix.rotateM(mMMatrixnegative, 0, yaw3D * dualDirection, 0.0F, 1.0F, 0.0F);
                Matrix.multiplyMM(mMVMatrix, 0, mVMatrixnegative, 0, mMMatrixnegative, 0);
                Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVMatrix, 0);
                GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uSTMatrixLoc, 1, false, mSTMatrix, 0);
                PrimitivesJni.getInstance().enablePositionAttribute(aPositionLoc);
                PrimitivesJni.getInstance().enableTexCoordAttribute(aTexCoordLoc);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES20.glUniform1i(sTextureLoc, 0);
                PrimitivesJni.getInstance().draw();
                Matrix.setIdentityM(mMVMatrix, 0);
                Matrix.setIdentityM(mMVPMatrix, 0);
                // Example with H = 1920: step 1 puts the viewport at y = −960, so on screen it
                // fills the bottom half with the upper half of its image; at step 25 it sits at
                // −960 + 921 = −39 and covers almost the whole screen. GL_ALWAYS lets this draw
                // overwrite the first where they overlap.
                GLES20.glViewport(0, -surfaceHeight / 2 + surfaceHeight * (dualZoomStep - 1) / 50, surfaceWidth, surfaceHeight);
                // mVMatrix comes from applyDualDirection and is not rebuilt in this branch.
                Matrix.multiplyMM(mMVMatrix, 0, mVMatrix, 0, mMMatrix, 0);
                Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVMatrix, 0);
                GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uSTMatrixLoc, 1, false, mSTMatrix, 0);
                PrimitivesJni.getInstance().enablePositionAttribute(aPositionLoc);
                PrimitivesJni.getInstance().enableTexCoordAttribute(aTexCoordLoc);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES20.glUniform1i(sTextureLoc, 0);
                PrimitivesJni.getInstance().draw();
                // The zoom moves one notch per frame within 1 to 25; with dualDirection -1 pitch3D
                // is eased toward 0 as it zooms in. Example: pitch −40 at step 2 becomes −40 + 40
                // × 2 / 25 = −36.8. At step 25 the factor is 1, so pitch reaches 0.
                if (dualZoomIn) {
                    if (dualZoomStep < 25) {
                        dualZoomStep++;
                        if (dualDirection == -1) {
                            pitch3D -= pitch3D * dualZoomStep / 25.0F;
                        }
                    }
                } else if (dualZoomOut && dualZoomStep > 1) {
                    dualZoomStep--;
                    if (dualDirection == -1) {
                        pitch3D += pitch3D * dualZoomStep / 25.0F;
                    }
                }
            } else if (viewMode == 1) {
                // Normal depth testing applies to the single draw.
                GLES20.glDepthFunc(GLES20.GL_LESS);
                Matrix.setIdentityM(mMMatrix, 0);
                tiltX1 += dragDeltaY;
                if (overheadDirection == 1) {
                    if (tiltX1 > 100.0F) {
                        tiltX1 = 100.0F;
                    }
                    if (tiltX1 < -75.0F) {
                        tiltX1 = -75.0F;
                    }
                } else {
                    if (tiltX1 > 75.0F) {
                        tiltX1 = 75.0F;
                    }
                    if (tiltX1 < -100.0F) {
                        tiltX1 = -100.0F;
                    }
                }
                // The eye moves along y and z toward the origin as the step grows and reaches it
                // at step 100, as traced in the constructor; up is along y with the direction's
                // sign.
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, overheadHeight - overheadZoomStep / heightStepDivisor,
                        overheadDepth - overheadZoomStep * depthStep, 0.0F, -1.0F, -1.0F, 0.0F, overheadDirection, 0.0F);
                // At step 1 the model is pitched and turned; at any other step only turned, with
                // drag and fling signs reversed.
                if (overheadZoomStep == 1) {
                    tiltY1 += dragDeltaX;
                    tiltY1 -= flingSteps / 20;
                    if (autoSpin) {
                        tiltY1 = (float) (tiltY1 - 0.5);
                    }
                    Matrix.rotateM(mMMatrix, 0, -tiltX1 * overheadDirection, 1.0F, 0.0F, 0.0F);
                    Matrix.rotateM(mMMatrix, 0, -tiltY1 * overheadDirection, 0.0F, 1.0F, 0.0F);
                } else {
                    // The clamp above ran between the add and this subtract, so pitch keeps its
                    // value unless the clamp cut it. Example: 95 + 10 is clamped to 100, then 90
                    // remains.
                    tiltX1 -= dragDeltaY;
                    tiltY1 -= dragDeltaX;
                    tiltY1 += flingSteps / 20;
                    if (autoSpin) {
                        tiltY1 = (float) (tiltY1 - 0.5);
                    }
                    Matrix.rotateM(mMMatrix, 0, -tiltY1 * overheadDirection, 0.0F, 1.0F, 0.0F);
                }
                Matrix.multiplyMM(mMVMatrix, 0, mVMatrix, 0, mMMatrix, 0);
                Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVMatrix, 0);
                GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uSTMatrixLoc, 1, false, mSTMatrix, 0);
                PrimitivesJni.getInstance().enablePositionAttribute(aPositionLoc);
                PrimitivesJni.getInstance().enableTexCoordAttribute(aTexCoordLoc);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES20.glUniform1i(sTextureLoc, 0);
                GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
                PrimitivesJni.getInstance().draw();
                // Moves the step one notch per frame within 1 to 100.
                if (overheadZoomIn) {
                    if (overheadZoomStep < 100) {
                        overheadZoomStep++;
                    }
                } else if (overheadZoomOut && overheadZoomStep > 1) {
                    overheadZoomStep--;
                }
            } else if (viewMode == 7) {
                GLES20.glDepthFunc(GLES20.GL_LESS);
                Matrix.setIdentityM(mMMatrix, 0);
                // Eye height is viewRadius − scrollOffset7 with the eye looking at (0, −100, 0)
                // and up along z with sign −flipSign. Example with viewRadius ≈ 306: offset 0 puts
                // the eye at 306, offset 310 at −4.
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, viewRadius - scrollOffset7, 0.0F, 0.0F, -100.0F, 0.0F, 0.0F, 0.0F,
                        -1.0F * flipSign);
                // At or past viewRadius the outer limit applies, and pitch, spin and auto spin
                // directions are the reverse of the inner branch.
                if (scrollOffset7 >= viewRadius) {
                    float limit = Math.abs(outerPitchLimit(scrollOffset7));
                    tiltX7 += dragDeltaY;
                    if (tiltX7 > limit) {
                        tiltX7 = limit;
                    }
                    if (tiltX7 < -limit) {
                        tiltX7 = -limit;
                    }
                    tiltZ7 += dragDeltaX;
                    tiltZ7 -= flingSteps / 20;
                    if (autoSpin) {
                        tiltZ7 = (float) (tiltZ7 + 0.5);
                    }
                    Matrix.rotateM(mMMatrix, 0, tiltX7 * flipSign, 1.0F, 0.0F, 0.0F);
                    Matrix.rotateM(mMMatrix, 0, -tiltZ7 * flipSign, 0.0F, 0.0F, 1.0F);
                } else {
                    // Inside, the limit comes from innerPitchLimit; when it returns NaN no clamp
                    // takes effect.
                    float limit = Math.abs(innerPitchLimit(scrollOffset7));
                    tiltX7 += dragDeltaY;
                    if (tiltX7 > limit) {
                        tiltX7 = limit;
                    }
                    if (tiltX7 < -limit) {
                        tiltX7 = -limit;
                    }
                    tiltZ7 += dragDeltaX;
                    tiltZ7 -= flingSteps / 20;
                    if (autoSpin) {
                        tiltZ7 = (float) (tiltZ7 - 0.5);
                    }
                    Matrix.rotateM(mMMatrix, 0, -tiltX7 * flipSign, 1.0F, 0.0F, 0.0F);
                    Matrix.rotateM(mMMatrix, 0, tiltZ7 * flipSign, 0.0F, 0.0F, 1.0F);
                }
                Matrix.multiplyMM(mMVMatrix, 0, mVMatrix, 0, mMMatrix, 0);
                Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVMatrix, 0);
                GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uSTMatrixLoc, 1, false, mSTMatrix, 0);
                PrimitivesJni.getInstance().enablePositionAttribute(aPositionLoc);
                PrimitivesJni.getInstance().enableTexCoordAttribute(aTexCoordLoc);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES20.glUniform1i(sTextureLoc, 0);
                GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
                PrimitivesJni.getInstance().draw();
            } else if (viewMode == 4) {
                // pitch4D is kept in [-30, 45] for every zoom step.
                GLES20.glDepthFunc(GLES20.GL_LESS);
                Matrix.setIdentityM(mMMatrix, 0);
                pitch4D += dragDeltaY;
                if (pitch4D > 45.0F) {
                    pitch4D = 45.0F;
                }
                if (pitch4D < -30.0F) {
                    pitch4D = -30.0F;
                }
                // Zoomed in, the eye goes from (0, 99, 0) at step 1 to the origin at step 100,
                // looking at (0, −1, −1).
                if (tiltZoomIn) {
                    Matrix.setLookAtM(mVMatrix, 0, 0.0F, 100 - tiltZoomStep, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F,
                            0.005F * tiltZoomStep * tiltDirection, 0.0F);
                } else if (tiltZoomOut) {
                    // Zooming out above step 50 the eye sits on the z axis at 1600 − 14.8 × step:
                    // 120 at step 100, about 845 at step 51.
                    if (tiltZoomStep > 50) {
                        Matrix.setLookAtM(mVMatrix, 0, 0.0F, 0.0F, 1600.0F - tiltZoomStep * 14.8F, 0.0F, 0.0F, 0.0F, 0.0F,
                                1.0F, 0.0F);
                    } else if (tiltZoomStep <= 50) {
                        // At step 50 and below, the mode-4 shape returns if the zoomed-in one is
                        // in use, and the eye sits at (0, 120 × direction, 230 + 10 × step): z is
                        // 730 at step 50 and 240 at step 1.
                        if (PrimitiveShape.drawMode != 4) {
                            mPrimitiveShape = new PrimitiveShape(150.0F, 200.0F, 5.0F, 4, 0);
                        }
                        Matrix.setLookAtM(mVMatrix, 0, 0.0F, tiltDirection * 120, 230.0F + tiltZoomStep * 10.0F, 0.0F, 0.0F,
                                0.0F, 0.0F, tiltZoomStep * tiltDirection, 0.0F);
                    }
                }
                // At step 1 pitch and yaw are applied; at any other step only zoomedYaw4D, with
                // the pitch drag added and then taken away again.
                if (tiltZoomStep == 1) {
                    yaw4D += dragDeltaX;
                    yaw4D -= flingSteps / 20;
                    if (autoSpin) {
                        yaw4D = (float) (yaw4D - 0.5);
                    }
                    Matrix.rotateM(mMMatrix, 0, -pitch4D * tiltDirection, 1.0F, 0.0F, 0.0F);
                    Matrix.rotateM(mMMatrix, 0, -yaw4D * tiltDirection, 0.0F, 1.0F, 0.0F);
                } else {
                    pitch4D -= dragDeltaY;
                    zoomedYaw4D += dragDeltaX;
                    zoomedYaw4D -= flingSteps / 20;
                    if (autoSpin) {
                        zoomedYaw4D = (float) (zoomedYaw4D - 0.5);
                    }
                    Matrix.rotateM(mMMatrix, 0, zoomedYaw4D * tiltDirection, 0.0F, 1.0F, 0.0F);
                }
                Matrix.multiplyMM(mMVMatrix, 0, mVMatrix, 0, mMMatrix, 0);
                Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVMatrix, 0);
                GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uSTMatrixLoc, 1, false, mSTMatrix, 0);
                PrimitivesJni.getInstance().enablePositionAttribute(aPositionLoc);
                PrimitivesJni.getInstance().enableTexCoordAttribute(aTexCoordLoc);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES20.glUniform1i(sTextureLoc, 0);
                GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
                PrimitivesJni.getInstance().draw();
                // Moves the step one notch per frame within 1 to 100.
                if (tiltZoomIn) {
                    if (tiltZoomStep < 100) {
                        tiltZoomStep++;
                    }
                } else if (tiltZoomOut && tiltZoomStep > 1) {
                    tiltZoomStep--;
                }
            } else if (viewMode == 5) {
                GLES20.glDepthFunc(GLES20.GL_LESS);
                Matrix.setIdentityM(mMMatrix, 0);
                // Same as mode 7 with scrollOffset5, and with no flipSign.
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, viewRadius - scrollOffset5, 0.0F, 0.0F, -100.0F, 0.0F, 0.0F, 0.0F, -1.0F);
                // At or past viewRadius the outer limit applies with pitch and spin signs
                // reversed, as in mode 7.
                if (scrollOffset5 >= viewRadius) {
                    float limit = Math.abs(outerPitchLimit(scrollOffset5));
                    tiltX5 += dragDeltaY;
                    if (tiltX5 > limit) {
                        tiltX5 = limit;
                    }
                    if (tiltX5 < -limit) {
                        tiltX5 = -limit;
                    }
                    tiltZ5 += dragDeltaX;
                    tiltZ5 -= flingSteps / 20;
                    if (autoSpin) {
                        tiltZ5 = (float) (tiltZ5 + 0.5);
                    }
                    Matrix.rotateM(mMMatrix, 0, tiltX5, 1.0F, 0.0F, 0.0F);
                    Matrix.rotateM(mMMatrix, 0, -tiltZ5, 0.0F, 0.0F, 1.0F);
                } else {
                    float limit = Math.abs(innerPitchLimit(scrollOffset5));
                    tiltX5 += dragDeltaY;
                    if (tiltX5 > limit) {
                        tiltX5 = limit;
                    }
                    if (tiltX5 < -limit) {
                        tiltX5 = -limit;
                    }
                    tiltZ5 += dragDeltaX;
                    tiltZ5 -= flingSteps / 20;
                    if (autoSpin) {
                        tiltZ5 = (float) (tiltZ5 - 0.5);
                    }
                    Matrix.rotateM(mMMatrix, 0, -tiltX5, 1.0F, 0.0F, 0.0F);
                    Matrix.rotateM(mMMatrix, 0, tiltZ5, 0.0F, 0.0F, 1.0F);
                }
                Matrix.multiplyMM(mMVMatrix, 0, mVMatrix, 0, mMMatrix, 0);
                Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVMatrix, 0);
                GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uSTMatrixLoc, 1, false, mSTMatrix, 0);
                PrimitivesJni.getInstance().enablePositionAttribute(aPositionLoc);
                PrimitivesJni.getInstance().enableTexCoordAttribute(aTexCoordLoc);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES20.glUniform1i(sTextureLoc, 0);
                GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
                PrimitivesJni.getInstance().draw();
            } else {
                // Mode 6 and any mode number without its own branch land here.
                GLES20.glDepthFunc(GLES20.GL_LESS);
                Matrix.setIdentityM(mMMatrix, 0);
                // At step 1 the drag direction depends on the screen half. Example: a horizontal
                // drag with touchY > H / 2 sets sideDirection −1 and subtracts dragDeltaX; in the
                // upper half it adds it.
                if (panoramaZoomStep == 1) {
                    if (autoSpin) {
                        yawAngle = (float) (yawAngle + 0.5);
                    }
                    if (scrollAxis == 1) {
                        if (touchY > surfaceHeight / 2) {
                            sideDirection = -1;
                            yawAngle -= dragDeltaX;
                        } else {
                            sideDirection = 1;
                            yawAngle += dragDeltaX;
                        }
                    } else if (scrollAxis == 2) {
                        if (touchX > surfaceWidth / 2) {
                            sideDirection = 1;
                            yawAngle += dragDeltaY;
                        } else {
                            sideDirection = -1;
                            yawAngle -= dragDeltaY;
                        }
                    }
                    // flingSteps / 20 is divided as integers first, then signed by sideDirection.
                    yawAngle -= flingSteps / 20 * sideDirection;
                    // At step 1 panoramaDirection is not applied to the rotation.
                    Matrix.rotateM(mMMatrix, 0, yawAngle, 0.0F, 1.0F, 0.0F);
                } else {
                    // Zoomed in, the drag sign is reversed, fling is added, and the rotation is
                    // multiplied by panoramaDirection.
                    yawAngle -= dragDeltaX;
                    if (autoSpin) {
                        yawAngle = (float) (yawAngle + 0.5);
                    }
                    yawAngle += flingSteps / 20;
                    Matrix.rotateM(mMMatrix, 0, yawAngle * panoramaDirection, 0.0F, 1.0F, 0.0F);
                }
                // The eye drops linearly to the origin over 100 steps. Example with viewDistance ≈
                // 266.7: step 1 gives 264.0, step 50 gives 133.3, step 100 gives 0. Up is along −y
                // times panoramaDirection.
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, viewDistance - panoramaZoomStep * viewDistance / 100.0F, 0.0F, 0.0F,
                        -1.0F, -1.0F, 0.0F, -panoramaDirection, 0.0F);
                Matrix.multiplyMM(mMVMatrix, 0, mVMatrix, 0, mMMatrix, 0);
                Matrix.multiplyMM(mMVPMatrix, 0, mProjMatrix, 0, mMVMatrix, 0);
                GLES20.glUniformMatrix4fv(uMatrixLoc, 1, false, mMVPMatrix, 0);
                GLES20.glUniformMatrix4fv(uSTMatrixLoc, 1, false, mSTMatrix, 0);
                PrimitivesJni.getInstance().enablePositionAttribute(aPositionLoc);
                PrimitivesJni.getInstance().enableTexCoordAttribute(aTexCoordLoc);
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
                GLES20.glUniform1i(sTextureLoc, 0);
                GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
                PrimitivesJni.getInstance().draw();
                // Moves the step one notch per frame within 1 to 100.
                if (panoramaZoomIn) {
                    if (panoramaZoomStep < 100) {
                        panoramaZoomStep++;
                    }
                } else if (panoramaZoomOut && panoramaZoomStep > 1) {
                    panoramaZoomStep--;
                }
            }
            // Zeroing here makes each scroll delta turn the view on one frame only.
            dragDeltaX = 0.0F;
            dragDeltaY = 0.0F;
            // Blocks until GL has finished the frame's commands.
            GLES20.glFinish();
            // Turns off the two attribute arrays that PrimitivesJni enabled for the draws.
            GLES20.glDisableVertexAttribArray(aPositionLoc);
            GLES20.glDisableVertexAttribArray(aTexCoordLoc);
        }
    }

    /**
     * Stores the opposite of the saved sign and applies it; a saved value other than 1 or -1
     * leaves everything as it is. The same pattern holds for the other toggle methods below.
     */
    public void toggleOverheadDirection() {
        switch (modelSettings.getOverheadDirection()) {
            case -1:
                modelSettings.setOverheadDirection(1);
                applyOverheadDirection(1);
                break;
            case 1:
                modelSettings.setOverheadDirection(-1);
                applyOverheadDirection(-1);
                break;
            default:
                break;
        }
    }

    public void toggleQuadDirection() {
        switch (modelSettings.getQuadDirection()) {
            case -1:
                modelSettings.setQuadDirection(1);
                applyQuadDirection(1);
                break;
            case 1:
                modelSettings.setQuadDirection(-1);
                applyQuadDirection(-1);
                break;
            default:
                break;
        }
    }

    public void toggleDualDirection() {
        switch (modelSettings.getDualDirection()) {
            case -1:
                modelSettings.setDualDirection(1);
                applyDualDirection(1);
                // Mirrors pitch about 22.5: 30 becomes 15 and 45 becomes 0; the next frame clamps
                // the result to the new direction's range.
                mirroredPitch = 45.0F - pitch3D;
                pitch3D = mirroredPitch;
                break;
            case 1:
                modelSettings.setDualDirection(-1);
                applyDualDirection(-1);
                mirroredPitch = 45.0F - pitch3D;
                pitch3D = mirroredPitch;
                break;
            default:
                break;
        }
    }

    public void toggleTiltDirection() {
        switch (modelSettings.getTiltDirection()) {
            case -1:
                modelSettings.setTiltDirection(1);
                applyTiltDirection(1);
                // Records whether the tilt direction is now 1.
                tiltUpright = true;
                break;
            case 1:
                modelSettings.setTiltDirection(-1);
                applyTiltDirection(-1);
                tiltUpright = false;
                break;
            default:
                break;
        }
    }

    /**
     * Flips the mode-6 direction only while zoomed in; zoomed out the call changes nothing.
     */
    public void togglePanoramaDirection() {
        if (panoramaZoomIn) {
            switch (modelSettings.getPanoramaDirection()) {
                case -1:
                    modelSettings.setPanoramaDirection(1);
                    applyPanoramaDirection(1);
                    break;
                case 1:
                    modelSettings.setPanoramaDirection(-1);
                    applyPanoramaDirection(-1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Negating the angle when the sign changes keeps angle × direction, and so the picture, the
     * same. Example: tiltY1 20 with direction 1 rotates by −20; after the flip tiltY1 is −20 with
     * direction −1, and −(−20) × (−1) is again −20.
     */
    private void applyOverheadDirection(int direction) {
        if (direction != overheadDirection) {
            tiltY1 = -tiltY1;
        }
        overheadDirection = direction;
        // drawScene rebuilds mVMatrix for mode 1 on every drawn frame, so these views last until
        // the next one.
        switch (direction) {
            case -1:
                if (!overheadZoomIn) {
                    Matrix.setLookAtM(mVMatrix, 0, 0.0F, 50.0F, 150.0F, 0.0F, -100.0F, 0.0F, 0.0F, 0.0F, -1.0F);
                    break;
                }
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, -1.0F, 0.0F);
                break;
            case 1:
                if (!overheadZoomIn) {
                    Matrix.setLookAtM(mVMatrix, 0, 0.0F, 50.0F, 150.0F, 0.0F, -100.0F, 0.0F, 0.0F, 0.0F, 1.0F);
                    break;
                }
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, 1.0F, 0.0F);
                break;
            default:
                break;
        }
    }

    /**
     * Only zoomedYaw4D is negated, keeping its product with tiltDirection; yaw4D keeps its sign.
     */
    private void applyTiltDirection(int direction) {
        if (direction != tiltDirection) {
            zoomedYaw4D = -zoomedYaw4D;
        }
        tiltDirection = direction;
        switch (direction) {
            case -1:
                // drawScene rebuilds mVMatrix in mode 4 on every drawn frame, so this view lasts
                // until the next one.
                if (!tiltZoomIn) {
                    Matrix.setLookAtM(mVMatrix, 0, 0.0F, 120.0F, 230.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
                    break;
                }
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, -1.0F, 0.0F);
                break;
            case 1:
                if (!tiltZoomIn) {
                    Matrix.setLookAtM(mVMatrix, 0, 0.0F, -120.0F, 230.0F, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F);
                    break;
                }
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, 1.0F, 0.0F);
                break;
            default:
                break;
        }
    }

    /**
     * Negates yaw3D on a sign change, so yaw3D × dualDirection keeps its value.
     */
    private void applyDualDirection(int direction) {
        if (direction != dualDirection) {
            yaw3D = -yaw3D;
        }
        dualDirection = direction;
        switch (direction) {
            // Both views sit at the origin, one looking at (0, −1, −1) and the mirrored one at (0,
            // −1, 1), with up along y with the direction's sign. drawScene rebuilds the mirrored
            // one each frame but keeps mVMatrix.
            case -1:
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, -1.0F, 0.0F);
                Matrix.setLookAtM(mVMatrixnegative, 0, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, 1.0F, 0.0F, -1.0F, 0.0F);
                break;
            case 1:
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, 1.0F, 0.0F);
                Matrix.setLookAtM(mVMatrixnegative, 0, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, 1.0F, 0.0F, 1.0F, 0.0F);
                break;
            default:
                break;
        }
    }

    /**
     * Negates all four quad angles and their copies, so each product with quadDirection keeps its
     * value.
     */
    private void applyQuadDirection(int direction) {
        if (direction != quadDirection) {
            angleQuad0 = -angleQuad0;
            quadAngles[0] = angleQuad0;
            angleQuad1 = -angleQuad1;
            quadAngles[1] = angleQuad1;
            angleQuad2 = -angleQuad2;
            quadAngles[2] = angleQuad2;
            angleQuad3 = -angleQuad3;
            quadAngles[3] = angleQuad3;
        }
        quadDirection = direction;
        // The four views look from the origin toward (1, −1, 0), (0, −1, −1), (−1, −1, 0) and (0,
        // −1, 1), 90 degrees apart around y; the direction sets the sign of up.
        switch (direction) {
            case -1:
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, 0.0F, 0.0F, 1.0F, -1.0F, 0.0F, 0.0F, -1.0F, 0.0F);
                Matrix.setLookAtM(mVMatrixnegative, 0, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, -1.0F, 0.0F);
                Matrix.setLookAtM(mVMatrixQuad2, 0, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, 0.0F, -1.0F, 0.0F);
                Matrix.setLookAtM(mVMatrixQuad3, 0, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, 1.0F, 0.0F, -1.0F, 0.0F);
                break;
            case 1:
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, 0.0F, 0.0F, 1.0F, -1.0F, 0.0F, 0.0F, 1.0F, 0.0F);
                Matrix.setLookAtM(mVMatrixnegative, 0, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, 1.0F, 0.0F);
                Matrix.setLookAtM(mVMatrixQuad2, 0, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, 0.0F, 1.0F, 0.0F);
                Matrix.setLookAtM(mVMatrixQuad3, 0, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, 1.0F, 0.0F, 1.0F, 0.0F);
                break;
            default:
                break;
        }
    }

    /**
     * Public, unlike the other apply methods; it negates yawAngle on a sign change, and mode 6
     * rebuilds mVMatrix on each drawn frame anyway.
     */
    public void applyPanoramaDirection(int direction) {
        if (direction != panoramaDirection) {
            yawAngle = -yawAngle;
        }
        panoramaDirection = direction;
        switch (direction) {
            case -1:
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, -1.0F, 0.0F);
                break;
            case 1:
                Matrix.setLookAtM(mVMatrix, 0, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, -1.0F, 0.0F, 1.0F, 0.0F);
                break;
            default:
                break;
        }
    }

    // Pitch limit in degrees while the camera is inside the sphere
    public float innerPitchLimit(int offset) {
        // Result in degrees: asin(150 / (viewRadius - offset)), the eye's height over the sphere's
        // radius. Example for 1080x1920 portrait, where viewRadius ≈ 306: offset 0 gives asin(0.49)
        // ≈ 29.4, and offset 150 gives asin(150 / 156) ≈ 74. Once the denominator falls below 150
        // the asin argument passes 1 and the result is NaN. Every comparison with NaN is false, so
        // the tilt clamps in drawScene then leave the value unchanged.
        return (float) (Math.asin(150.0F / (viewRadius - offset)) * 180.0 / Math.PI);
    }

    // Pitch limit in degrees once the camera has moved past the sphere radius
    public float outerPitchLimit(int offset) {
        // 90 minus asin((viewRadius + 150 - offset) * sin(45 degrees) / 150), in degrees. The
        // limit reaches 90 when offset equals viewRadius + 150. Example with viewRadius = 306:
        // offset 307 gives 90 - asin(0.702) ≈ 45.4, and offset 366 gives 90 - asin(0.424) ≈ 64.9.
        return (float) (90.0 - Math.asin((viewRadius + 150.0F - offset) * Math.sin(0.7853981633974483) / 150.0)
                * 180.0 / Math.PI);
    }

    /**
     * Flips auto spin and copies the result into spinEnabled.
     */
    public void toggleAutoSpin() {
        if (autoSpin) {
            autoSpin = false;
        } else {
            autoSpin = true;
        }
        spinEnabled = autoSpin;
    }

    /**
     * Drops the drag not yet drawn when the finger lifts; callers check releaseOnTouchUp first.
     */
    public static boolean releaseOnTouchUp;

    /**
     * Clearing both deltas means a scroll that came after the last frame never turns the view;
     * fling momentum in flingSteps is left as it is.
     */
    public void onTouchReleased() {
        dragDeltaX = 0.0F;
        dragDeltaY = 0.0F;
    }

    /**
     * Hands cleanup to the PrimitivesJni instance, the same one through which drawScene issues
     * every draw.
     */
    public void release() {
        PrimitivesJni.getInstance().release();
    }
}
