/*
 * Runs PanoPlayerActivity the way a video row opens it. setUp registers PhoneMediaStore for the
 * media store authority and creates two empty video files in MultiMediaService.VIDEO_DIR. It gives
 * those files 10 and 20 second media info, saves the first as the play list, then waits for the
 * activity to load its local list. The tests cover playback controls, stepping between videos,
 * touch gestures on the surface, mode buttons, turning the screen, locking and the share notice.
 * Renderer and model settings live in static fields, so setUp sets the ones the tests depend on
 * before building the activity.
 */
package com.alvivel.camera.ui.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvivel.camera.R;
import com.alvivel.camera.ui.login.config.LoginDialogHelper;
import com.alvivel.camera.ui.multimedia.MultiMediaService;
import com.alvivel.camera.ui.render.PanoRenderer;
import com.mc.models.PrimitiveShape;
import com.mc.models.settings.ModelSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import standin.PhoneMediaStore;

/** The player as a video row opens it: the play list saved, the local videos in the media store. */
@RunWith(RobolectricTestRunner.class)
public class PanoPlayerActivityTest {
    private ActivityController<PanoPlayerActivity> controller;
    private PanoPlayerActivity activity;
    /**
     * Touch events take their times from this counter; each event moves it 10 ms ahead, so
     * gestures have the same timing in every run.
     */
    private long time = SystemClock.uptimeMillis();

