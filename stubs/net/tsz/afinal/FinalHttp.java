/*
 * Stand-in for afinal's FinalHttp (net.tsz.afinal), which no registry serves: downloads a URL to a
 * file with its own Apache HttpClient, each download on a thread of its own.
 */
package net.tsz.afinal;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

@SuppressWarnings("deprecation")
public class FinalHttp {

	private final DefaultHttpClient httpClient = new DefaultHttpClient(new PoolingClientConnectionManager());

	public HttpClient getHttpClient() {
		return httpClient;
	}

	/** callBack may be null. */
	public HttpHandler download(String url, String target, final AjaxCallBack<File> callBack) {
		RequestCallBack<File> told = callBack == null ? null : new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				callBack.onSuccess(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				callBack.onFailure(error, msg);
			}
		};
		HttpHandler handler = new HttpHandler(httpClient, url, target, told);
		new Thread(handler).start();
		return handler;
	}
}
