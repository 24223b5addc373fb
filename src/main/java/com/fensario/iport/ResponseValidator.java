package com.fensario.iport;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 服务器返回数据校验: only a JSON object is a reply the parser can read.
 */
final class ResponseValidator {

	boolean isValid(String response) {
		try {
			new JSONObject(response);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
}
