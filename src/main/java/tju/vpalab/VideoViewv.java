/*
 * Turns touch input into view-state changes for a GL view that shows YUV frames on one of several
 * geometries, selected by a model number from 2 to 8. initSphere picks the starting model from
 * ActionLive.Models through the enterModelN methods. Each of those calls switchModel and, only
 * when it reports a change, loads new geometry through the base class. onTouchEvent reads
 * single-finger drags, double taps and two-finger pinches, writes the results into public static
 * fields of SceneRenderer and of this class, and then requests a redraw. The static flags are
 * shared by every instance. liveAction must exist before any touch or model call, because most
 * paths use it without a null check.
 */
package tju.vpalab;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import tju.action.ActionLive;
import tju.action.SceneRenderer;

public class VideoViewv extends YUVGLView {
    /**
     * Shared by all instances and read by setOCUD. The model 8 pinch handler sets spread8 and
     * pinch8 as a pair; their starting values send horizontal drags through the pinch8 branch.
     */
    public static boolean spread8 = false;
    public static boolean pinch8 = true;

    public static boolean spread2 = false;
    public static boolean pinch2 = true;

    /**
     * Model 3 selection state. A double tap sets areaSelected and clears dragAllowed; a second
     * double tap while selected restores both, so drags move quadrants again.
     */
    public static boolean areaSelected = false;
    public static boolean dragAllowed = true;
    public static boolean expanded4 = false;
    public static boolean moveY4Enabled = true;
    public static boolean spread5 = false;
    public static boolean moveX5Enabled = true;
    /**
     * When set, lifting the finger does not restore auto-rotation. switchModel clears it on every
     * call.
     */
    public static boolean autoRotateBlocked = false;
    /**
     * While set, the live screen's rotate button leaves auto-rotation as it is.
     */
    public static boolean rotating = false;

    /**
     * Threshold for angleU and angleF. The derived bounds are qLimit - 100 ≈ 104.08 (drag side)
     * and (qLimit - 100) * 0.8 ≈ 83.27 (pinch side).
     */
    public static float qLimit = 204.08163F;
    /**
     * Pinch-driven values for models 6 and 7. The pinch handler holds them between -50 and (int)
     * qLimit + 60 = 264 and jumps over the band from about 83 to about 204.
     */
    public static int angleU = 0;
    public static int angleF = 0;

    /**
     * Created in initSphere, which the base constructor calls before this class's field
     * initializers run. Because it has no initializer, the instance set there survives; adding one
     * would overwrite it afterwards.
     */
    private ActionLive liveAction;

    /**
     * Double-tap state for single-finger presses. tapCount runs up to 2, and the two times are
     * System.currentTimeMillis() stamps.
     */
    private int tapCount = 0;
    private long firstTapTime = 0;
    private long secondTapTime = 0;
    /**
     * Largest gap in milliseconds between two presses that still counts as a double tap.
     */
    private final int doubleTapInterval = 240;

    /**
     * Split point for the quadrant tests. The constructor sets it from the viewWidth and
     * viewHeight arguments as given.
     */
    private int centerX;
    private int centerY;
    private Context context;

    private MenuControl menuControl;
    /**
     * True only while initSphere runs; switchModel passes it to liveAction.checkModel.
     */
    private boolean inSetup;
    private boolean bowlFlag;
    /**
     * Recomputed on each single-finger move. On release it makes model 8 take its inertia from the
     * vertical velocity.
     */
    private boolean verticalSwipe;

    public VideoViewv(Context context, int frameWidth, int frameHeight, byte orientation, int viewWidth, int viewHeight) {
        super(context, frameWidth, frameHeight, orientation, viewWidth, viewHeight);
        centerX = viewWidth;
        centerY = viewHeight;
        this.context = context;

    }

    /**
     * The three planes go straight to the renderer, which must already exist.
     */
    public void updateFrame(byte[] yuvY, byte[] yuvU, byte[] yuvV) {
        pushFrame(yuvY, yuvU, yuvV);
    }

