/*
 * Drives the login, registration, password-reset and language screens end to end under
 * Robolectric, with CaNetworkUtils pointed at a fresh AccountServer for each test. Screens are
 * chained by the helpers: a button is pressed by its visible label or a view is clicked, next
 * waits for the activity to start another screen, and follow builds that screen from the captured
 * intent after checking its class. Scans are answered by feeding a frame of GLASSES_QR to a real
 * CaptureActivity and handing its result back to the screen that asked. Every wait for a dialog or
 * a started screen goes through await, which advances the main looper until its condition holds.
 */
package com.alvivel.camera.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivel.camera.R;
import com.alvivel.camera.ui.UnbindSlideMenuActivity;
import com.alvivel.camera.ui.capture.CaptureActivity;
import com.alvivel.camera.ui.login.findbackps.ResetPasswordAct;
import com.alvivel.camera.ui.login.findbackps.ResetPasswordNoAnsAct;
import com.alvivel.camera.ui.login.findbackps.SelectOneQuestionToAnswerAct;
import com.alvivel.camera.ui.login.findbackps.VerifySNLoginAct;
import com.alvivel.camera.ui.login.findbackps.VerifyUnameSNAct;
import com.alvivel.camera.ui.login.register.*;
import com.alvivel.camera.util.sweetdialog.SweetDialog;
import com.mc.lg.CaNetworkUtils;
import com.mc.lg.CaptchaGenerator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountServer;
import standin.PhoneCamera;

