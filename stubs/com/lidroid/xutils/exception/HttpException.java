/*
 * Stand-in for xUtils 2's HttpException (com.lidroid.xutils), which no registry serves: the error
 * that a failed download hands to RequestCallBack.onFailure.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
