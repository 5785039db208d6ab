/*
 * Runs a blocking GET through one OkHttpClient shared by every loader and adds any given headers.
 * The caller receives the OkHttp Response and should close its body.
 */
package com.prirero.android.api;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * A GET of one URL.
 */
public class RemoteUrlLoader {
	private static final OkHttpClient client = new OkHttpClient();

	private final String url;
	private final Map<String, String> headers;

	public RemoteUrlLoader(String url) {
		this(url, null);
	}

	public RemoteUrlLoader(String url, Map<String, String> headers) {
		this.url = url;
		this.headers = headers;
	}

	public Response get() throws IOException {
		Request.Builder request = new Request.Builder().url(url);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				// header replaces an earlier value of the same name, so each map key ends up as
				// one header.
				request.header(header.getKey(), header.getValue());
			}
		}
		return client.newCall(request.build()).execute();
	}
}
