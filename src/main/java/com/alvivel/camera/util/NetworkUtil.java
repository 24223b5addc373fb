package com.alvivel.camera.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

/** HTTP access to the glasses over their Wi-Fi. */
public class NetworkUtil {

	/** A client with the same connect and read timeouts as the service's own downloads. */
	public static HttpClient getHttpClient() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(5000).setSocketTimeout(10000).build();
		return HttpClients.custom().setDefaultRequestConfig(config).build();
	}
}
