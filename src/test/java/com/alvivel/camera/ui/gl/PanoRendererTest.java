/*
 * Tests PanoRenderer's touch handling and mode switching without the player activity. setUp builds
 * a PanoViewWrapper in mode 7 on a 1080 by 1920 surface and calls the surface callbacks by hand.
 * Helpers build one-finger drags that draw a frame after each step and two-finger pinches of a
 * chosen number of steps, and feed them straight to handleTouch. Assertions read the renderer's
 * static angles, offsets and direction flags, which setUp resets because they outlive any one
 * renderer.
 */
package com.alvivel.camera.ui.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.alvivel.camera.ui.render.PanoRenderer;
import com.mc.models.PrimitiveShape;
import com.mc.models.settings.ModelSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PanoRendererTest {
    private PanoViewWrapper view;
    private PanoRenderer renderer;
    /**
     * Event time starts at 1000 and moves 20 ms per event, while every event keeps 1000 as its
     * downTime.
     */
    private long time = 1000;

    @Before
    public void setUp() {
        // The renderer keeps its angles, zooms and directions in statics shared by all instances.
        ModelSettings.mode = 7;
        ModelSettings.sphereDirection = 1;
        ModelSettings.overheadDirection = 1;
        ModelSettings.dualDirection = 1;
        PanoRenderer.overheadDirection = 1;
        PanoRenderer.dualDirection = 1;
        PanoRenderer.flipSign = 1;
        PanoRenderer.autoSpin = false;
        PanoRenderer.pitch3D = 0;
        PanoRenderer.tiltX1 = 0;
        PanoRenderer.scrollOffset7 = 0;
        PanoRenderer.dualZoomIn = false;
        PanoRenderer.dualZoomOut = true;
        PanoRenderer.overheadZoomIn = false;
        PanoRenderer.overheadZoomOut = true;
        Context context = RuntimeEnvironment.getApplication();
        view = PanoViewWrapper.create(context, ModelSettings.mode).setSurfaceView(new GLSurfaceView(context))
                .setSource("/sdcard/IGlass/Video/a.mp4", 1080, 1920, 0, PlayerState.IDLE);
        renderer = view.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(1000, time += 20, action, x, y, 0);
        renderer.handleTouch(event);
        event.recycle();
    }

    /** A one-finger drag from y0 to y1, drawing a frame after each step. */
    private void drag(float y0, float y1) {
        touch(MotionEvent.ACTION_DOWN, 540, y0);
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps from y0 to y1; for a drag from 1800 to 100, each step moves -170
            // pixels.
            touch(MotionEvent.ACTION_MOVE, 540, y0 + (y1 - y0) * i / 10);
            // Drawing after each move lets the renderer apply the change frame by frame, as it
            // would on screen.
            renderer.onDrawFrame(null);
        }
        touch(MotionEvent.ACTION_UP, 540, y1);
    }

    private MotionEvent twoFingers(int action, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 540 + (i == 0 ? -span : span) / 2;
            coords[i].y = 960;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(1000, time += 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A pinch of the given number of steps, spreading (step > 0) or closing the fingers. */
    private void pinch(int steps, float step) {
        // A spreading pinch starts at a span of 200, and a closing one starts wide enough to end
        // at 200: pinch(150, -1) starts at 350.
        float span = step > 0 ? 200 : 200 - steps * step;
        // The first finger lands where pointer 0 will be, half a span left of centre.
        touch(MotionEvent.ACTION_DOWN, 540 - span / 2, 960);
        renderer.handleTouch(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), span));
        for (int i = 0; i < steps; i++) {
            span += step;
            renderer.handleTouch(twoFingers(MotionEvent.ACTION_MOVE, span));
        }
        renderer.handleTouch(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), span));
        touch(MotionEvent.ACTION_UP, 540 - span / 2, 960);
    }

    @Test
    public void dragIsHeldWithinTheModesPitchRange() {
        view.setProjection(3);
        drag(1800, 100);
        // In mode 3 an upward drag of 1700 pixels stops the pitch at 45, and the reverse drag
        // brings it back to 0.
        assertEquals(45f, PanoRenderer.pitch3D, 0f);
        drag(100, 1800);
        assertEquals(0f, PanoRenderer.pitch3D, 0f);

        view.setProjection(1);
        drag(1800, 100);
        // In mode 1 the same drag stops the tilt at 100.
        assertEquals(100f, PanoRenderer.tiltX1, 0f);
        view.setProjection(1);
        assertEquals("the same mode again flips the direction", -1, PanoRenderer.overheadDirection);
        // With the direction flipped, the same drag ends at 75 instead of 100, and the reverse
        // drag ends at -100.
        drag(1800, 100);
        assertEquals(75f, PanoRenderer.tiltX1, 0f);
        drag(100, 1800);
        assertEquals(-100f, PanoRenderer.tiltX1, 0f);
    }

    @Test
    public void pinchMovesTheSphereCameraWithinItsLimits() {
        pinch(150, 10);
        // A spread of 150 steps of 10 pushes the offset past viewRadius but no more than 63 beyond
        // it. A close of 150 steps of 1 takes it below 0 but not under -53.
        assertTrue(PanoRenderer.scrollOffset7 > PanoRenderer.viewRadius);
        assertTrue(PanoRenderer.scrollOffset7 <= PanoRenderer.viewRadius + 63);
        pinch(150, -1);
        assertTrue(PanoRenderer.scrollOffset7 < 0);
        assertTrue(PanoRenderer.scrollOffset7 >= -53);

        // In mode 3 a spread sets dualZoomIn, and each drawn frame then moves dualZoomStep, which
        // must stand at 25 after 30 frames.
        view.setProjection(3);
        pinch(10, 10);
        assertTrue(PanoRenderer.dualZoomIn);
        for (int i = 0; i < 30; i++) {
            renderer.onDrawFrame(null);
        }
        assertEquals(25, PanoRenderer.dualZoomStep);
    }

    @Test
    public void sphereTiltIsHeldOnALandscapeSurface() {
        Context context = RuntimeEnvironment.getApplication();
        // A landscape 1920 by 1080 surface replaces the portrait one from setUp.
        view = PanoViewWrapper.create(context, 7).setSurfaceView(new GLSurfaceView(context))
                .setSource("/sdcard/IGlass/Video/a.mp4", 1920, 1080, 0, PlayerState.IDLE);
        renderer = view.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1920, 1080);
        // setUp does not reset tiltX7, so it is zeroed here before the pinch.
        PanoRenderer.tiltX7 = 0;
        pinch(20, 10);
        assertTrue("offset " + PanoRenderer.scrollOffset7, PanoRenderer.scrollOffset7 > 30 && PanoRenderer.scrollOffset7 < 60);
        for (int i = 0; i < 5; i++) {
            // Five upward drags of 900 pixels each push the tilt as far as the renderer lets it
            // go.
            drag(1000, 100);
        }
        // At these offsets the eye stays outside the sphere, where the tilt is held under 90 degrees.
        assertTrue("tilt " + PanoRenderer.tiltX7, Math.abs(PanoRenderer.tiltX7) < 90);
    }

    @Test
    public void modeButtonsSetTheModeAndTheSameModeFlipsIt() {
        int[] modes = {1, 2, 3, 6, 5, 7};
        for (int mode : modes) {
            view.setProjection(mode);
            assertEquals(mode, ModelSettings.mode);
            assertEquals(mode, PrimitiveShape.drawMode);
        }
        // The loop ended in mode 7, so selecting 7 again flips flipSign to -1. Mode 3 is entered
        // once, and each further selection of it toggles dualDirection.
        view.setProjection(7);
        assertEquals(-1, PanoRenderer.flipSign);
        view.setProjection(3);
        view.setProjection(3);
        assertEquals(-1, PanoRenderer.dualDirection);
        view.setProjection(3);
        assertEquals(1, PanoRenderer.dualDirection);
    }

    @Test
    public void rotateTogglesAutoSpinAndATouchStopsIt() {
        view.toggleAutoSpin();
        assertTrue(PanoRenderer.autoSpin);
        float before = PanoRenderer.tiltZ7;
        renderer.onDrawFrame(null);
        // One frame with auto spin on lowers tiltZ7 by 0.5.
        assertEquals(before - 0.5f, PanoRenderer.tiltZ7, 0.001f);
        view.toggleAutoSpin();
        assertFalse(PanoRenderer.autoSpin);

        view.toggleAutoSpin();
        // Auto spin is turned on again, and a single touch down must switch it off.
        touch(MotionEvent.ACTION_DOWN, 540, 960);
        assertFalse(PanoRenderer.autoSpin);
    }
}
