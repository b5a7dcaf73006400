/*
 * Checked exception that only passes a caller's message to Exception.
 */
package com.vellelia.yigoee.prod.components.security.request.exception;

public class FormKeyNotFoundException extends Exception {
	
	public FormKeyNotFoundException(String message) {
		super(message);
	}
	
}