/** The login, registration and reset jobs through the app's screens, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	/**
	 * The text every scan returns; the SN login test expects its "060001" field to end up stored,
	 * and its last field is the same value the AccountServer is built with.
	 */
	private static final String GLASSES_QR = "MBC-G1#SN=060001#8A2018060001";
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		// Both permissions are granted to the app before any screen is built, so screens that
		// check them find them already held.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A new server for each test keeps accounts from one test out of the next; its URL becomes
		// the base for all CaNetworkUtils calls, including the direct ones in the assertions.
		server = new AccountServer("8A2018060001");
		CaNetworkUtils.setBaseUrl(server.start());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void registerInEightStepsThenASecondTimeIsRefused() {
		Activity result = register("alice1");
		// register returns the final registration screen, whose textView9 shows the outcome; the
		// same name a second time shows the refusal text instead.
		assertEquals(result.getString(R.string.reg_login_info02), text(result, R.id.textView9));
		result = register("alice1");
		assertEquals(result.getString(R.string.reg_login_info03), text(result, R.id.textView9));
	}

	@Test
	public void loginWrongPasswordThenRight() {
		register("alice1");
		Activity login = start(LoginAct.class, null);
		click(login, R.id.buttonLoginOption); // to user name login
		type(login, R.id.editText2, "alice1");
		type(login, R.id.editText, "abc124");
		press(login, R.string.lg_login);
		// The wrong password must first show the err05 dialog; dialogText gives "" while no
		// SweetDialog shows, so await keeps polling until it appears.
		await(() -> dialogText().equals(login.getString(R.string.reg_login_err05)));
		type(login, R.id.editText, "abc123");
		press(login, R.string.lg_login);
		assertEquals(UnbindSlideMenuActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void firstLoginOnAPhoneWithoutTheSnScansTheGlasses() {
		register("alice1");
		// An empty stored SN makes the login stop at the err10 dialog, whose confirm leads to
		// VerifySNLoginAct.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().putString("keySNCode", "").commit();
		Activity login = start(LoginAct.class, null);
		click(login, R.id.buttonLoginOption);
		type(login, R.id.editText2, "alice1");
		type(login, R.id.editText, "abc123");
		press(login, R.string.lg_login);
		await(() -> dialogText().equals(login.getString(R.string.reg_login_err10)));
		ShadowDialog.getLatestDialog().findViewById(R.id.sweet_confirm).performClick();
		Activity verify = follow(login, VerifySNLoginAct.class);
		verify.findViewById(R.id.checkID).performClick();
		scan(verify);
		assertEquals(UnbindSlideMenuActivity.class.getName(), next(verify).getComponent().getClassName());
		// After the scan, the SN read from the QR text is saved under keySNCode.
		assertEquals("060001", verify.getSharedPreferences("login", 0).getString("keySNCode", ""));
	}

	@Test
	public void loginByQrCodeAlone() {
		// No account is registered first: scanning alone reaches the main screen.
		Activity login = start(LoginAct.class, null);
		login.findViewById(R.id.checkID).performClick();
		scan(login);
		assertEquals(UnbindSlideMenuActivity.class.getName(), next(login).getComponent().getClassName());
	}

	@Test
	public void switchLanguageAndLoginMode() {
		Activity login = start(LoginAct.class, null);
		click(login, R.id.buttonLoginOption);
		// loginMode goes from its default 0 to 1 when the login option is switched.
		assertEquals(1, login.getSharedPreferences("login", 0).getInt("loginMode", 0));
		press(login, R.string.lg_language);
		assertEquals("zh-cn", login.getSharedPreferences("login", 0).getString("keySwitchEngChi", ""));
		// Switching language starts LoginAct again, and the new instance shows the option button's
		// text in Chinese.
		Activity chinese = follow(login, LoginAct.class);
		assertEquals("二维码登录", text(chinese, R.id.buttonLoginOption));
	}

	@Test
	public void securityQuestionAndAnswerKeepPercentAndPlusSigns() {
		// % and + have special meanings in URL encoding, so both are used to show the question and
		// answer reach the server unchanged: an empty answer returns the question, the right one
		// returns OK.
		register("alice1", "Is C++ 100% safe?", "no+yes");
		assertEquals("Is C++ 100% safe?", CaNetworkUtils.findbackByQuestion("alice1", "", ""));
		assertEquals("OK", CaNetworkUtils.findbackByQuestion("alice1", "", "no+yes"));
	}

	@Test
	public void resetByQuestion() {
		register("alice1");
		Activity find = start(FindPsBackAct.class, null);
		type(find, R.id.editTextfb3, "alice1");
		press(find, R.string.lg_next);
		Activity select = follow(find, SelectOneQuestionToAnswerAct.class);
		ListView list = (ListView) select.findViewById(R.id.listView);
		// Tapping the first question opens an AlertDialog whose view is the answer field, filled
		// with the default answer "rex".
		list.performItemClick(null, 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("rex");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity reset = follow(select, ResetPasswordAct.class);
		type(reset, R.id.editText10, "new456");
		type(reset, R.id.editText11, "new456");
		press(reset, R.string.lg_reset);
		// Success is the dialog titled with the reset-success string; the direct login then proves
		// the new password took effect.
		await(() -> reset.getString(R.string.reg_ps_findback_info01).equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString()));
		assertEquals("OK", CaNetworkUtils.login("alice1", "new456", "060001"));
	}

	@Test
	public void resetBySn() {
		register("alice1");
		// Starts the SN reset directly, with the user name in the Uname extra.
		Intent intent = new Intent().putExtra("Uname", "alice1");
		Activity verify = start(VerifyUnameSNAct.class, intent);
		verify.findViewById(R.id.checkID).performClick();
		scan(verify);
		Activity reset = follow(verify, ResetPasswordNoAnsAct.class);
		type(reset, R.id.editText10, "new456");
		type(reset, R.id.editText11, "new456");
		press(reset, R.string.lg_reset);
		await(() -> reset.getString(R.string.reg_ps_findback_info01).equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString()));
		assertEquals("OK", CaNetworkUtils.login("alice1", "new456", "060001"));
	}

	// helpers

	private Activity register(String user) {
		return register(user, "Name of my first pet?", "rex");
	}

	/**
	 * Walks every registration screen in order: agreement, SN check by scan, one screen for each
	 * field moved on with Next, then submit. The password is typed twice (steps 2 and 3), and the
	 * captcha is read from the CaptchaGenerator singleton, so the typed code matches the one
	 * generated.
	 */
	private Activity register(String user, String question, String answer) {
		Activity agreement = start(RegisterAct.class, null);
		press(agreement, R.string.lg_agree);
		Activity check = follow(agreement, CheckIDAct.class);
		check.findViewById(R.id.checkID).performClick();
		scan(check);
		Activity s1 = follow(check, RegisterAct001.class);
		type(s1, R.id.editText3, user);
		Activity s2 = step(s1, RegisterAct002.class);
		type(s2, R.id.editText4, "abc123");
		Activity s3 = step(s2, RegisterAct003.class);
		type(s3, R.id.editText5, "abc123");
		Activity s4 = step(s3, RegisterAct004.class);
		type(s4, R.id.editText6, CaptchaGenerator.getInstance().getCaptchaCode());
		Activity s5 = step(s4, RegisterAct005.class);
		type(s5, R.id.editText7, "13800000000");
		Activity s6 = step(s5, RegisterAct006.class);
		type(s6, R.id.editText8, question);
		type(s6, R.id.editText9, answer);
		Activity s7 = step(s6, RegisterAct007.class);
		press(s7, R.string.lg_submit);
		return follow(s7, RegisterAct008.class);
	}

	private Activity step(Activity a, Class<? extends Activity> nextClass) {
		press(a, R.string.lg_next);
		return follow(a, nextClass);
	}

	/** Answers the activity's scan request with the glasses' QR code, through CaptureActivity. */
	private void scan(Activity a) {
		// The scan request must target CaptureActivity; the same intent builds the capture screen
		// and, passed to receiveResult, matches the result to the request.
		Intent request = next(a);
		assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		// The real decoder runs on a camera frame rendered from GLASSES_QR.
		capture.decodeFrame(PhoneCamera.frameOf(GLASSES_QR), PhoneCamera.WIDTH, PhoneCamera.HEIGHT);
		shadowOf(a).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Opens the screen that the activity started, checking that it is the expected one. */
	private static <T extends Activity> T follow(Activity a, Class<T> c) {
		Intent intent = next(a);
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return start(c, intent);
	}

	private static Intent next(Activity a) {
		// peek only looks, so polling leaves the intent in place; get then takes it, so each
		// started screen is returned once.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses the button that shows the given text, as a user would. */
	private static void press(Activity a, int textRes) {
		// Searches from the decor view, so buttons anywhere in the window are found.
		android.view.View b = find(a.getWindow().getDecorView(), a.getString(textRes));
		assertTrue(a.getString(textRes), b != null);
		b.performClick();
	}

	private static android.view.View find(android.view.View v, String label) {
		// Only shown Buttons count, so hidden views with the same text are skipped; the first
		// match in depth-first child order wins.
		if (v instanceof android.widget.Button && v.isShown() && label.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				android.view.View f = find(g.getChildAt(i), label);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static String dialogText() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		// Gives "" unless a SweetDialog is showing, so a comparison inside await fails until the
		// dialog appears.
		return d instanceof SweetDialog && d.isShowing()
				? ((TextView) d.findViewById(R.id.sweet_content)).getText().toString() : "";
	}

	interface Condition { boolean holds(); }

	private static void await(Condition c) {
		// At most 250 rounds, each advancing the main looper 100 ms and sleeping 20 ms for other
		// threads: about 25 s of looper time and 5 s of real time before the final assertion
		// fails.
		for (int i = 0; i < 250 && !c.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		assertTrue(c.holds());
	}
}
