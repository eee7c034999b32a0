package com.lidroid.xutils.exception;

/**
 * Replacement for xUtils 2's request failure, which no registry serves.
 */
public class HttpException extends Exception {

	/**
	 * Holds no exception code, unlike xUtils 2's HttpException.
	 */
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
