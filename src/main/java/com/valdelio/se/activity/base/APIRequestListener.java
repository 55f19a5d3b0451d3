/*
 * Callback contract for finished requests, identified by the integer request id: success hands
 * over the result object, and error carries only the id.
 */
package com.valdelio.se.activity.base;

/**
 * Receives the result of an APIRequest / LocalAsycnTask on the UI thread.
 */
public interface APIRequestListener {

	public void onRequestSuccess(int requestId, Object result);

	public void onRequestError(int requestId);
}
