/*
 * Stand-in for xUtils 2's HttpHandler (com.lidroid.xutils), which no registry serves: one download, a
 * GET written to the target file, tried again after an I/O error; a status other than 2xx fails it.
 * Its callback is posted to the Looper of the thread that made it, or to the main Looper.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class HttpHandler implements Runnable {

	private final HttpClient client;
	private final String url;
	private final File target;
	private final int retryCount;
	private final RequestCallBack<File> callBack;
	private final Handler poster;
	private volatile boolean cancelled;
	private volatile HttpGet request;

	public HttpHandler(HttpClient client, String url, String target, int retryCount,
			RequestCallBack<File> callBack) {
		this.client = client;
		this.url = url;
		this.target = new File(target);
		this.retryCount = retryCount;
		this.callBack = callBack;
		Looper looper = Looper.myLooper();
		poster = new Handler(looper != null ? looper : Looper.getMainLooper());
	}

	/** Stops the download; no callback is told after this. */
	public void cancel() {
		cancelled = true;
		HttpGet running = request;
		if (running != null) {
			running.abort();
		}
	}

	@Override
	public void run() {
		HttpException error = null;
		for (int i = 0; i <= retryCount && !cancelled; i++) {
			try {
				request = new HttpGet(url);
				HttpResponse response = client.execute(request);
				int status = response.getStatusLine().getStatusCode();
				if (status / 100 == 2) {
					try (OutputStream out = new FileOutputStream(target)) {
						response.getEntity().writeTo(out);
					}
					error = null;
				} else {
					EntityUtils.consume(response.getEntity());
					error = new HttpException("status " + status);
				}
				break;
			} catch (IOException e) {
				error = new HttpException(e);
			}
		}
		deliver(error);
	}

	private void deliver(final HttpException error) {
		if (callBack == null) {
			return;
		}
		poster.post(new Runnable() {
			@Override
			public void run() {
				if (cancelled) {
					return;
				}
				if (error == null) {
					callBack.onSuccess(new ResponseInfo<File>(target));
				} else {
					callBack.onFailure(error, error.getMessage());
				}
			}
		});
	}
}
