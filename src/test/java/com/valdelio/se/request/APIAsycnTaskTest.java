/*
 * Checks which failed server answers reach onRequestError, and with which request id, and that a
 * failed soft-update check calls neither callback. The calls list records the order.
 */
package com.valdelio.se.request;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.AsyncTask;

import com.valdelio.se.activity.base.APIRequestListener;
import com.valdelio.se.standin.AppHost;
import com.valdelio.se.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class APIAsycnTaskTest {
	/**
	 * Each callback appends "ok" or "error" plus the request id, so the final list shows both the
	 * order and the source.
	 */
	private final List<String> calls = new ArrayList<String>();
	private final APIRequestListener l = new APIRequestListener() {
		public void onRequestSuccess(int id, Object r) {
			calls.add("ok" + id);
		}

		public void onRequestError(int id) {
			calls.add("error" + id);
		}
	};

	@Test
	public void failedAnswersReachOnRequestErrorExceptUpdateCheck() throws Exception {
		AppHost.start();
		Utility.initAppSecretKey();
		Context ctx = RuntimeEnvironment.getApplication();
		// 最后一页之后：code 0
		APIRequest.getWeiboList(ctx, l, 1000, 10);
		AppHost.idleUntil(() -> calls.contains("error5"), 10000);
		// 服务器报错（SOAP Fault），无返回
		APIRequest.requestDingCaiForPic(ctx, l, "x", "ding");
		AppHost.idleUntil(() -> calls.contains("error10"), 10000);
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("methodname", "no_such_method");
		// An unknown method for the update check has to leave calls unchanged; the wait is only
		// for the task to finish.
		AsyncTask<?, ?, ?> t = new APIAsycnTask(ctx, APIRequest.REQUEST_SOFT_UPDATE, p, l).execute();
		AppHost.idleUntil(() -> t.getStatus() == AsyncTask.Status.FINISHED, 10000);
		// 登录失败的回答缺少userid，列表回答不是JSON
		new APIAsycnTask(ctx, APIRequest.REQUEST_USER_LOGIN, p, l).onPostExecute("{\"code\":\"0\",\"msg\":\"x\"}");
		new APIAsycnTask(ctx, APIRequest.REQUEST_GET_WEIBO_LIST, p, l).onPostExecute("<html>");
		// Expected: the list past its end (5), the SOAP fault (10), the login answer without
		// userid (2), the non-JSON list (5), and nothing from the update check.
		assertEquals("[error5, error10, error2, error5]", calls.toString());
	}
}