    @Before
    public void setUp() throws Exception {
        // These statics are read by the renderer and the activity, so they get known values before
        // the activity is built.
        ModelSettings.mode = 7;
        ModelSettings.dualDirection = 1;
        PanoRenderer.autoSpin = false;
        PanoRenderer.dualZoomIn = false;
        PanoRenderer.dualZoomOut = true;
        PanoRenderer.scrollOffset7 = 0;
        PanoRenderer.dualZoomStep = 1;
        ModelSettings.sphereDirection = 1;
        Application app = RuntimeEnvironment.getApplication();
        // With PhoneMediaStore registered under MediaStore.AUTHORITY, the inserts below and the
        // activity's queries go to the same provider.
        Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        new File(MultiMediaService.VIDEO_DIR).mkdirs();
        String[] names = { "VID_20180601_100000.mp4", "VID_20180601_110000.mp4" };
        for (int i = 0; i < names.length; i++) {
            String path = MultiMediaService.VIDEO_DIR + names[i];
            // Each file is created empty and inserted as a video row by its DATA path. The media
            // info gives video i a length of 10000 * (i + 1) ms, so the two videos last 10 and 20
            // seconds.
            new File(path).createNewFile();
            ContentValues row = new ContentValues();
            row.put(MediaStore.Video.Media.DATA, path);
            app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(path)),
                    new ShadowMediaPlayer.MediaInfo(10000 * (i + 1), 0));
        }
        // Saving the first video as the play list makes the activity open on it, which is why the
        // first duration shown is 00:00:10.
        LoginDialogHelper.savePlayList(app, MultiMediaService.VIDEO_DIR + names[0], "content://media/external/video/media/1", names[0]);
        controller = Robolectric.buildActivity(PanoPlayerActivity.class).setup();
        activity = controller.get();
        idle();
        // The local list is read on a thread of its own.
        for (int i = 0; i < 200 && ReflectionHelpers.<List<?>>getField(activity, "mediaList").size() < 2; i++) {
            Thread.sleep(10);
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private PanoViewWrapper view() {
        // panoView and mediaList are private to the activity and read by reflection, so renaming
        // those fields breaks these tests.
        return ReflectionHelpers.getField(activity, "panoView");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void touch(int action, float x) {
        // downTime is the counter before the step and eventTime is after it, so each event is 10
        // ms after the one before; y stays at 600.
        MotionEvent e = MotionEvent.obtain(time, time += 10, action, x, 600, 0);
        activity.findViewById(R.id.surface_view).dispatchTouchEvent(e);
        e.recycle();
    }

    /** A tap on the surface; the player takes two downs within 240 ms for a double tap. */
    private void tap() throws InterruptedException {
        // Sleeping 250 ms, longer than the 240 ms double-tap window, keeps this tap from pairing
        // with an earlier one.
        Thread.sleep(250);
        touch(MotionEvent.ACTION_DOWN, 540);
        touch(MotionEvent.ACTION_UP, 540);
    }

    private void twoFingers(int action, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The two pointers sit span apart, centred on x = 540; a span of 200 puts them at 440
            // and 640.
            coords[i].x = 540 + (i == 0 ? -span : span) / 2;
            coords[i].y = 600;
            coords[i].pressure = 1;
        }
        // Two pointers, with metaState 0, buttonState 0, precision 1 on both axes, and deviceId,
        // edgeFlags, source and flags all 0.
        MotionEvent e = MotionEvent.obtain(time, time += 10, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.findViewById(R.id.surface_view).dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void playsPausesSeeksAndStepsThroughTheLocalVideos() {
        PlayerStateHolder state = view().getPlayerState();
        assertEquals(PlayerState.PLAYING, state.getState());
        // The first video's 10000 ms is shown as hours, minutes and seconds.
        assertEquals("00:00:10", text(R.id.tv_duration));
        // Three seconds of looper time move both the player and the position text forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("00:00:03", text(R.id.tv_position));

        // The play button switches between PAUSED_BY_USER and PLAYING.
        click(R.id.bt_play);
        assertEquals(PlayerState.PAUSED_BY_USER, state.getState());
        click(R.id.bt_play);
        assertEquals(PlayerState.PLAYING, state.getState());

        SeekBar seek = (SeekBar) activity.findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        // The seek bar listener is called by hand around setProgress, as a user drag would call
        // it. Progress is in milliseconds, so 7000 seeks to 7 seconds.
        drag.onStartTrackingTouch(seek);
        seek.setProgress(7000);
        drag.onStopTrackingTouch(seek);
        idle();
        assertEquals(7000, view().getController().getCurrentPosition());

        // The list runs from the newest name down, so the next video is the older one.
        click(R.id.bt_next);
        // The hint is a custom toast view, so its text is read from the toastTv child.
        TextView hint = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTv);
        assertEquals("This is the last video.", hint.getText().toString());
        // Previous moves to the newer video, which updates the title, the 20-second duration and
        // the saved play path.
        click(R.id.bt_previous);
        assertEquals("VID_20180601_110000.mp4", text(R.id.bar05_title));
        assertEquals("00:00:20", text(R.id.tv_duration));
        assertEquals(MultiMediaService.VIDEO_DIR + "VID_20180601_110000.mp4", LoginDialogHelper.getVPath(activity));
        click(R.id.bt_next);
        assertEquals("VID_20180601_100000.mp4", text(R.id.bar05_title));
        assertEquals("00:00:10", text(R.id.tv_duration));
    }

    @Test
    public void nextWithNoVideosShowsTheLastVideoHint() {
        // With every video row deleted before a new activity is built, its list is empty, and next
        // must still show the last-video hint.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
        activity = Robolectric.buildActivity(PanoPlayerActivity.class).setup().get();
        idle();
        click(R.id.bt_next);
        TextView hint = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastTv);
        assertEquals("This is the last video.", hint.getText().toString());
    }

    @Test
    public void dragFlingPinchAndDoubleTapMoveTheView() {
        // The test draws the frames, as the GL thread would.
        PanoRenderer renderer = view().getRenderer();
        renderer.onSurfaceCreated(null, null);
        // The surface is 1080 pixels wide, so the touches at x = 540 fall on its centre.
        renderer.onSurfaceChanged(null, 1080, 1280);
        float before = PanoRenderer.tiltZ7;
        // Down at 900, moves to 700, 500, 300 and 100, then up at 100: an 800-pixel leftward drag
        // over 50 ms of event time, fast enough to count as a fling.
        touch(MotionEvent.ACTION_DOWN, 900);
        for (int x = 700; x >= 100; x -= 200) {
            touch(MotionEvent.ACTION_MOVE, x);
        }
        touch(MotionEvent.ACTION_UP, 100);
        assertTrue("a fling to the left", PanoRenderer.flingSteps < 0);
        // Drawing a frame applies the fling, so the tilt differs from its value before the drag.
        renderer.onDrawFrame(null);
        assertNotEquals(before, PanoRenderer.tiltZ7, 0.01f);

        // One finger goes down at 440, then a second joins at pointer index 1 with a span of 200.
        // The span grows to 300 in 20-pixel steps before the second finger lifts.
        touch(MotionEvent.ACTION_DOWN, 440);
        twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200);
        for (int span = 220; span <= 300; span += 20) {
            twoFingers(MotionEvent.ACTION_MOVE, span);
        }
        twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300);
        touch(MotionEvent.ACTION_UP, 390);
        assertTrue("spreading fingers move the camera in", PanoRenderer.scrollOffset7 > 0);

        // bt_2r selects mode 3. The two taps land 120 ms apart in event time, inside the
        // double-tap window, and that double tap sets dualZoomIn.
        click(R.id.bt_2r);
        touch(MotionEvent.ACTION_DOWN, 540);
        touch(MotionEvent.ACTION_UP, 540);
        time += 100;
        touch(MotionEvent.ACTION_DOWN, 540);
        touch(MotionEvent.ACTION_UP, 540);
        assertTrue(PanoRenderer.dualZoomIn);
        // One drawn frame with dualZoomIn set raises dualZoomStep by one.
        int step = PanoRenderer.dualZoomStep;
        renderer.onDrawFrame(null);
        assertEquals(step + 1, PanoRenderer.dualZoomStep);
    }

    @Test
    public void modeButtonsSetTheModeAgainFlipAndRotateSpins() {
        // Buttons and modes pair by index: bt_bowl 1, bt_4r 2, bt_2r 3, bt_1r 6, bt_spherical 5
        // and bt_cylinder 7. Each click must set both ModelSettings.mode and
        // PrimitiveShape.drawMode.
        int[] buttons = { R.id.bt_bowl, R.id.bt_4r, R.id.bt_2r, R.id.bt_1r, R.id.bt_spherical, R.id.bt_cylinder };
        int[] modes = { 1, 2, 3, 6, 5, 7 };
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(modes[i], ModelSettings.mode);
            assertEquals(modes[i], PrimitiveShape.drawMode);
        }
        // The loop left mode 7, so the first click selects mode 3, and the second click on the
        // same mode flips dualDirection from 1 to -1.
        click(R.id.bt_2r);
        click(R.id.bt_2r);
        assertEquals(-1, PanoRenderer.dualDirection);
        // setUp cleared autoSpin, so one click on rotate turns it on.
        click(R.id.bt_rotate);
        assertTrue(PanoRenderer.autoSpin);
    }

    @Test
    public void locksTurnsTheScreenAndShowsTheShareNotice() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int position = view().getController().getCurrentPosition();
        // video_view_ext asks for landscape. Robolectric does not turn the screen by itself, so
        // the qualifiers are changed and a configuration change is run by hand.
        click(R.id.video_view_ext);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        activity = controller.configurationChange().get();
        idle();
        // The position must not go back across the recreated activity, so playback carries through
        // the turn.
        assertTrue("the turned player plays on", view().getController().getCurrentPosition() >= position);

        click(R.id.bt_models);
        click(R.id.bt_lock);
        assertEquals("Unlock", text(R.id.bt_lock));
        // While locked, a tap leaves the progress bar shown.
        tap();
        assertEquals("locked, a tap keeps the bars", View.VISIBLE, activity.findViewById(R.id.player_tbar_progress).getVisibility());
        click(R.id.bt_lock);
        assertEquals(View.GONE, activity.findViewById(R.id.player_tbar_model).getVisibility());

        // Unlocked, a tap hides the progress bar. Once the bars are locked, a tap leaves them
        // hidden, but bt_lock_bar stays visible so the bars can be unlocked.
        tap();
        assertEquals(View.GONE, activity.findViewById(R.id.player_tbar_progress).getVisibility());
        click(R.id.bt_lock_bar);
        assertEquals("Unlock bars", text(R.id.bt_lock_bar));
        tap();
        assertEquals(View.GONE, activity.findViewById(R.id.player_tbar_progress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_lock_bar).getVisibility());

        click(R.id.share_current);
        // The notice is a dialog whose message sits in its special text view.
        TextView notice = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.special);
        assertEquals("Sharing is not available in this version.", notice.getText().toString());
    }
}
