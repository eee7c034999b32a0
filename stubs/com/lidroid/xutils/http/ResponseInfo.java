package com.lidroid.xutils.http;

/**
 * Replacement for xUtils 2's response, which no registry serves: the request's result.
 */
public class ResponseInfo<T> {
	/**
	 * Only the result; xUtils 2 also carries the status code and headers.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
