/*
 * Reads the extras written by BasicLocalDataService.sendBroadCast and hands them by reflection to
 * a handler object. The owner supplies the handler and an optional view map through the setters,
 * and onReceive unpacks the bundle and calls dataRefreshHandlerProxy, which invokes the handler's
 * public onDataRefeshHandle method.
 */
package com.valdelio.se.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valdelio.se.com.ApplicationException;
import com.valdelio.se.util.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class RefreshDataBroadcastReceiver extends BroadcastReceiver {

	private HashMap<String,Object> viewHashMapObj = null;
	private Object eventHandleInterface = null;
	
	public void setViewHashMapObj(HashMap<String,Object> viewHashMapObj) {
		this.viewHashMapObj = viewHashMapObj;
	}

	public void setEventHandleInterface(Object eventHandleInterface) {
		this.eventHandleInterface = eventHandleInterface;
	}

	@Override
	public void onReceive(Context context, Intent intent) {	
		// Keys that are absent read as 0, false or null through the Bundle getters.
		Bundle dataBundle = intent.getExtras();
		int requestID = dataBundle.getInt("requestID");
		int state = dataBundle.getInt("state");
		boolean isRefresh = dataBundle.getBoolean("isRefresh");
		ArrayList<?> dataList = dataBundle.getParcelableArrayList("content");
		LogUtils.d("BroadcastReceiver 0x"+Integer.toHexString(requestID), "dataList is null "+(dataList==null));
		try {
			this.dataRefreshHandlerProxy(this.viewHashMapObj, requestID, state, dataList, isRefresh, this.eventHandleInterface);
		} catch (ApplicationException e) {
			LogUtils.e("dataRefreshHandlerProxy", e.getMessage());
		}
		
	}
	
	private void dataRefreshHandlerProxy(HashMap<String,Object> hashMapObj,int id,int state,ArrayList<?> dataList,boolean isRefresh,Object eventHandlerObj) throws ApplicationException{
		try{
			String methodName ="onDataRefeshHandle";
			// getMethod finds only public methods, and the parameters must be exactly HashMap,
			// int, int, ArrayList, boolean; a lookup failure or a null handler is caught below and
			// logged.
			Method objMethod = eventHandlerObj.getClass().getMethod(methodName
					,new Class[]{HashMap.class,int.class,int.class,ArrayList.class,boolean.class});
			
			try{
				// The int and boolean arguments are boxed for invoke, and any exception thrown by
				// the handler is logged and dropped.
				objMethod.invoke(eventHandlerObj,hashMapObj,id,state,dataList,isRefresh);
			}catch(Exception e){
				LogUtils.e("dataRefreshHandlerProxy", e.getMessage());
			}
		}catch(Exception e){
			LogUtils.e("dataRefreshHandlerProxy", e.getMessage());
		}
		return;
	}

}
