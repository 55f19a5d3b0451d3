/*
 * Routes data-refresh results to the current HomeActivity, reporting success for a non-empty list
 * and error for a null or empty one, then runs the base handler.
 */
package com.valdelio.se.event.impl;

import com.valdelio.se.activity.base.BaseActivity;
import com.valdelio.se.com.ResourceManagerUtils;
import com.valdelio.se.event.impl.basic.SystemBasicEventImpl;
import com.valdelio.se.ui.HomeActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeActivityEventImpl extends SystemBasicEventImpl {

	@Override
	public void onDataRefeshHandle(HashMap<String, Object> viewHashMap,
			int requestId, int state, ArrayList<?> objectList,
			boolean isRefresh) {
		System.out.println("onDataRefeshHandle");
		BaseActivity activity = (BaseActivity) ResourceManagerUtils
				.getActivity();
		// The callbacks run only when the current activity is a HomeActivity; for any other
		// activity the base login handling is skipped too, because the super call sits inside this
		// check.
		if (activity != null && activity instanceof HomeActivity) {
			if (objectList != null && (objectList.size() != 0)) {
				((HomeActivity) activity).onRequestSuccess(requestId,
						objectList);
			} else {
				((HomeActivity) activity).onRequestError(requestId);
			}
			super.onDataRefeshHandle(viewHashMap, requestId, state,
					objectList, isRefresh);
		}
	}

}
