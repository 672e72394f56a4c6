/*
 * Holds the one shared AsyncHttpClient, created when the class loads through the eager instance.
 * The subclass gives each request a fresh context layered over the shared one, and the constructor
 * applies a proxy from system properties.
 */
package com.melnenex.model.dao;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class HttpImp {
	
	/**
	 * Static but assigned in the constructor, which runs once for the eager instance.
	 */
	private static AsyncHttpClient client;
	private static HttpImp httpImp = new HttpImp();
	
	private  HttpImp() {
		client = new AsyncHttpClient() {
			// Each request gets its own context over the shared one: httpclient 4.5 keeps the
			// request's connection in the context, and concurrent requests would share it.
			@Override
			protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
					HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
					Context context) {
				return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
						responseHandler, context);
			}
		};
		// Requests go through the proxy that the standard properties name, when they are set.
		String host = System.getProperty("http.proxyHost");
		if (host != null) {
			// The port defaults to 80 when only the host is set; a non-numeric port makes parseInt
			// throw during class initialization.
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
