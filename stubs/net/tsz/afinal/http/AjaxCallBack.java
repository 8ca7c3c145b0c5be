/*
 * Stand-in for afinal's AjaxCallBack (net.tsz.afinal), which no registry serves: told on the Looper of
 * the thread that started the download, or on the main Looper where that thread has none.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, String strMsg) {
	}
}
