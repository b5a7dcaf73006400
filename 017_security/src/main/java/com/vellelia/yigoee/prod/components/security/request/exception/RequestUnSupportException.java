/*
 * Checked exception that only passes a caller's message to Exception.
 */
package com.vellelia.yigoee.prod.components.security.request.exception;

public class RequestUnSupportException extends Exception {
	
	public RequestUnSupportException(String message) {
		super(message);
	}
	
}
