/*
 * Checked exception that pairs a message with an integer error code, taken from a VerifyErr entry
 * or passed in directly. toString renders both as a small JSON-style object.
 */
package com.mob.secverify.exception;

public class VerifyException extends Exception {
	protected int code;

	/**
	 * Only wraps the cause, so code stays at the int default of 0.
	 */
	public VerifyException(Throwable throwable) {
		super(throwable);
	}

	public VerifyException(VerifyErr verifyErr) {
		super(verifyErr.getMessage());
		code = verifyErr.getCode();
	}

	public VerifyException(VerifyErr verifyErr, Throwable throwable) {
		super(verifyErr.getMessage(), throwable);
		code = verifyErr.getCode();
	}

	public VerifyException(int code, String message) {
		super(message);
		this.code = code;
	}

	public VerifyException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	@Override
	public String toString() {
		return "{" + "\"code\": " + code + ", \"message\": \"" + getMessage() + "\"" + "}";
	}
}
