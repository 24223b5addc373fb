package com.alvivel.camera.ui.extra3.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.alvivel.camera.R;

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
		a.onClickTitleBack(null);
		assertEquals(0, a.getSharedPreferences("commonsetting", 0).getInt("loginColor", 0));

		a = Robolectric.setupActivity(LoginColorSettingActivity.class);
		((RadioButton) a.findViewById(R.id.radioButtonBlue)).setChecked(true);
		a.onClickLoginColorSet(null);
		assertEquals(1, a.getSharedPreferences("commonsetting", 0).getInt("loginColor", 0));

		// the next opening shows the saved colour
		a = Robolectric.setupActivity(LoginColorSettingActivity.class);
		assertTrue(((RadioButton) a.findViewById(R.id.radioButtonBlue)).isChecked());
	}
}
