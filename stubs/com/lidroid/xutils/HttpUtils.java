/*
 * Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry serves: downloads a URL to
 * a file with Apache HttpClient, on a pool of threads, with retries on I/O errors and a timeout.
 * autoResume and autoRename are taken and not acted on: the callers here delete the target first.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

@SuppressWarnings("deprecation")
public class HttpUtils {

	private final PoolingClientConnectionManager connections = new PoolingClientConnectionManager();
	private final DefaultHttpClient httpClient = new DefaultHttpClient(connections);
	private ExecutorService pool;
	private int retryCount = 3;

	public HttpUtils() {
		configRequestThreadPoolSize(3);
	}

	/** How many times a download is tried again after an I/O error. */
	public void configRequestRetryCount(int count) {
		retryCount = count;
	}

	/** The connect and the read timeout, in ms. */
	public void configTimeout(int timeout) {
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeout);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
	}

	/** How many downloads run at once. */
	public void configRequestThreadPoolSize(int size) {
		pool = Executors.newFixedThreadPool(size);
		connections.setDefaultMaxPerRoute(size);
	}

	public HttpHandler download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		HttpHandler handler = new HttpHandler(httpClient, url, target, retryCount, callBack);
		pool.execute(handler);
		return handler;
	}
}
