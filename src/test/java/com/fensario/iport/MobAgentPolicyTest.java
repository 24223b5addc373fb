/*
 * Runs MobAgentPolicy.checkVersion over real HTTP against an UpdateServer started on a free
 * loopback port for each test. The server's URL goes into the iport.server system property before
 * initConfig runs and is cleared after the test. Each check waits for one callback and compares
 * its text.
 */
package com.fensario.iport;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.fensario.iport.config.MobileParamInfo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.UpdateServer;

/** The version check job: MobAgentPolicy.checkVersion over HTTP against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobAgentPolicyTest {
	private UpdateServer server;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A blocking queue lets check wait for the callback whatever thread calls it; each check takes
	 * one entry.
	 */
	private final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() throws Exception {
		server = new UpdateServer().start(0);
		System.setProperty("iport.server", server.url());
		MobAgentPolicy.initConfig(context);
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("iport.server");
	}

	private String check(String version) throws InterruptedException {
		MobileParamInfo info = new MobileParamInfo();
		info.mid = "8A2018060001";
		info.version = version;
		info.token = "t";
		MobAgentPolicy.checkVersion(context, info, new ICheckVersionCallback() {
			public void onCheckSuccess(int status) {
				results.add("success " + status);
			}

			public void onCheckFail(int errorCode, String errorMsg) {
				results.add("fail " + errorCode);
			}

			public void onInvalidData() {
				results.add("invalid");
			}
		});
		// Waits up to 15 s; poll returns null on timeout, so a check with no callback fails the
		// assertion instead of hanging.
		return results.poll(15, TimeUnit.SECONDS);
	}

	@Test
	public void olderVersionGetsTheNewestPackage() throws Exception {
		assertEquals("success 1000", check("1.0.0"));
		String newest = server.newestVersion();
		assertEquals(newest, MobAgentPolicy.getVersionInfo().versionName);
		// The package URL is the server's base URL plus /firmware/, the newest version and .bin;
		// the size is that firmware's byte length.
		assertEquals(server.url() + "/firmware/" + newest + ".bin", MobAgentPolicy.getVersionInfo().deltaUrl);
		assertEquals(server.firmware(newest).length, MobAgentPolicy.getVersionInfo().fileSize);
	}

	@Test
	public void newestVersionIsUpToDate() throws Exception {
		assertEquals("fail 1004", check(server.newestVersion()));
	}

	@Test
	public void serverDownIsInvalid() throws Exception {
		server.stop();
		assertEquals("invalid", check("1.0.0"));
		// Brings the server back so tearDown has a running server to stop.
		server.start(0);
	}
}
