/*
 * Checks that the login colour picked on LoginColorSettingActivity reaches the "commonsetting"
 * preferences only through the save handler, and that it is shown again the next time the activity
 * opens. It also checks that LoginAct and the menu fragment of UnbindSlideMenuActivity then apply
 * that colour, and that LoginAct shows the stored nickname.
 */
package com.alvivel.camera.ui.extra3.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvivel.camera.R;
import com.alvivel.camera.ui.UnbindSlideMenuActivity;
import com.alvivel.camera.ui.login.LoginAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginColorSettingActivityTest {

	@Test
	public void chosenColourIsSavedOnlyBySave() {
		LoginColorSettingActivity a = Robolectric.setupActivity(LoginColorSettingActivity.class);
		((RadioButton) a.findViewById(R.id.radioButtonPink)).setChecked(true);
		// Leaving through the title back handler must discard the pink choice, so the stored value
		// stays at the default of 0 passed to getInt.
		a.onClickTitleBack(null);
		assertEquals(0, a.getSharedPreferences("commonsetting", 0).getInt("loginColor", 0));

		a = Robolectric.setupActivity(LoginColorSettingActivity.class);
		((RadioButton) a.findViewById(R.id.radioButtonBlue)).setChecked(true);
		a.onClickLoginColorSet(null);
		// Saving with blue checked stores the index 1, not a colour value.
		assertEquals(1, a.getSharedPreferences("commonsetting", 0).getInt("loginColor", 0));

		// the next opening shows the saved colour
		a = Robolectric.setupActivity(LoginColorSettingActivity.class);
		assertTrue(((RadioButton) a.findViewById(R.id.radioButtonBlue)).isChecked());
	}

	/**
	 * Reads a view's background colour; the cast fails unless the background was set as a plain
	 * ColorDrawable.
	 */
	private static int background(View v) {
		return ((ColorDrawable) v.getBackground()).getColor();
	}

	@Test
	public void loginAndMenuFollowTheSavedColourAndNickname() {
		Activity a = Robolectric.setupActivity(LoginColorSettingActivity.class);
		((RadioButton) a.findViewById(R.id.radioButtonYellow)).setChecked(true);
		// The nickname is written straight to the preferences before saving, so one LoginAct
		// opening can be checked for both values.
		a.getSharedPreferences("commonsetting", 0).edit().putString("nickname", "Alice").commit();
		((LoginColorSettingActivity) a).onClickLoginColorSet(null);

		LoginAct login = Robolectric.setupActivity(LoginAct.class);
		// The first child of the content frame is the root of the layout LoginAct set, and that
		// root carries the login colour.
		View root = ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(login.getResources().getColor(R.color.lg_login_bg_y), background(root));
		assertEquals("Alice", ((TextView) login.findViewById(R.id.textViewName)).getText().toString());

		UnbindSlideMenuActivity unbound = Robolectric.setupActivity(UnbindSlideMenuActivity.class);
		// The left menu is a fragment inside UnbindSlideMenuActivity; its root view takes the
		// shell colour that matches the saved yellow choice.
		View menu = unbound.getSupportFragmentManager().findFragmentById(R.id.left_menu_fragment).getView();
		assertEquals(unbound.getResources().getColor(R.color.shell_bg_yellow), background(menu));
	}
}
