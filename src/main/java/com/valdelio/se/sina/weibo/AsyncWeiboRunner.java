/*
 * Runs a Weibo request on a new background thread, using the wrapped Weibo's current access token,
 * and passes the response string to onComplete or a WeiboException to onError. Any other exception
 * is only printed. Both callbacks run on that worker thread.
 */
package com.valdelio.se.sina.weibo;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {

	private Weibo mWeibo;

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	public void request(final Context context, final String url,
			final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			public void run() {
				try {
					String resp = mWeibo.request(context, url, params,
							httpMethod, mWeibo.getAccessToken());
					listener.onComplete(resp);
				} catch (WeiboException e) {
					listener.onError(e);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static interface RequestListener {

		public void onComplete(String response);

		public void onIOException(IOException e);

		public void onError(WeiboException e);
	}

}
