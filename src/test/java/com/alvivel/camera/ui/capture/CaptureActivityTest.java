/*
 * Feeds camera frames straight to CaptureActivity.decodeFrame, without a camera. A blank frame
 * must return false and leave the screen open. A frame built by PhoneCamera.frameOf around a
 * code's text must return true, set RESULT_OK with that text in the "name" extra, and finish the
 * activity.
 */
package com.alvivel.camera.ui.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PhoneCamera;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void returnsTheTextOfTheQrCodeInView() {
		CaptureActivity activity = Robolectric.setupActivity(CaptureActivity.class);
		// WIDTH * HEIGHT * 3 / 2 is the size of a YUV 4:2:0 frame: full-size luma plus a
		// quarter-size chroma plane for each of two channels. For example, 640 x 480 gives 460800
		// bytes. All bytes are zero, so there is nothing to decode.
		byte[] blank = new byte[PhoneCamera.WIDTH * PhoneCamera.HEIGHT * 3 / 2];
		assertFalse(activity.decodeFrame(blank, PhoneCamera.WIDTH, PhoneCamera.HEIGHT));
		assertFalse(activity.isFinishing());

		assertTrue(activity.decodeFrame(PhoneCamera.frameOf("MBC-G1#SN=060001#8A2018060001"), PhoneCamera.WIDTH, PhoneCamera.HEIGHT));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("MBC-G1#SN=060001#8A2018060001", shadowOf(activity).getResultIntent().getStringExtra("name"));
		assertTrue(activity.isFinishing());
	}
}
