package com.ralnomex.zalvovan.push.exception;

/**
 * Thrown by NSP2HttpConnector: the push_config file is missing or lacks a key.
 */
public class NullPointerException extends Exception {
	public NullPointerException(String message) {
		super(message);
	}
}
