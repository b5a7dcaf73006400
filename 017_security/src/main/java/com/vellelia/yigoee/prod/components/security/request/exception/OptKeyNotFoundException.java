/*
 * Checked message-only exception; AuthFilter swallows it when reading operation types.
 */
package com.vellelia.yigoee.prod.components.security.request.exception;

public class OptKeyNotFoundException extends Exception {
	
	public OptKeyNotFoundException(String message) {
		super(message);
	}
	
}
