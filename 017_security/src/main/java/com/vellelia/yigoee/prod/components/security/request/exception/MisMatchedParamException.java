/*
 * Checked exception that only passes a caller's message to Exception.
 */
package com.vellelia.yigoee.prod.components.security.request.exception;

public class MisMatchedParamException extends Exception {
	
	public MisMatchedParamException(String message) {
		super(message);
	}
	
}
