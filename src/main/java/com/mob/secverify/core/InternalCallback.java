package com.mob.secverify.core;

import com.mob.secverify.exception.VerifyException;

/**
 * Internal callback for asynchronous results within the SDK core.
 */
public interface InternalCallback<T> {
	void onSuccess(T data);

	void onFailure(VerifyException exception);
}
