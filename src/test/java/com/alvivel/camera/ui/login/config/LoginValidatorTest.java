/*
 * Checks the integer codes and strings that LoginValidator returns, against an AccountServer
 * started for each test with two accounts registered in setUp. Each test covers one group: login
 * codes, SN codes, name and password format, and the two password resets. The reset tests end by
 * logging in with the new password, which shows the change took effect.
 */
package com.alvivel.camera.ui.login.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.mc.lg.CaNetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AccountServer;

/** LoginValidator's rules and codes, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginValidatorTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final LoginValidator v = new LoginValidator();
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		// Built with two values so the second account can register with SN 060002, while 777777 is
		// refused as unknown.
		server = new AccountServer("8A2018060001", "8A2018060002");
		CaNetworkUtils.setBaseUrl(server.start());
		assertEquals("OK", CaNetworkUtils.register("alice1", "abc123", "", "Name of my first pet?", "rex", "060001"));
		// The second account has an empty question and answer, which getFindbackQuestion reports
		// as NG,d.
		assertEquals("OK", CaNetworkUtils.register("bobby2", "abc123", "", "", "", "060002"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void loginCodes() {
		assertEquals(1, v.validateLogin(ctx, "alice1", "abc123", "060001"));
		assertEquals(-15, v.validateLogin(ctx, "alice1", "abc124", "060001")); // wrong password
		assertEquals(-14, v.validateLogin(ctx, "alice1", "abc123", "060002")); // SN of other glasses
		assertEquals(-13, v.validateLogin(ctx, "alice1", "abc123", ""));       // no SN stored
		// abcdef has no digit, the same value nameAndPasswordRules shows breaking the password
		// rule.
		assertEquals(-12, v.validateLogin(ctx, "alice1", "abcdef", "060001")); // password rule
		assertEquals(-11, v.validateLogin(ctx, "al", "abc123", "060001"));     // name rule
		// With no active network, the same valid input now gives -1.
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(-1, v.validateLogin(ctx, "alice1", "abc123", "060001"));
	}

	@Test
	public void registrationRefusesATakenNameAndUnknownGlasses() {
		assertEquals("NG,b", CaNetworkUtils.register("alice1", "xyz789", "", "", "", "060002"));
		assertEquals("NG,c", CaNetworkUtils.register("carol3", "xyz789", "", "", "", "777777"));
	}

	@Test
	public void snCodeCodes() {
		assertEquals(1, v.validateCode(ctx, "060001"));
		assertEquals(-4, v.validateCode(ctx, "777777")); // glasses the server doesn't know
		// Five digits, or a non-digit character, give 0, the format code.
		assertEquals(0, v.validateCode(ctx, "06000"));
		assertEquals(0, v.validateCode(ctx, "06-001"));
		// Once the server is stopped, a valid SN gives -2, distinct from the -4 of an SN the
		// server refuses.
		server.stop();
		assertEquals(-2, v.validateCode(ctx, "060001"));
	}

	@Test
	public void nameAndPasswordRules() {
		assertEquals(1, v.checkUserName(ctx, "alice1"));
		// Names of 3 and 19 characters both give -3 while 6 passes; an underscore gives -2 and %
		// gives 0.
		assertEquals(-3, v.checkUserName(ctx, "abc"));
		assertEquals(-3, v.checkUserName(ctx, "a234567890123456789"));
		assertEquals(-2, v.checkUserName(ctx, "alice_1"));
		assertEquals(0, v.checkUserName(ctx, "ab%"));
		assertEquals(1, v.validatePassword("abc123"));
		// Passwords of 5 and 13 characters give -1; all letters, or a non-ASCII letter, give -2.
		assertEquals(-1, v.validatePassword("abc12"));
		assertEquals(-1, v.validatePassword("abc1234567890"));
		assertEquals(-2, v.validatePassword("abcdef"));
		assertEquals(-2, v.validatePassword("abc12é"));
	}

	@Test
	public void resetByQuestion() {
		assertEquals("Name of my first pet?", v.getFindbackQuestion("alice1"));
		assertEquals("NG,d", v.getFindbackQuestion("bobby2")); // registered without a question
		assertEquals("NG,e", v.getFindbackQuestion("nobody"));
		// A name too short for the name rule gives null rather than an NG code; a wrong answer
		// also gives null, in both the check and the reset.
		assertNull(v.getFindbackQuestion("no"));
		assertNull(v.checkFindbackAnswer("alice1", "cat"));
		assertEquals("OK", v.checkFindbackAnswer("alice1", "rex"));
		assertNull(v.resetPasswordByAnswer("alice1", "new456", "cat"));
		assertEquals("OK", v.resetPasswordByAnswer("alice1", "new456", "rex"));
		assertEquals(1, v.validateLogin(ctx, "alice1", "new456", "060001"));
	}

	@Test
	public void resetBySn() {
		// -14 for the other account's SN, -13 for a malformed one, 1 for the account's own.
		assertEquals(-14, v.validateFindbackUserName(ctx, "alice1", "060002"));
		assertEquals(-13, v.validateFindbackUserName(ctx, "alice1", "0600"));
		assertEquals(1, v.validateFindbackUserName(ctx, "alice1", "060001"));
		assertNull(v.resetPasswordBySn("alice1", "new456", "060002"));
		assertEquals("OK", v.resetPasswordBySn("alice1", "new456", "060001"));
		assertEquals(1, v.validateLogin(ctx, "alice1", "new456", "060001"));
	}
}
