package com.alvivel.camera.util;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

/** HTTP access to the glasses over their Wi-Fi. */
public class NetworkUtil {

	/**
	 * A plain-http client (the glasses serve no https) with the same connect and read timeouts as
	 * the service's own downloads.
	 */
	public static HttpClient getHttpClient() {
		RequestConfig config = RequestConfig.custom().setConnectTimeout(5000).setSocketTimeout(10000).build();
		return HttpClients.custom().setDefaultRequestConfig(config)
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
	}
}