    /**
     * Changes only the model number in liveAction. Unlike enterModelN, it loads no geometry and
     * resets no transform.
     */
    public void setModel(int model) {
        liveAction.setModel(model);
    }

    public int getModel() {
        return liveAction.getModel();
    }

    @Override
    protected void initSphere() {
        // Created once; a later call keeps the existing instance.
        if (liveAction == null) {
            liveAction = new ActionLive();
        }
        // Kept true until the switch below finishes, so switchModel passes true to checkModel
        // during setup.
        inSetup = true;
        SceneRenderer.setIdentity();
        // For a Models value outside 2–8, nothing is loaded here and the base default sphere is
        // not loaded either.
        switch (ActionLive.Models) {
            // The rotation resets run after the load, on top of the setIdentity above. Every case
            // except 3 clears Y, and models 4–8 also clear Z.
            case 2:
                enterModel2();
                SceneRenderer.setRotateY(0);
                break;
            case 3:
                enterModel3();
                break;
            case 4:
                enterModel4();
                SceneRenderer.setRotateY(0);
                SceneRenderer.setRotateZ(0);
                break;
            case 5:
                enterModel5();
                SceneRenderer.setRotateY(0);
                SceneRenderer.setRotateZ(0);
                break;
            case 6:
                enterModel6();
                SceneRenderer.setRotateY(0);
                SceneRenderer.setRotateZ(0);
                break;
            case 7:
                enterModel7();
                SceneRenderer.setRotateY(0);
                SceneRenderer.setRotateZ(0);
                break;
            case 8:
                enterModel8();
                SceneRenderer.setRotateY(0);
                SceneRenderer.setRotateZ(0);
                break;
        }
        inSetup = false;
    }

    /**
     * These setters push a state value into SceneRenderer and request a redraw. They do not update
     * liveAction; the toggle methods do that themselves.
     */
    public void set2UD(int model) {
        SceneRenderer.set2UD(model);
        requestRender();
    }

    public void set4UD(int model) {
        SceneRenderer.set4UD(model);
        requestRender();
    }

    /**
     * Also passes the current expanded4 and bowlFlag values.
     */
    public void setBOWLUD(int model) {
        SceneRenderer.setBOWLUD(model, expanded4, bowlFlag);
        requestRender();
    }

    public void setCUD(int model) {
        SceneRenderer.setCUD(model);
        requestRender();
    }

    /**
     * Also passes spread8, so the model 8 pinch state is included.
     */
    public void setOCUD(int model) {
        SceneRenderer.setOCUD(model, spread8);
        requestRender();
    }

    public void setSFUD(int model) {
        SceneRenderer.setSFUD(model);
        requestRender();
    }

    // 控制旋转的变量
    float scrollX = 0;
    /**
     * Per-move horizontal step, equal to dx / 5. scrollY is written only by switchModel.
     */
    float scrollY = 0;
    /**
     * Pointer position from the previous move. Zero means there was no previous move, so the next
     * move yields no delta.
     */
    float lastX = 0;
    float lastY = 0;
    // 速度追踪器
    private VelocityTracker velocityTracker = null;
    /**
     * Finger spread at the previous two-finger sample. Zero means no sample yet, so the first
     * sample is only recorded.
     */
    private double lastPinchDistance = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        // getAction() is compared without masking, so press and release events of extra fingers,
        // which carry a pointer index, match no case.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_BUTTON_PRESS:
                // 如果是在自动旋转时，停止旋转
                if (SceneRenderer.autoRotate) {
                    SceneRenderer.autoRotate = false;
                }
                // 也得停止惯性
                SceneRenderer.countInertia = 0;


