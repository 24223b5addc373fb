/*
 * Checks the vertex and texture data that Sphere and Cylinder write in build, and how VideoViewv's
 * mode buttons change ActionLive's static fields.
 */
package tju.vpalab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tju.action.ActionLive;
import tju.vpalab.Models.Cylinder;
import tju.vpalab.Models.Model;
import tju.vpalab.Models.Sphere;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

    /** Every vertex of the default meshes is written: on the sphere, on the cylinder's wall. */
    @Test
    public void meshesFillTheirBuffers() {
        Model sphere = new Sphere();
        sphere.build();
        float[] v = sphere.getVertices();
        // Three floats per vertex; each vertex must lie 100 from the origin, within 0.01.
        assertEquals(15552 * 3, v.length);
        for (int k = 0; k < v.length; k += 3)
            assertEquals(100f, (float) Math.sqrt(v[k] * v[k] + v[k + 1] * v[k + 1] + v[k + 2] * v[k + 2]), 0.01f);

        Model cylinder = new Cylinder();
        cylinder.build();
        v = cylinder.getVertices();
        assertEquals(394200, v.length);
        for (int k = 0; k < v.length; k += 3) {
            // Each vertex is 100 from the y axis with height within ±150, so it sits on the
            // cylinder's wall.
            assertEquals(100f, (float) Math.hypot(v[k], v[k + 2]), 0.01f);
            assertTrue(Math.abs(v[k + 1]) <= 150f);
        }
        for (float t : cylinder.getTexCoords())
            assertTrue(t >= 0f && t <= 1f);
    }

    /** A mode button enters its mode; pressed again it flips that mode's view instead. */
    @Test
    public void modeButtonsSwitchAndFlip() {
        // Models is static, so it is set to 7 first, which makes entering mode 2 a real switch.
        ActionLive.Models = 7;
        VideoViewv view = new VideoViewv(RuntimeEnvironment.getApplication(), 960, 960, (byte) 0, 540, 960);
        assertTrue(view.enterModel2());
        assertEquals(2, ActionLive.Models);
        // Already in mode 2, a second press returns false.
        assertFalse(view.enterModel2());
        view.toggle2UD();
        assertEquals(-1, ActionLive.SPLITE_2_DOWN);
        assertTrue(view.enterModel5());
        assertEquals(5, view.getModel());
    }
}
