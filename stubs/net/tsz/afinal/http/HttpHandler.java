/*
 * Stand-in for afinal's HttpHandler (net.tsz.afinal), which no registry serves: one download, run as
 * the xUtils stand-in's HttpHandler runs it; cancel() stops it with no callback after.
 */
package net.tsz.afinal.http;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import org.apache.http.client.HttpClient;

public class HttpHandler extends com.lidroid.xutils.http.HttpHandler {

	public HttpHandler(HttpClient client, String url, String target, RequestCallBack<File> callBack) {
		super(client, url, target, 0, callBack);
	}
}
