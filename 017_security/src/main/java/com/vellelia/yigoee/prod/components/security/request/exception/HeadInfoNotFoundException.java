/*
 * Checked message-only exception; AuthFilter swallows it when reading operation types.
 */
package com.vellelia.yigoee.prod.components.security.request.exception;

public class HeadInfoNotFoundException extends Exception {
	
	public HeadInfoNotFoundException(String message) {
		super(message);
	}
	
}
