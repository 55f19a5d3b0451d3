/*
 * Callbacks for how a Weibo dialog ended: a result bundle, a dialog error, cancellation, or a
 * WeiboException.
 */
package com.valdelio.se.sina.weibo;

import android.os.Bundle;

public interface WeiboDialogListener {

	public void onComplete(Bundle values);

	public void onError(DialogError e);

	public void onCancel();
	
	public void onWeiboException(WeiboException e);

}
