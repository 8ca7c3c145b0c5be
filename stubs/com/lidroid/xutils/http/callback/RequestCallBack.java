/*
 * Stand-in for xUtils 2's RequestCallBack (com.lidroid.xutils), which no registry serves: told on the
 * Looper of the thread that started the request, or on the main Looper where that thread has none.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
