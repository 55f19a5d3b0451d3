/*
 * A dialog that hosts a WebView on the authorization page and watches every navigation. When a URL
 * starts with the configured redirect URL, the dialog closes and Utility.handleRedirectUrl reports
 * the outcome. A load error reports onError, and cancelling the dialog reports onCancel. The
 * listener is meant to receive exactly one outcome per dialog.
 */
package com.valdelio.se.sina.weibo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 显示授权页面的对话框, 拦截回调地址
 */
public class WeiboDialog extends Dialog {

	private String mUrl;
	private WeiboDialogListener mListener;
	/**
	 * This guards the listener against a second report, since both shouldOverrideUrlLoading and
	 * onPageStarted can see the same redirect.
	 */
	private boolean mDone = false;

	public WeiboDialog(Context context, String url, WeiboDialogListener listener) {
		super(context);
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This fires only on cancel, for example the back key. The dismiss calls below do not
		// trigger it, so a success is not also reported as a cancel.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mListener.onCancel();
			}
		});
		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the redirect target.
				return handleRedirectUrl(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Redirects not caught by shouldOverrideUrlLoading, such as the first load or
				// server redirects, are caught here, and loading stops.
				if (handleRedirectUrl(url)) {
					view.stopLoading();
					return;
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any page error closes the dialog and reports the description as a DialogError.
				dismiss();
				mListener.onError(new DialogError(description));
			}
		});
		setContentView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView.loadUrl(mUrl);
	}

	private boolean handleRedirectUrl(String url) {
		// The redirect URL must be set on Weibo before the dialog loads pages, since it is the
		// prefix every loaded URL is tested against.
		if (!url.startsWith(Weibo.getInstance().getRedirectUrl())) {
			return false;
		}
		// The first match closes the dialog and parses the URL. Later matches are still swallowed,
		// by returning true, but are not reported again.
		if (!mDone) {
			mDone = true;
			dismiss();
			Utility.handleRedirectUrl(url, mListener);
		}
		return true;
	}

}
