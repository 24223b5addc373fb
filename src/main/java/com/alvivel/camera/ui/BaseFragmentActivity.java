package com.alvivel.camera.ui;

import android.support.v4.app.FragmentActivity;

/** The base of the app's screens; it sets no content view of its own. */
public class BaseFragmentActivity extends FragmentActivity {
}
