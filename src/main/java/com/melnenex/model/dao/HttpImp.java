package com.melnenex.model.dao;

import com.loopj.android.http.AsyncHttpClient;

public class HttpImp {
	
	private static AsyncHttpClient client;
	private static HttpImp httpImp = new HttpImp();
	
	private  HttpImp() {
		client = new AsyncHttpClient();
		// Requests go through the proxy that the standard properties name, when they are set.
		String host = System.getProperty("http.proxyHost");
		if (host != null) {
			client.setProxy(host, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
	}
	
	public static HttpImp getInstance() {
		return httpImp;
	}

	public  AsyncHttpClient getClient() {
		return client;
	}

}
