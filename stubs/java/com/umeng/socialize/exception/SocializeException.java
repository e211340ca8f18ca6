/*
 * Stand-in for Umeng social's SocializeException: the error of a failed platform sign-in.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

	public SocializeException(String message) {
		super(message);
	}
}
