/*
 * Hands out xUtils HttpUtils and BitmapUtils instances that are created on first use and kept in
 * static fields, plus fresh FinalHttp and HttpUtils objects. getHttpUtils and
 * getHttpUtilsByPoolSize fill the same http field, so whichever runs first fixes its settings.
 */
package com.belroria.source.common.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

import net.tsz.afinal.FinalHttp;

public class MyHttpUtils {

	public static BitmapUtils bitmapUtils;
	public static FinalHttp finalHttp;

	/**
	 * Makes a new FinalHttp on each call and leaves the finalHttp field unset.
	 */
	public static FinalHttp getFinalHttp() {
		return new FinalHttp();
	}

	public static HttpUtils http;

	/**
	 * If getHttpUtilsByPoolSize ran first, this returns its instance with 6 retries and that pool
	 * size.
	 */
	public static HttpUtils getHttpUtils() {
		if (http == null) {
			http = new HttpUtils();
			// 设置异常重试次数
			http.configRequestRetryCount(3);
			// 设置超时时间
			http.configTimeout(5000);
		}
		return http;
	}

	/**
	 * Not stored, so each call gets its own instance.
	 */
	public static HttpUtils getNewHttpUtils() {
			HttpUtils  httpTemp = new HttpUtils();
			// 设置异常重试次数
			httpTemp.configRequestRetryCount(3);
			// 设置超时时间
			httpTemp.configTimeout(5000);
		return httpTemp;
	}

	// 按最大同时线程数获取（仅在首次创建时生效）
	public static HttpUtils getHttpUtilsByPoolSize(int size) {
		if (http == null) {
			http = new HttpUtils();
			// 设置异常重试次数
			http.configRequestRetryCount(6);
			// 设置超时时间
			http.configTimeout(5000);
			http.configRequestThreadPoolSize(size);
		}
		return http;
	}
	/**
	 * Keeps the context from the first call; contexts passed later are ignored.
	 */
	public static BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null)
			bitmapUtils = new BitmapUtils(context);
		return bitmapUtils;

	}
}
