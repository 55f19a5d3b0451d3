/*
 * Runs device-side jobs off the main thread, using the same request IDs and listener as the remote
 * calls. It either clears the app's temporary picture folder on external storage, or downloads one
 * image and stores it in CacheManager. doInBackground produces the result object, and
 * onPostExecute turns it into onRequestSuccess or onRequestError. The listener is called without a
 * null check, so it must be non-null.
 */
package com.valdelio.se.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.valdelio.se.activity.base.APIRequestListener;
import com.valdelio.se.com.CacheManager;
import com.valdelio.se.entity.AccountEntity;
import com.valdelio.se.entity.WeiBoEntity;
import com.valdelio.se.util.FileUtils;
import com.valdelio.se.util.LogUtils;
import com.valdelio.se.util.PhotoImageUtil;
import com.valdelio.se.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalAsycnTask extends AsyncTask<Void, Void, Object> {
	private HashMap<String,Object> mParam;
	private APIRequestListener mHandler;
	private int requestID;
	private Context mContext;
	
	public LocalAsycnTask(Context context,int requestID,HashMap<String,Object> param,APIRequestListener handler){
		mContext=context;
		this.requestID=requestID;
		mParam=param;
		mHandler=handler;
	}
	
	@Override
	protected Object doInBackground(Void... params) {
		Object object=null;
		try {
			switch (requestID) {
			case APIRequest.REQUEST_CLEAR_CACHE:
				String tempPath=Environment.getExternalStorageDirectory().toString()+"/.com.valdelio.se/temp_pic/";
				File tempfile=new File(tempPath);
				// The outcome is kept as the string "true" or "false" for onPostExecute to
				// compare. An exception leaves the object null, which also reads as failure.
				object=FileUtils.delSDFile(mContext, tempfile)?"true":"false";
				break;
			case APIRequest.REQUEST_WEIBO_PIC:
				String url=(String) mParam.get("url");
				LogUtils.e("getWeiboPic",url);
				Bitmap picMap=PhotoImageUtil.getImageFromUrls(url);
				//存储到Cache
				if(null!=picMap){
					// The bitmap is cached under a name taken from the URL, and only when the
					// download produced one.
					String fileName=Util.getFileNameFromUrl(url);
					CacheManager.getInstance().cacheDrawable(fileName, picMap);
				}
				object=picMap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	protected void onPostExecute(Object data) {
		// There is no check for a finishing Activity here, so callbacks always run once the job
		// completes.
		switch (requestID) {
		case APIRequest.REQUEST_CLEAR_CACHE:
			String result=(String) data;
			if("true".equals(result)){
				mHandler.onRequestSuccess(requestID, data);
			}else{
				mHandler.onRequestError(requestID);
			}
			break;
		case APIRequest.REQUEST_WEIBO_PIC:
			if(data==null){
				mHandler.onRequestError(requestID);
			}else{
				mHandler.onRequestSuccess(requestID, data);
			}
			break;
		}
	}

	private WeiBoEntity getWeiBoEntity(String[] dataLists, String responseData) throws JSONException {
		LogUtils.e("getWeiBoList", responseData);
		JSONObject json=new JSONObject(responseData);
		String code=json.getString("code");
		String msg=json.getString("msg");
		String result=json.getString("data");
		ArrayList<HashMap<String, String>> dataList=parseWeiBoList(result);
		return new WeiBoEntity(code, msg, dataList);
	}

	/**
	 * Renames keys as it copies them: "bmiddle_pic" becomes "url", "text" becomes "content", and
	 * "id" is kept.
	 */
	private ArrayList<HashMap<String,String>> parseWeiBoList(String res) throws JSONException {
		JSONArray array=new JSONArray(res);
		ArrayList<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
		for (int i = 0; i < array.length(); i++) {
			HashMap<String,String> map=new HashMap<String, String>();
			JSONObject data=array.getJSONObject(i);
			map.put("url", data.getString("bmiddle_pic"));
			map.put("content", data.getString("text"));
			map.put("id", data.getString("id"));
			list.add(map);
		}
		return list;
	}

	private AccountEntity getAccountEntity(String[] dataLists,String responseData) throws JSONException {
		JSONObject json=new JSONObject(responseData);
		String code=json.getString(dataLists[0]);
		String userid=json.getString(dataLists[1]);
		String username=json.getString(dataLists[2]);
		String msg=json.getString(dataLists[3]);
		return new AccountEntity(code, userid, username, msg);
	}
}
