package com.teldefen.request;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 应用的 http 客户端,按平台的代理设置(http.proxyHost / http.proxyPort)发送请求
 */
public class RFAsyncHttpClient extends AsyncHttpClient {

	public RFAsyncHttpClient() {
		super();
		String host = System.getProperty("http.proxyHost");
		if (host != null && !host.isEmpty()) {
			setProxy(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
	}
}
