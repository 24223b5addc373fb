package cn.solvodor.glasssync.screen.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.LiveStreamServer;

@RunWith(RobolectricTestRunner.class)
public class RtspClientTest {

    private final List<String> events = new ArrayList<>();
    private final List<byte[]> planes = new ArrayList<>();
    private final ByteBuffer audio = ByteBuffer.allocate(320);
    private byte[] firstAudio;
    private final LiveStreamServer server = new LiveStreamServer();
    private final RtspClient client = new RtspClient(RuntimeEnvironment.getApplication());

    private final RtspClient.OnRtspClientListener listener = new RtspClient.OnRtspClientListener() {
        public void onVideoSizeChanged(int width, int height) { events.add("size " + width + "x" + height); }
        public void onStreamDown() { events.add("down"); }
        public void onYUVStreamDown(byte[] y, byte[] u, byte[] v) {
            events.add("frame");
            planes.addAll(Arrays.asList(y, u, v));
        }
        public void onStreamDisconnect() { events.add("disconnect"); }
        public void onAudioStream() {
            events.add("audio");
            if (firstAudio == null)
                firstAudio = audio.array().clone();
        }
        public void onFrameState(int state) { events.add("state " + state); }
    };

    @After
    public void tearDown() {
        client.close();
        server.stop();
    }

    private void waitFor(String event, int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.stream().filter(event::equals).count() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(event + " in " + events, events.stream().filter(event::equals).count() >= count);
    }

    private void startStream() throws Exception {
        server.start(0);
        client.setListener(listener);
        client.start(server.url());
        client.setAudioDataBuf(audio);
    }

    @Test
    public void deliversSizeFramesAndAudioInOrderUntilTheStreamEnds() throws Exception {
        startStream();
        waitFor("frame", 2);
        waitFor("audio", 2);
        assertEquals("size 960x960", events.get(0));
        assertEquals("frame", events.get(1));
        assertEquals("state 1", events.get(2));
        assertEquals(960 * 960, planes.get(0).length);
        assertEquals(960 * 960 / 4, planes.get(1).length);
        assertFalse(Arrays.equals(planes.get(0), planes.get(3)));
        assertArrayEquals(Arrays.copyOf(LiveStreamServer.frame(0), 960 * 960), planes.get(0));
        assertFalse(Arrays.equals(new byte[320], firstAudio));

        server.finish();
        waitFor("down", 1);
    }

    @Test
    public void aBrokenLinkReportsTheDisconnect() throws Exception {
        startStream();
        waitFor("frame", 1);
        server.stop();
        waitFor("disconnect", 1);
        assertFalse(events.contains("down"));
    }
}
