/*
 * Hosts the app as a list of ActivityControllers that acts as Android's back stack, with
 * requestCodes kept parallel to it. run() prepares the phone through Stage, launches the chosen or
 * launcher activity, then either prints the screen or plays the script line by line. Each line
 * goes to act(), and follow() then starts what was requested, turns the phone if asked, and closes
 * finished activities while delivering their results. Views are found by id in the top dialog or
 * else the top activity, and buttons by their text. Touches are sent as MotionEvent series, and
 * screen() prints visible text, new toasts and active notifications.
 */
package com.alvivel.camera.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvivel.camera.AppTests;
import com.alvivel.camera.util.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * The start: runs the app under Robolectric, its host here, and plays a script of user actions.
 * Run by README's start command (mvn test -Dtest=Start); left out of the plain test run.
 * -Dactivity=CLASS starts another activity than the manifest's launcher, -Dscript=FILE plays FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * Entry i here and entry i in requestCodes belong to the same activity, so both are added in
	 * start() and removed in close() together.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * -1 marks an activity started without asking for a result.
	 */
	private final List<Integer> requestCodes = new ArrayList<>();
	private Application app;
	/**
	 * The number of toasts already printed, so screen() prints each toast once.
	 */
	private int toastsSeen;

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Servers are started before setup; afterSetup runs only once permissions are granted and
		// Bluetooth is on.
		Stage.startStandIns(app);
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			// Grants everything the manifest requests, so no permission prompt interrupts a
			// script.
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			shadowOf(adapter).setEnabled(true);
			shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
		}
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		Stage.afterSetup(app);

		String name = System.getProperty("activity", "");
		Intent launch;
		if (name.isEmpty()) {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
			// Takes the first launcher match; if none is found the name stays empty, and start()
			// then fails in Class.forName.
			name = found.isEmpty() ? "" : found.get(0).activityInfo.name;
		}
		launch = new Intent().setClassName(app, name);
		start(launch, -1);

		String script = System.getProperty("script", "");
		if (script.isEmpty()) {
			// Without a script, only the first screen is printed.
			screen();
			return;
		}
		System.setSecurityManager(new SecurityManager() { // the app's System.exit closes the app, not the start's JVM
			@Override
			public void checkPermission(java.security.Permission p) {
			}

			@Override
			public void checkExit(int status) {
				// A SecurityException is a RuntimeException, so play() catches it, prints it, and
				// the script goes on.
				throw new SecurityException("the app calls System.exit(" + status + ")");
			}
		});
		try {
			play(script);
		} finally {
			// Restored in finally, even when play throws; the empty checkPermission is what allows
			// this reset.
			System.setSecurityManager(null);
		}
	}

	private void play(String script) throws Exception {
		for (String line : Files.readAllLines(new File(script).toPath())) {
			line = line.trim();
			// Blank lines and lines starting with # are skipped.
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				act(line);
			} catch (Exception | AssertionError e) {
				System.out.println("! " + line + ": " + e);
			}
			follow();
		}
	}

	private void act(String line) throws Exception {
		// Splits into at most three parts: "type dialog hello world" gives arg "dialog" and rest
		// "hello world", so the rest keeps its spaces.
		String[] w = line.split("\\s+", 3);
		String arg = w.length > 1 ? w[1] : "";
		String rest = w.length > 2 ? w[2] : "";
		switch (w[0]) {
			case "swipe":
				if (rest.isEmpty()) {
					// A bare swipe goes left or down by its argument; any other argument swipes
					// right.
					swipe("left".equals(arg), "down".equals(arg));
				} else {
					drag(view(rest.trim()), "left".equals(arg));
				}
				break;
			case "click":
				View tapped = nth(arg, rest);
				// Climbs from a label to the nearest clickable parent, for example a row's title
				// up to the row itself.
				while (!tapped.isClickable() && tapped.getParent() instanceof View) {
					tapped = (View) tapped.getParent(); // a tap goes to the nearest view that takes it
				}
				tapped.performClick();
				break;
			case "type":
				((TextView) ("dialog".equals(arg) ? find(dialog().getWindow().getDecorView(), EditText.class) : view(arg))).setText(rest);
				break;
			case "item":
				item(view(arg), Integer.parseInt(rest.trim()));
				break;
			case "check":
				View v = nth(arg, rest);
				// SwitchButton needs a drag, and a CompoundButton without a click listener is
				// toggled directly; anything else gets a click.
				if (v instanceof SwitchButton) {
					dragSwitch(v);
				} else if (v instanceof CompoundButton && !v.hasOnClickListeners()) {
					((CompoundButton) v).toggle();
				} else {
					v.performClick();
				}
				break;
			case "back":
				Dialog d = dialog();
				// Back closes the top dialog first, and reaches the activity only when no dialog
				// is showing.
				if (d != null) {
					d.onBackPressed();
				} else {
					top().onBackPressed();
				}
				break;
			case "menu":
				DrawerLayout drawer = find(top().getWindow().getDecorView(), DrawerLayout.class);
				if (drawer == null) {
					System.out.println("! no side menu here");
				} else {
					drawer.openDrawer(Gravity.START);
				}
				break;
			case "wait":
				waitFor(Long.parseLong(arg));
				break;
			case "dialog":
				// Everything after the first space is the button text, so multi-word labels work.
				press(line.substring(line.indexOf(' ') + 1).trim());
				break;
			case "qr":
				Stage.showQr(top(), line.substring(line.indexOf(' ') + 1).trim());
				break;
			case "hotspot":
				AppTests.hotspot(app, "on".equals(arg));
				break;
			case "glasses":
				Stage.glasses(arg);
				break;
			case "screen":
				screen();
				break;
			case "shot":
				shot(arg);
				break;
			default:
				System.out.println("! unknown line: " + line);
		}
	}

	// ---- activities, as Android would show them

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	private void start(Intent intent, int requestCode) throws Exception {
		// An intent with no component leaves the app; only a for-result start may be answered by
		// the gallery, with the result going straight to the top activity and nothing pushed.
		if (intent.getComponent() == null) {
			Intent picked = requestCode >= 0 ? Stage.gallery(app, intent) : null;
			if (picked != null) {
				shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, picked);
			} else {
				System.out.println("~ outside the app: " + intent);
			}
			return;
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		if (!stack.isEmpty()) {
			// The covered activity is paused and stopped, as when a new screen opens over it.
			stack.get(stack.size() - 1).pause().stop();
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		stack.add(c);
		requestCodes.add(requestCode);
		// setup() runs create, start and resume; idle() then runs what they posted.
		c.setup();
		idle();
	}

	/** Starts what the top activity started and closes what finished, until nothing changes. */
	private void follow() throws Exception {
		// Capped at 50 rounds, so an app that keeps starting activities cannot hang the script.
		for (int round = 0; round < 50 && !stack.isEmpty(); round++) {
			idle();
			Activity a = top();
			int asked = a.getRequestedOrientation();
			boolean land = a.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			// Turns only when the request opposes the current orientation: in landscape with
			// SCREEN_ORIENTATION_PORTRAIT asked, the qualifiers become +port.
			if (asked == (land ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)) {
				// the phone turns as the activity asks; an activity that handles no change is made anew
				RuntimeEnvironment.setQualifiers(land ? "+port" : "+land");
				stack.get(stack.size() - 1).configurationChange().visible();
				System.out.println("~ turned to " + (land ? "portrait" : "landscape"));
				continue;
			}
			ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
			// each start is logged twice, with and without its request code: both are taken
			Intent plain = shadowOf(app).getNextStartedActivity();
			// The for-result record is preferred so that its request code is kept; the plain
			// record of the same start is consumed either way.
			if (next != null) {
				start(next.intent, next.requestCode);
			} else if (plain != null) {
				start(plain, -1);
			} else {
				boolean closed = false;
				// Closes only the topmost finished activity per round, then loops, so the idle and
				// the checks run again after each close.
				for (int i = stack.size() - 1; i >= 0; i--) {
					Activity b = stack.get(i).get();
					if (b.isFinishing() || b.isDestroyed()) {
						close(i);
						closed = true;
						break;
					}
				}
				if (!closed) {
					return;
				}
			}
		}
		if (stack.isEmpty()) {
			System.out.println("~ the app has closed");
		}
	}

	private void close(int i) {
		ActivityController<? extends Activity> c = stack.remove(i);
		int requestCode = requestCodes.remove(i);
		Activity done = c.get();
		// Checked after removal: i equals the new size only if the removed entry was on top.
		boolean wasTop = i == stack.size();
		// An activity that destroyed itself is not driven through its lifecycle again.
		if (!done.isDestroyed()) {
			c.pause().stop().destroy();
		}
		if (wasTop && !stack.isEmpty()) {
			ActivityController<? extends Activity> back = stack.get(stack.size() - 1);
			// Results go only to for-result starts, carrying the finished activity's result code
			// and data.
			if (requestCode >= 0) {
				shadowOf(back.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			}
			back.restart().start().resume();
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(long ms) throws InterruptedException {
		// Each pass sleeps 20 ms of real time for background threads and moves the looper clock up
		// to 100 ms; for 250 ms the clock moves 100, 100, then 50.
		for (long t = 0; t < ms; t += 100) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
		}
		idle();
	}

	// ---- views

	private View view(String idName) {
		View found = null;
		for (String pkg : new String[] {app.getPackageName(), "android"}) {
			// Looks up the id in the app's package, then in "android"; once a view is found, the
			// id 0 skips the remaining package.
			int id = found == null ? app.getResources().getIdentifier(idName, "id", pkg) : 0;
			if (id == 0) {
				continue;
			}
			Dialog d = dialog();
			if (d != null && d.getWindow() != null) {
				// A showing dialog is searched before the activity beneath it.
				found = d.getWindow().getDecorView().findViewById(id);
			}
			if (found == null) {
				found = top().getWindow().getDecorView().findViewById(id);
			}
		}
		if (found == null) {
			throw new IllegalArgumentException("no view " + idName + " on this screen");
		}
		return found;
	}

	/** The view R.id.ID; with N, the Nth (from 0) shown view with that id, as in a list's rows. */
	private View nth(String idName, String n) {
		if (n.trim().isEmpty()) {
			return view(idName);
		}
		List<View> found = new ArrayList<>();
		withId(top().getWindow().getDecorView(), app.getResources().getIdentifier(idName, "id", app.getPackageName()), found);
		// Counts shown views in depth-first order from 0; an index past the end throws.
		return found.get(Integer.parseInt(n.trim()));
	}

	private static void withId(View v, int id, List<View> into) {
		if (v.isShown() && v.getId() == id) {
			into.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				withId(((ViewGroup) v).getChildAt(i), id, into);
			}
		}
	}

	private static <T> T find(View v, Class<T> type) {
		return type.cast(first(v, type::isInstance));
	}

	/** The first view, depth first, that the test holds for; null if none. */
	private static View first(View v, Predicate<View> test) {
		if (test.test(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View t = first(g.getChildAt(i), test);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private void item(View list, int n) {
		if (list instanceof Spinner) {
			((Spinner) list).setSelection(n);
		} else if (list instanceof AdapterView) {
			AdapterView<?> a = (AdapterView<?>) list;
			// Child indexes start at the first visible row: with row 3 first visible, item 5 is
			// child 2, and the row may be null if it was not laid out.
			View row = a.getChildAt(n - a.getFirstVisiblePosition());
			a.performItemClick(row, n, a.getItemIdAtPosition(n));
		} else if (list instanceof RecyclerView) {
			RecyclerView r = (RecyclerView) list;
			// Lays the list out at 1080x1920 so that view holders exist; a position with no bound
			// holder throws here.
			r.measure(0, 0);
			r.layout(0, 0, 1080, 1920);
			r.findViewHolderForAdapterPosition(n).itemView.performClick();
		} else {
			throw new IllegalArgumentException("not a list");
		}
	}

	private void swipe(boolean left, boolean down) {
		View root = top().getWindow().getDecorView();
		// Falls back to 800 when the window was not laid out.
		float y = root.getHeight() > 0 ? root.getHeight() / 2f : 800;
		float from = left ? 900 : 100;
		float to = left ? 100 : 900;
		// A down swipe moves 80 px in each of 10 steps from y/2; a sideways swipe goes between x
		// 100 and 900 in 4 steps, with events 10 ms apart.
		int steps = down ? 10 : 4;
		long t0 = SystemClock.uptimeMillis();
		for (int i = 0; i <= steps; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = down ? MotionEvent.obtain(t0, t0 + i * 10, action, root.getWidth() / 2f, y / 2 + 80 * i, 0)
					: MotionEvent.obtain(t0, t0 + i * 10, action, from + (to - from) * i / steps, y, 0);
			top().dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** A drag across a quarter of the view's width, at its middle. */
	private void drag(View v, boolean left) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// Starts at 3/8 of the width going right, or 5/8 going left, and moves 1/16 per step for
		// four steps, a quarter in all; the UP event repeats the last point because of min(i, 4).
		float y = at[1] + v.getHeight() / 2f, from = at[0] + v.getWidth() * (left ? 5 : 3) / 8f;
		float step = v.getWidth() / 16f * (left ? -1 : 1);
		long t0 = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t0, t0 + i * 10, action, from + step * Math.min(i, 4), y, 0);
			top().dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** A SwitchButton turns only when its thumb is dragged across it, as a finger does. */
	private void dragSwitch(View v) throws InterruptedException {
		float w = v.getWidth() > 0 ? v.getWidth() : 200;
		// Starts on the thumb's side, at w when checked or 0 otherwise, and ends at the opposite
		// edge.
		float from = ((CompoundButton) v).isChecked() ? w : 0;
		long t0 = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			MotionEvent e = MotionEvent.obtain(t0, t0 + i * 100, actions[i], i == 0 ? from : w - from, 10, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		// Lets the switch's animation run for 300 ms.
		waitFor(300);
	}

	private Dialog dialog() {
		// Reversed so that the newest dialog is checked first.
		List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
		Collections.reverse(shown);
		for (Dialog d : shown) {
			// an activity's dialogs show over it alone, and go with its window
			Activity owner = owner(d);
			if (d.isShowing() && (owner == null || owner == top())) {
				return d;
			}
		}
		return null;
	}

	private static Activity owner(Dialog d) {
		Context c = d.getContext();
		// Unwraps ContextWrappers until an Activity is found; null if none.
		while (c instanceof ContextWrapper && !(c instanceof Activity)) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c instanceof Activity ? (Activity) c : null;
	}

	private void press(String text) {
		Dialog d = dialog();
		View root = d != null ? d.getWindow().getDecorView() : top().getWindow().getDecorView();
		// The first shown TextView in depth-first order whose trimmed text matches, ignoring case;
		// a plain label can match as well as a button.
		View b = first(root, v -> v instanceof TextView && v.isShown()
				&& text.equalsIgnoreCase(((TextView) v).getText().toString().trim()));
		if (b == null) {
			throw new IllegalArgumentException("no button " + text);
		}
		b.performClick();
	}

	// ---- what the user sees

	private void screen() {
		if (stack.isEmpty()) {
			System.out.println("[no screen]");
			return;
		}
		Activity a = top();
		// a frame is drawn, as on the phone, so that animations such as the side menu's advance
		View root = a.getWindow().getDecorView();
		// Draws into a bitmap of at least 1x1 pixel, even when the window has no size.
		root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
		idle();
		System.out.println("[" + a.getClass().getName() + "]");
		print(a.getWindow().getDecorView(), "  ");
		Dialog d = dialog();
		if (d != null) {
			System.out.println("  [dialog]");
			print(d.getWindow().getDecorView(), "    ");
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (int i = toastsSeen; i < toasts.size(); i++) {
			TextView tv = toasts.get(i).getView() == null ? null : find(toasts.get(i).getView(), TextView.class);
			// A toast without a view has its text read from the shadow's text field.
			String text = tv != null ? tv.getText().toString()
					: String.valueOf((Object) org.robolectric.util.ReflectionHelpers.getField(shadowOf(toasts.get(i)), "text"));
			System.out.println("  toast: " + text);
		}
		toastsSeen = toasts.size();
		for (android.service.notification.StatusBarNotification n : shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
			android.os.Bundle x = n.getNotification().extras;
			System.out.println("  notification " + n.getId() + ": " + x.getCharSequence("android.title") + " - " + x.getCharSequence("android.text"));
		}
	}

	private void print(View v, String indent) {
		// A hidden view's whole subtree is skipped.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String kind = v instanceof EditText ? "edit" : v instanceof CompoundButton ? "check" : v instanceof android.widget.Button ? "button" : "text";
			String id = v.getId() > 0 ? name(v.getId()) : "";
			StringBuilder s = new StringBuilder(indent).append(kind);
			if (!id.isEmpty()) {
				s.append(" #").append(id);
			}
			s.append(": ").append(t.getText());
			if (v instanceof CompoundButton) {
				s.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
			}
			// Empty text views are printed only if they are edits or have an id.
			if (t.getText().length() > 0 || v instanceof EditText || !id.isEmpty()) {
				System.out.println(s);
			}
		} else if (v instanceof WebView) {
			System.out.println(indent + "web: " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof CompoundButton || v.getClass().getSimpleName().contains("Switch")) {
			// Switches that are not TextViews count as on when selected or checked.
			System.out.println(indent + "switch #" + name(v.getId()) + (v.isSelected() || (v instanceof android.widget.Checkable && ((android.widget.Checkable) v).isChecked()) ? " [x]" : " [ ]"));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent);
			}
		}
	}

	private String name(int id) {
		try {
			return app.getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return "";
		}
	}

	private void shot(String file) throws Exception {
		View root = top().getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		// Falls back to 480x800 when the window was not laid out.
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("~ saved " + file);
	}
}
