/*
 * Drives the player inside PanoViewWrapper through its states, with ShadowMediaPlayer given two
 * sources of 10000 and 20000 ms. open() builds the wrapper on a GLSurfaceView and attaches a
 * listener that logs each callback. It then calls onSurfaceCreated by hand, as the GL thread
 * would, and idles the main looper so the prepare is delivered. The tests read the state from
 * getPlayerState after pause, resume, a user pause, completion, restart and source switches.
 */
package com.alvivel.camera.ui.gl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PanoMediaPlayerWrapperTest {
    private static final String FIRST = "/sdcard/IGlass/Video/VID_20180601_100000.mp4";
    private static final String SECOND = "/sdcard/IGlass/Video/VID_20180601_110000.mp4";

    private Context context;
    private final List<String> events = new ArrayList<>();
    private PanoViewWrapper view;

    private final VideoController.PlaybackListener listener = new VideoController.PlaybackListener() {
        @Override
        public void onFrame() {
            events.add("frame");
        }

        @Override
        public void onPrepared(int duration) {
            // Recording the state inside the callback shows the wrapper is still PREPARED when
            // onPrepared runs, and only afterwards moves to PLAYING.
            events.add("prepared " + duration + " " + view.getPlayerState().getState());
        }

        @Override
        public void onComplete() {
            events.add("complete");
        }
    };

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // MediaInfo takes a duration in milliseconds and a preparation delay, here 0, so preparing
        // finishes as soon as the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(FIRST)),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(SECOND)),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    private PanoViewWrapper open(int startPosition) {
        view = PanoViewWrapper.create(context, 7).setSurfaceView(new GLSurfaceView(context))
                .setSource(FIRST, 1080, 1280, startPosition, PlayerState.PREPARED);
        view.getController().setPlaybackListener(listener);
        view.getRenderer().onSurfaceCreated(null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private PlayerState state() {
        return view.getPlayerState().getState();
    }

    @Test
    public void preparesPlaysPausesAndCompletes() {
        open(0);
        // Only one callback so far: no "frame" entry appears, because nothing calls onDrawFrame.
        assertEquals("[prepared 10000 PREPARED]", events.toString());
        assertEquals(PlayerState.PLAYING, state());

        view.pause();
        assertEquals(PlayerState.PAUSED, state());
        view.resume();
        assertEquals(PlayerState.PLAYING, state());

        view.getController().pauseByUser();
        assertEquals(PlayerState.PAUSED_BY_USER, state());
        view.pause();
        view.resume();
        assertEquals("a user's pause outlasts the activity's pause and resume", PlayerState.PAUSED_BY_USER, state());
        view.getController().play();
        assertEquals(PlayerState.PLAYING, state());

        // Eleven seconds of looper time carry the 10000 ms source past its end, which sets
        // COMPLETE and fires onComplete last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(PlayerState.COMPLETE, state());
        assertEquals("complete", events.get(events.size() - 1));

        // restart leaves COMPLETE for PLAYING and starts again from position 0.
        view.restart();
        assertEquals(PlayerState.PLAYING, state());
        assertEquals(0, view.getController().getCurrentPosition());
    }

    @Test
    public void startsAtTheSavedPositionAndSwitchesSource() {
        open(4000);
        assertEquals(4000, view.getController().getCurrentPosition());

        view.play(Uri.parse(SECOND));
        // Switching source drops to IDLE at once; the new source plays only after the looper
        // delivers its prepare.
        assertEquals(PlayerState.IDLE, state());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PLAYING, state());
        assertEquals(20000, view.getController().getDuration());
        // The new source starts at 0, not at the 4000 used for the first one.
        assertEquals(0, view.getController().getCurrentPosition());

        // playFrom takes a position in milliseconds and starts there once the source is prepared.
        view.playFrom(Uri.parse(FIRST), 2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PLAYING, state());
        assertEquals(2500, view.getController().getCurrentPosition());
    }
}
