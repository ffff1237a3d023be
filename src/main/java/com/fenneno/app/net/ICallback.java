/*
 * Two-method listener: onResult receives a finished value, and onError receives a failure.
 */
package com.fenneno.app.net;

public interface ICallback<T> {
	public void onResult(T result);
	public void onError(Throwable e);
}
