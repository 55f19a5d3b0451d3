/*
 * Sends user registration and login requests through APIRequest and passes refresh events straight
 * to the base handler. Registration parses the JSON reply into an AccountEntity and reports the
 * outcome to the listener; login only logs the raw reply.
 */
package com.valdelio.se.event.impl;

import android.view.View;

import com.valdelio.se.activity.base.APIRequestListener;
import com.valdelio.se.entity.AccountEntity;
import com.valdelio.se.event.impl.basic.SystemBasicEventImpl;
import com.valdelio.se.request.APIRequest;
import com.valdelio.se.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LoginActivityEventImpl extends SystemBasicEventImpl {

	@Override
	public void onDataRefeshHandle(HashMap<String, Object> viewHashMap,
			int requestId, int state, ArrayList<?> objectList,
			boolean isRefresh) {
		super.onDataRefeshHandle(viewHashMap, requestId, state,
				objectList, isRefresh);
	}

	public void onClickSinaBtn(View view,
			HashMap<String, Object> viewHashMapObj) {

	}

	public void userRegist(View view,
			HashMap<String, Object> param, APIRequestListener listener) {
		LogUtils.d("userRegist", "start");
		
		String method = "userRegister";
		int commandCode = APIRequest.REQUEST_USER_REGIST;
		String jsonResult = APIRequest.requestData(commandCode, method,param);
		AccountEntity account = (AccountEntity) APIRequest.parseData(
				commandCode, jsonResult);
		// The string "1" is the only success code; a null code or any other value goes to
		// onRequestError.
		if("1".equals(account.getCode())){
			listener.onRequestSuccess(commandCode, account);
		}else{
			listener.onRequestError(commandCode);
		}
	}

	public void userLogin(View view,
			HashMap<String, Object> param, APIRequestListener listener) {
		LogUtils.d("userLogin", "start");

		String method = "userLogin";
		int commandCode = APIRequest.REQUEST_USER_LOGIN;
		// The reply is logged at error level and no listener callback fires, so the caller gets
		// neither a success nor an error notice.
		String jsonResult = APIRequest.requestData(commandCode, method, param);
		LogUtils.e("jsonResult",jsonResult);
		
	}

}
