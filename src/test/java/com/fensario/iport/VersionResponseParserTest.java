/*
 * Feeds hand-written JSON replies straight to VersionResponseParser and records every callback in
 * order as one string. Each test then compares the whole list through List.toString. A check reply
 * with status 2000 must fill the VersionInfo, RelNotesInfo and PolicyInfo singletons and save the
 * raw reply under fota_version. Other statuses go to onCheckFail, and replies with no status or no
 * JSON give no callback.
 */
package com.fensario.iport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.fensario.iport.config.PolicyInfo;
import com.fensario.iport.config.PolicyMapInfo;
import com.fensario.iport.config.RelNotesInfo;
import com.fensario.iport.config.VersionInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionResponseParserTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Both callbacks write here, and their fail entries look alike, so each test uses only one of
	 * them.
	 */
	private final List<String> calls = new ArrayList<String>();

	private final ICheckVersionCallback check = new ICheckVersionCallback() {
		public void onCheckSuccess(int status) {
			calls.add("success " + status);
		}

		public void onCheckFail(int errorCode, String errorMsg) {
			calls.add("fail " + errorCode + " " + errorMsg);
		}

		public void onInvalidData() {
			calls.add("invalid");
		}
	};

	private final ResultCallback report = new ResultCallback() {
		public void onSuccess(int status, String msg) {
			calls.add("ok " + status);
		}

		public void onFail(int status, String msg) {
			calls.add("fail " + status + " " + msg);
		}

		public void onInvalidData() {
			calls.add("invalid");
		}
	};

	@Test
	public void successfulCheckStoresPackageNotesPoliciesAndTheReply() {
		// The version field is itself a JSON string with escaped quotes, read a second time; the
		// second install entry has no key_name.
		String reply = "{\"status\":2000,\"version\":\"{\\\"versionName\\\":\\\"2.0\\\",\\\"fileSize\\\":12,\\\"deltaID\\\":\\\"d2\\\",\\\"md5sum\\\":\\\"m\\\",\\\"deltaUrl\\\":\\\"u\\\"}\","
				+ "\"releaseNotes\":{\"version\":\"2.0\",\"publishDate\":\"2018-10-20\",\"content\":\"c\"},"
				+ "\"policy\":{\"install\":[{\"key_name\":\"battery\",\"key_value\":\"30\"},{\"key_value\":\"x\"}]}}";
		VersionResponseParser.parseCheckResponse(context, reply, check);

		// The reply's status 2000 reaches the callback as 1000.
		assertEquals("[success 1000]", calls.toString());
		VersionInfo v = VersionInfo.getInstance();
		assertEquals("2.0 12 d2 m u", v.versionName + " " + v.fileSize + " " + v.deltaID + " " + v.md5sum + " " + v.deltaUrl);
		assertEquals("2018-10-20", RelNotesInfo.getInstance().publishDate);
		// A policy key is the group, an underscore and key_name: install and battery give
		// install_battery, and the entry with no key_name lands under install_null.
		PolicyMapInfo battery = (PolicyMapInfo) PolicyInfo.getInstance().policyHashMap.get("install_battery");
		assertEquals("30", battery.key_value);
		assertNull(battery.key_message);
		assertEquals("x", ((PolicyMapInfo) PolicyInfo.getInstance().policyHashMap.get("install_null")).key_value);
		assertEquals(reply, PrefsHelper.getString(context, "fota_version", "fota_version", null));
	}

	@Test
	public void otherCheckStatusesFailAndUnreadableRepliesAreDropped() {
		VersionResponseParser.parseCheckResponse(context, "{\"status\":1004,\"msg\":\"newest\"}", check);
		VersionResponseParser.parseCheckResponse(context, "{\"status\":1001}", check);
		VersionResponseParser.parseCheckResponse(context, "{\"msg\":\"no status\"}", check);
		VersionResponseParser.parseCheckResponse(context, "not json", check);

		// 1004 with msg gives "fail 1004 newest"; 1001 without msg gets an empty message, hence
		// the trailing space. The last two replies add nothing.
		assertEquals("[fail 1004 newest, fail 1001 ]", calls.toString());
		assertNull(PrefsHelper.getString(context, "fota_version", "fota_version", null));
	}

	@Test
	public void successWithUnreadableVersionDataIsReportedInvalidAndNotKept() {
		// Status 2000 whose version is not a JSON object goes to onInvalidData, and the reply is
		// not saved.
		VersionResponseParser.parseCheckResponse(context, "{\"status\":2000,\"version\":\"2.0\"}", check);

		assertEquals("[invalid]", calls.toString());
		assertNull(PrefsHelper.getString(context, "fota_version", "fota_version", null));
	}

	@Test
	public void reportStatuses() {
		VersionResponseParser.parseDownloadResponse("{\"status\":2000}", report);
		VersionResponseParser.parseDownloadResponse("{\"status\":3000,\"msg\":\"m\"}", report);
		VersionResponseParser.parseDownloadResponse("{\"status\":2001,\"msg\":\"unknown\"}", report);
		VersionResponseParser.parseDownloadResponse("{\"msg\":\"no status\"}", report);

		// A download report counts 2000 and 3000 as success and 2001 as failure with its msg; a
		// reply with no status is silent.
		assertEquals("[ok 2000, ok 3000, fail 2001 unknown]", calls.toString());
	}
}
