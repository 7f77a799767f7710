package com.ralnomex.zalvovan.push.exception;

/**
 * Thrown by NSP2HttpConnector: a parameter passed in is null or empty.
 */
public class InvalidParameterException extends Exception {
	public InvalidParameterException(String message) {
		super(message);
	}
}
