/*
 * Replacement for the afinal library's AjaxCallBack, written for this project: the callbacks
 * FinalHttp.post calls on the main thread. Every method is empty, so a caller overrides only the
 * ones it needs and may call super.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Called before the request is sent. */
	public void onStart() {
	}

	/** Declared for the callers that override it; FinalHttp does not report progress. */
	public void onLoading(long count, long current) {
	}

	/** The response body, read as UTF-8 text. */
	public void onSuccess(T t) {
	}

	/** A failed request: no connection, a read error or an HTTP status of 300 or more. */
	public void onFailure(Throwable t, String strMsg) {
	}
}
