/*
 * Exercises UserInfoDialog on a bare Activity: the nickname field, the head icon flow through
 * SettingHeadIconActivity and a content picker, the circle geometry CircleImage draws, and the
 * button that opens LoginColorSettingActivity. Each test shows a fresh dialog through show() and
 * takes it back from ShadowAlertDialog. Results are read from the "commonsetting" preferences or
 * from the intent the activity started next.
 */
package com.alvivel.camera.ui.extra3.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alvivel.camera.R;
import com.alvivel.camera.ui.extra3.custom.CircleImage;
import com.alvivel.camera.ui.extra3.custom.LoginColorSettingActivity;
import com.alvivel.camera.ui.extra3.custom.SettingHeadIconActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInfoDialogTest {

	/**
	 * Field initialisers run for each test instance, so each test gets its own host activity and
	 * preferences handle.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final SharedPreferences prefs = activity.getSharedPreferences("commonsetting", 0);

	private AlertDialog show() {
		new UserInfoDialog(activity).showDialog();
		// The dialog is taken back as the latest AlertDialog Robolectric recorded, so any lookup
		// must follow a call to show().
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private void saveNickname(String name) {
		AlertDialog dialog = show();
		((EditText) dialog.findViewById(R.id.editNickname)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets any work posted by the positive button finish before the
		// preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nicknameIsKeptOnlyWithOneTo32Characters() {
		// Exactly 32 characters, the longest name that is kept.
		String name32 = "abcdefghijklmnopqrstuvwxyz012345";
		saveNickname(name32);
		assertEquals(name32, prefs.getString("nickname", null));

		// A 33-character name and an empty name are both rejected, so the 32-character name stays
		// in place.
		saveNickname(name32 + "6");
		assertEquals(name32, prefs.getString("nickname", null));
		saveNickname("");
		assertEquals(name32, prefs.getString("nickname", null));

		saveNickname("Li");
		assertEquals("Li", prefs.getString("nickname", null));
	}

	@Test
	public void headIconIsPickedSavedAndKept() throws Exception {
		show().findViewById(R.id.imgViewSetHeadIcon).performClick();
		// Clicking the head icon starts SettingHeadIconActivity; that intent is reused to build
		// the activity, so it sees the same extras.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingHeadIconActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<SettingHeadIconActivity> c = Robolectric.buildActivity(SettingHeadIconActivity.class, next).setup();
		// Once set up, SettingHeadIconActivity asks for content through ACTION_GET_CONTENT.
		Intent pick = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

		Uri image = Uri.parse("content://images/1");
		byte[] png = java.util.Base64.getDecoder().decode(
				"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
		// The decoded bytes are registered as the stream behind the content URI, so the activity
		// can read them when the pick result arrives.
		shadowOf(c.get().getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png));
		shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));

		String path = prefs.getString("headIconPath", "");
		// The path is passed as the failure message; the copied file must end in headIcon.jpg and
		// must not be empty.
		assertTrue(path, path.endsWith("headIcon.jpg") && new File(path).length() > 0);
		// After saving the picked image, the activity finishes itself.
		assertTrue(c.get().isFinishing());
	}

	/** The radius and stroke width of each circle the view draws. */
	private static List<float[]> circles(View v) {
		final List<float[]> drawn = new ArrayList<float[]>();
		// A Canvas subclass records each drawCircle call instead of painting it. The bitmap only
		// takes the view's size, so the view must be laid out first; with a zero size,
		// createBitmap throws.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				drawn.add(new float[] {radius, paint.getStrokeWidth()});
			}
		});
		return drawn;
	}

	@Test
	public void headIconBorderIsDrawnWithinTheIcon() {
		CircleImage icon = (CircleImage) show().findViewById(R.id.imgViewSetHeadIcon);
		icon.setBorderWidth(4);
		icon.layout(0, 0, 72, 72);
		// The second circle drawn is the border. With stroke width 4 the stroke reaches 2 past its
		// radius, and radius plus 2 must equal 36, half of the 72-pixel view.
		float[] border = circles(icon).get(1);
		assertEquals(36f, border[0] + border[1] / 2, 0.01f);
	}

	@Test
	public void headIconMadeInCodeShowsItsImage() {
		CircleImage icon = new CircleImage(activity);
		// An icon built in code rather than inflated must still draw its bitmap as a circle of
		// radius 36 inside the 72-pixel layout.
		icon.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		icon.layout(0, 0, 72, 72);
		assertEquals(36f, circles(icon).get(0)[0], 0.01f);
	}

	@Test
	public void headIconTakesAShapeWithNoSize() {
		CircleImage icon = (CircleImage) show().findViewById(R.id.imgViewSetHeadIcon);
		// A GradientDrawable with only a colour has no intrinsic size, so the view has to size the
		// circle from its own bounds.
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.RED);
		icon.setImageDrawable(shape);
		icon.layout(0, 0, 72, 72);
		assertEquals(36f, circles(icon).get(0)[0], 0.01f);
	}

	@Test
	public void loginColourButtonOpensTheColourSetting() {
		// The colour button on the dialog must start LoginColorSettingActivity from the host
		// activity.
		show().findViewById(R.id.btnSetUserLoginColor).performClick();
		assertEquals(LoginColorSettingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
