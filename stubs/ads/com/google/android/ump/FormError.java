/*
 * Stand-in for the Google User Messaging Platform SDK, which no registry reachable here serves:
 * only the members the app calls, with plain behaviour (see stubs/ads/README.md). Not the real SDK.
 */
package com.google.android.ump;

public class FormError {
	private final int errorCode;
	private final String message;

	public FormError(int errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}
}
