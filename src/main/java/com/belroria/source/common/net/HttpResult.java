/*
 * Carries one reply back from HttpHelper's send methods to the caller.
 */
package com.belroria.source.common.net;

import java.io.InputStream;

/**
 * A response status and, where the request set it, the body stream that the caller reads.
 */
public class HttpResult {

	/**
	 * -1 where every try failed, as HttpHelperTest shows; the stream is then null.
	 */
	public int status;
	public InputStream inputStream;

	public HttpResult(int status, InputStream inputStream) {
		this.status = status;
		this.inputStream = inputStream;
	}
}