                // 单指按下时统计双击
                if (1 == event.getPointerCount()) {
                    if (menuControl != null) {
                        menuControl.onTouchDown();
                    }

                    tapCount++;
                    if (tapCount == 1) {
                        firstTapTime = System.currentTimeMillis();
                    } else if (tapCount == 2) {
                        secondTapTime = System.currentTimeMillis();

                        // Example: presses at 1000 ms and 1200 ms are 200 ms apart, under 240, so
                        // they form a double tap. Presses at 1000 and 1300 are 300 ms apart, so
                        // the second press becomes the new first tap.
                        if (secondTapTime - firstTapTime < doubleTapInterval) {
                            // In model 3 a double tap selects the quadrant under the finger:
                            // top-left 2, top-right 3, bottom-left 0, bottom-right 1. A tap
                            // exactly on centerX or centerY matches no branch but still sets
                            // areaSelected.
                            if (this.liveAction.getModel() == 3) {
                                if (!areaSelected) {
                                    if (event.getX() < centerX && event.getY() < centerY) {
                                        SceneRenderer.AREA_DEF = 2;
                                    } else if (event.getX() > centerX && event.getY() < centerY) {
                                        SceneRenderer.AREA_DEF = 3;
                                    } else if (event.getX() < centerX && event.getY() > centerY) {
                                        SceneRenderer.AREA_DEF = 0;
                                    } else if (event.getX() > centerX && event.getY() > centerY) {
                                        SceneRenderer.AREA_DEF = 1;
                                    }
                                    areaSelected = true;
                                    dragAllowed = false;
                                } else {
                                    // A double tap while a quadrant is selected deselects it only
                                    // when the selection turned dragging off.
                                    if (dragAllowed == false) {
                                        areaSelected = false;
                                        dragAllowed = true;
                                    }
                                }
                            }
                            // Reset after a double tap so a third press starts a new pair.
                            tapCount = 0;
                            firstTapTime = 0;
                        } else {
                            firstTapTime = secondTapTime;
                            tapCount = 1;
                        }
                        secondTapTime = 0;
                    }

                }
                // 初始化速度追踪器
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                } else {
                    velocityTracker.clear();
                }
                break;

            case MotionEvent.ACTION_UP:
                // Pairs with onTouchDown on a single-finger press; skipped when no listener is set.
                if (menuControl != null) {
                    menuControl.onTouchUp();
                }
                // 如果在自动旋转前自动旋转是开启的话，则启动
                if (SceneRenderer.autoRotateStore && !autoRotateBlocked) {
                    SceneRenderer.autoRotate = true;
                }
                SceneRenderer.isMoving = false;

                // 当手指抬起时，根据当前的滑动速度，计算相应的惯性
                float xVelocity = velocityTracker.getXVelocity();
                float yVelocity = velocityTracker.getYVelocity();

                // Model 8 uses the vertical velocity when the last move was a vertical swipe;
                // every other model uses the horizontal velocity.
                if (this.liveAction.getModel() == 8) {
                    if (!verticalSwipe) {
                        SceneRenderer.countInertia = (int) xVelocity;
                    } else {
                        SceneRenderer.countInertia = (int) yVelocity;
                    }
                } else {
                    SceneRenderer.countInertia = (int) xVelocity;
                }

                // Zeroed so the next gesture's first move has no previous point.
                lastX = 0;
                lastY = 0;
                lastPinchDistance = 0;

                break;

            case MotionEvent.ACTION_MOVE:
                // Every move feeds the tracker, two-finger moves included. The 10 ms unit is what
                // ACTION_UP reads.
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(10);


                if (event.getPointerCount() == 1) {
                    // 如果上次位移位0，说明这是第一次位移，先不处理
                    // 之后的scrollX需要换算一下，不然太大了
                    SceneRenderer.isMoving = true;
                    float dx = 0, dy = 0;
                    // No delta on the first move after a release. A finger exactly at x 0 or y 0
                    // is also treated as a first move.
                    if (lastX != 0 && lastY != 0) {
                        dx = x - lastX;
                        dy = y - lastY;
                    }

                    //检测垂直滑动
                    verticalSwipe = ((Math.abs(dx) * 6) < Math.abs(dy));


                    // Horizontal steps are divided by 5, so a 20 px move gives 4, and apply only
                    // when the finger moved more than 6 px in x.
                    scrollX = dx / 5;
                    if (Math.abs(dx) > 6.0f) {
                        if (this.liveAction.getModel() == 3) {
                            // While dragging is allowed, the drag moves the touched quadrant's
                            // offset and records that quadrant in AREA_SRC. Once a quadrant is
                            // selected, drags go to the renderer through setValue instead.
                            if (dragAllowed) {
                                if (event.getX() < centerX && event.getY() < centerY) {
                                    SceneRenderer.DeltaX_4_2 -= scrollX;
                                    SceneRenderer.AREA_SRC = 2;
                                } else if (event.getX() > centerX && event.getY() < centerY) {
                                    SceneRenderer.DeltaX_4_3 -= scrollX;
                                    SceneRenderer.AREA_SRC = 3;
                                } else if (event.getX() < centerX && event.getY() > centerY) {
                                    SceneRenderer.DeltaX_4_0 -= scrollX;
                                    SceneRenderer.AREA_SRC = 0;
                                } else if (event.getX() > centerX && event.getY() > centerY) {
                                    SceneRenderer.DeltaX_4_1 -= scrollX;
                                    SceneRenderer.AREA_SRC = 1;
                                }
                            } else if (areaSelected) {
                                setValue(-scrollX);
                            }
                        } else if (this.liveAction.getModel() == 6) {
                            // Models 6 and 7 reverse the drag direction once angleU or angleF
                            // passes 100.
                            if (angleU > 100)
                                SceneRenderer.DeltaX_U -= scrollX;
                            else
                                SceneRenderer.DeltaX_U += scrollX;
                            requestRender();
                        } else if (this.liveAction.getModel() == 7) {
                            if (angleF > 100)
                                SceneRenderer.DeltaX_F -= scrollX;
                            else
                                SceneRenderer.DeltaX_F += scrollX;
                            requestRender();
                        } else if (this.liveAction.getModel() == 4) {
                            // Models 4 and 5 reverse on SceneRenderer.countb and countz. Model 5
                            // moves DeltaX_C_2 while spread and moves DeltaX_C_1 only when
                            // moveX5Enabled is set.
                            if (SceneRenderer.countb < 32)
                                SceneRenderer.DeltaX_B_1 += scrollX;
                            else
                                SceneRenderer.DeltaX_B_1 -= scrollX;
                        } else if (this.liveAction.getModel() == 5) {
                            if (spread5) {
                                SceneRenderer.DeltaX_C_2 -= scrollX;
                            } else if (moveX5Enabled) {
                                if (SceneRenderer.countz >= 50)
                                    SceneRenderer.DeltaX_C_1 -= scrollX;
                                else
                                    SceneRenderer.DeltaX_C_1 += scrollX;
                            }
                        } else if (this.liveAction.getModel() == 2) {
                            SceneRenderer.DeltaX_2 -= scrollX;
                        } else if (this.liveAction.getModel() == 8) {

                            // When not spread, the sign and orginInertia depend on which side of
                            // centerY the finger is on.
                            if (spread8) {
                                SceneRenderer.orginXY -= scrollX;
                            } else if (pinch8) {
                                if (y > centerY) {
                                    SceneRenderer.orginInertia = -1;
                                    SceneRenderer.orginXY += scrollX;
                                } else {
                                    SceneRenderer.orginInertia = 1;
                                    SceneRenderer.orginXY -= scrollX;
                                }
                            }
                        }
                    }
                    // Vertical steps use dy / 10 and the same 6 px threshold.
                    if (Math.abs(dy) > 6.0f) {
                        if (this.liveAction.getModel() == 6) {
                            // The bounds work out to about 104.08 and 204.08. With angleU 90,
                            // dy/10 is added; with 150, nothing changes; with 210, it is
                            // subtracted.
                            if (angleU < qLimit - 100)
                                SceneRenderer.mDeltaY_U = dy / 10 + SceneRenderer.mDeltaY_U;
                            else if (angleU >= qLimit)
                                SceneRenderer.mDeltaY_U -= dy / 10;
                        } else if (this.liveAction.getModel() == 7) {
                            if (angleF < qLimit - 100)
                                SceneRenderer.mDeltaY_F = dy / 10 + SceneRenderer.mDeltaY_F;
                            else if (angleF >= qLimit)
                                SceneRenderer.mDeltaY_F -= dy / 10;
                        } else if (this.liveAction.getModel() == 4) {
                            if (moveY4Enabled)
                                SceneRenderer.mDeltaY_B = dy / 10 + SceneRenderer.mDeltaY_B;
                        } else if (this.liveAction.getModel() == 5) {
                            if (!spread5 && SceneRenderer.countz < 50)
                                SceneRenderer.mDeltaY_C = dy / 10 + SceneRenderer.mDeltaY_C;
                        } else if (this.liveAction.getModel() == 8) {

                            // dx can be 0 here. dy/dx is then infinite in float arithmetic and
                            // passes the test, so a purely vertical drag counts. The sign follows
                            // which side of centerX the finger is on.
                            if (Math.abs(dy / dx) > 6.0f) {
                                if (x > centerX) {
                                    SceneRenderer.orginXY -= (dy / 10);
                                    SceneRenderer.orginInertia = 1;
                                } else {
                                    SceneRenderer.orginXY = dy / 10 + SceneRenderer.orginXY;
                                    SceneRenderer.orginInertia = -1;
                                }

                            }
                        } else if (this.liveAction.getModel() == 2) {
                            SceneRenderer.mDeltaY_2 -= dy / 10;
                        }
                    }


                    requestRender();
                } else if (event.getPointerCount() == 2) {

                    // 在这里处理多点触摸，一般为捏合手势或者双点触摸
                    // 以下代码为处理捏合手势
                    float x0 = event.getX(0);
                    float y0 = event.getY(0);
                    float x1 = event.getX(1);
                    float y1 = event.getY(1);

                    // Straight-line distance between pointers 0 and 1; any further pointers are
                    // ignored.
                    double pinchDistance = Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));



                    if (lastPinchDistance != 0) {
                        // An 8 px dead band: a branch runs only when the distance changes by more
                        // than 8 px from the previous sample.
                        if (pinchDistance > lastPinchDistance + 8) {

                            // Models 2, 4, 5 and 8 flip a pair of flags. The flag test makes
                            // repeated samples in the same direction do nothing after the first.
                            if (this.liveAction.getModel() == 8) {
                                if (!spread8) {
                                    spread8 = true;
                                    pinch8 = false;
                                }
                            } else if (this.liveAction.getModel() == 2) {
                                if (!spread2) {
                                    spread2 = true;
                                    pinch2 = false;
                                }
                            } else if (this.liveAction.getModel() == 4) {
                                if (!expanded4) {
                                    requestRender();
                                    expanded4 = true;
                                    moveY4Enabled = false;
                                }
                            } else if (this.liveAction.getModel() == 5) {
                                if (!spread5) {
                                    // Model 5 also switches to the wide sphere, the same geometry
                                    // enterModel5 loads when moveX5Enabled is false.
                                    loadWideSphere(100.0f, 5.0f, 5.0f);
                                    spread5 = true;
                                    moveX5Enabled = false;
                                }
                            } else if (this.liveAction.getModel() == 6) {
                                // Each sample adds 3. Within 5 of about 83.27, the value jumps to
                                // (int) qLimit + 1 = 205; above qLimit + 60 it is held at 264. The
                                // window is 10 wide, so rising from below always lands in it: 78
                                // plus 3 gives 81, which becomes 205.
                                angleU += 3;
                                if (Math.abs(angleU - (qLimit - 100) * 0.8) <= 5) {
                                    angleU = (int) qLimit + 1;
                                } else if (angleU > qLimit + 60) {
                                    angleU = (int) qLimit + 60;
                                }
                                requestRender();

                            } else if (this.liveAction.getModel() == 7) {
                                angleF += 3;
                                if (Math.abs(angleF - (qLimit - 100) * 0.8) <= 5) {
                                    angleF = (int) qLimit + 1;
                                } else if (angleF > qLimit + 60) {
                                    angleF = (int) qLimit + 60;
                                }
                                requestRender();
                            }
                        } else if (pinchDistance + 8 < lastPinchDistance) {
                            if (this.liveAction.getModel() == 8) {
                                if (!pinch8) {
                                    pinch8 = true;
                                    spread8 = false;
                                }
                            } else if (this.liveAction.getModel() == 2) {
                                if (!pinch2) {
                                    pinch2 = true;
                                    spread2 = false;
                                }
                            } else if (this.liveAction.getModel() == 4) {
                                if (!moveY4Enabled) {
                                    requestRender();
                                    expanded4 = false;
                                    moveY4Enabled = true;
                                }
                            } else if (this.liveAction.getModel() == 5) {
                                if (!moveX5Enabled) {
                                    spread5 = false;
                                    moveX5Enabled = true;
                                }
                            } else if (this.liveAction.getModel() == 6) {
                                // Each sample subtracts 3. Within 5 of qLimit, the value drops by
                                // 100 + (qLimit - 100) * 0.2 ≈ 120.82: 205 gives 202, then (int)
                                // 81.18 = 81. Below -50 it is held at -50.
                                angleU = (angleU - 3);
                                if (Math.abs(angleU - qLimit) <= 5) {
                                    angleU = (int) (angleU - (100 + (qLimit - 100) * 0.2));
                                } else if (angleU < -50) {
                                    angleU = -50;
                                }
                                requestRender();

                            } else if (this.liveAction.getModel() == 7) {
                                angleF = (angleF - 3);
                                if (Math.abs(angleF - qLimit) <= 5) {
                                    angleF = (int) (angleF - (100 + (qLimit - 100) * 0.2));
                                } else if (angleF < -50) {
                                    angleF = -50;
                                }
                                requestRender();
                            }
                        }
                    }

                    // Stored on every two-finger sample, so the dead band compares consecutive
                    // samples, not the gesture's start.
                    lastPinchDistance = pinchDistance;

                }
                // Also updated during two-finger moves, using pointer index 0.
                lastX = x;
                lastY = y;
                break;
        }

        return true;
    }

    /**
     * Each enterModelN returns true only when switchModel accepts the change; otherwise the
     * current geometry stays. Model 8 uses a radius-150 sphere; models 2, 3, 4, 6 and 7 use radius
     * 100.
     */
    public boolean enterModel8() {
        boolean isEntered = false;
        if (switchModel(8)) {
            loadSphere(150.0f, 5.0f, 5.0f);
            isEntered = true;
            return isEntered;
        }

        return isEntered;
    }

    public boolean enterModel2() {
        boolean isEntered = false;
        if (switchModel(2)) {
            loadSplit2Sphere(100.0f, 5.0f, 5.0f);
            isEntered = true;
            return isEntered;
        }
        return isEntered;
    }

    public boolean enterModel3() {
        boolean isEntered = false;
        if (switchModel(3)) {
            loadSplit4Sphere(100.0f, 5.0f, 5.0f);
            isEntered = true;
            return isEntered;
        }
        return isEntered;
    }

    public boolean enterModel4() {
        boolean isEntered = false;
        if (switchModel(4)) {
            loadWideSphere(100.0f, 5.0f, 5.0f);
            isEntered = true;
            return isEntered;
        }

        return isEntered;
    }

    public boolean enterModel6() {
        boolean isEntered = false;
        if (switchModel(6)) {
            loadSphereD(100.0f, 5.0f, 5.0f);
            isEntered = true;
            return isEntered;
        }

        return isEntered;
    }

    public boolean enterModel7() {
        boolean isEntered = false;
        if (switchModel(7)) {
            loadSphereF(100.0f, 5.0f, 5.0f);
            isEntered = true;
            return isEntered;
        }

        return isEntered;
    }

    /**
     * The geometry depends on moveX5Enabled at entry: a cylinder while it is set, the wide sphere
     * after a model 5 spread has cleared it.
     */
    public boolean enterModel5() {
        boolean isEntered = false;
        if (switchModel(5)) {

            if (moveX5Enabled) {
                loadCylinder(150.0f, 200.0f, 5.0f);
            } else {
                loadWideSphere(100, 5, 5);
            }
            isEntered = true;
            return isEntered;

        }

        return isEntered;
    }

    /**
     * Clears autoRotateBlocked on every call, even when no switch happens. When checkModel returns
     * false, the model is stored and scroll, pinch and renderer transform state are reset. When it
     * returns true, nothing else changes.
     */
    private boolean switchModel(int model) {
        boolean isEntered = false;

        autoRotateBlocked = false;
        if (!liveAction.checkModel(model, inSetup)) {
            liveAction.setModel(model);
            scrollX = 0;
            scrollY = 0;
            lastPinchDistance = 0;
            SceneRenderer.setIdentity();
            isEntered = true;
        }

        return isEntered;
    }

    /**
     * Each toggle flips between -1 and 1 in both liveAction and SceneRenderer. Any other stored
     * value matches no case and leaves both unchanged.
     */
    public void toggleBowlUD() {
        switch (liveAction.getBOWLUD()) {
            case -1:
                liveAction.setBOWLUD(1);
                setBOWLUD(1);
                break;
            case 1:
                liveAction.setBOWLUD(-1);
                setBOWLUD(-1);
                break;
        }
    }

    public void toggle4UD() {
        switch (liveAction.get4UD()) {
            case -1:
                liveAction.set4UD(1);
                set4UD(1);
                break;
            case 1:
                liveAction.set4UD(-1);
                set4UD(-1);
                break;
        }
    }

    public void toggle2UD() {
        switch (liveAction.get2UD()) {
            case -1:
                liveAction.set2UD(1);
                set2UD(1);
                // mDeltaY_2 is mirrored about 45 on each flip, so 10 becomes 35, and flipping
                // twice restores it.
                SceneRenderer.mDeltaY_2 = 45.0f - SceneRenderer.mDeltaY_2;
                break;
            case 1:
                liveAction.set2UD(-1);
                set2UD(-1);
                SceneRenderer.mDeltaY_2 = 45.0f - SceneRenderer.mDeltaY_2;
                break;
        }
    }

    public void toggleOCUD() {
        switch (liveAction.getOCUD()) {
            case -1:
                liveAction.setOCUD(1);
                setOCUD(1);
                break;
            case 1:
                liveAction.setOCUD(-1);
                setOCUD(-1);
                break;
        }
    }

    public void toggleSFUD() {
        switch (liveAction.getSFUD()) {
            case -1:
                liveAction.setSFUD(1);
                setSFUD(1);
                break;
            case 1:
                liveAction.setSFUD(-1);
                setSFUD(-1);
            default:
                break;
        }
    }

    /**
     * Passing null removes the listener; the touch handler checks for null before each call.
     */
    public void setOutSideMenuControl(MenuControl menuControl) {
        this.menuControl = menuControl;
    }

    /**
     * Notified on a single-finger press (onTouchDown) and on release (onTouchUp).
     */
    public interface MenuControl {
        void onTouchDown();

        void onTouchUp();
    }
}
