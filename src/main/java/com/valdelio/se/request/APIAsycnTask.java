/*
 * Runs one SOAP web-service call off the main thread and turns its JSON reply into a callback on
 * an APIRequestListener. The caller supplies a request ID and a parameter map whose "methodname"
 * entry names the remote operation. doInBackground copies the fields for that request into a
 * SoapObject, signs some of them with an MD5 string, and returns the raw response text, or null on
 * any failure. onPostExecute then picks the parser for the request ID, taking JSON key names from
 * APIRequest.REQUEST_MAP, and reports onRequestSuccess or onRequestError. Each instance is
 * executed once, as AsyncTask requires.
 */
package com.valdelio.se.request;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.valdelio.se.activity.base.APIRequestListener;
import com.valdelio.se.entity.AccountEntity;
import com.valdelio.se.entity.Comment;
import com.valdelio.se.entity.WeiBoCommentEntity;
import com.valdelio.se.entity.WeiBoEntity;
import com.valdelio.se.util.LogUtils;
import com.valdelio.se.util.Util;
import com.valdelio.se.util.Utility;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class APIAsycnTask extends AsyncTask<Void, Void, String> {
	/**
	 * Built by the APIRequest helpers. Every value read here is cast to String, so a non-String
	 * value throws ClassCastException and the call ends as a null response.
	 */
	private HashMap<String,Object> mParam;
	private APIRequestListener mHandler;
	private int requestID;
	
	/**
	 * Also checked in onPostExecute: when it is an Activity that is finishing, no callback is
	 * delivered.
	 */
	private Context mContext;
	
	public APIAsycnTask(Context context,int requestID,HashMap<String,Object> param,APIRequestListener handler) {
		mContext=context;
		this.requestID=requestID;
		mParam=param;
		mHandler=handler;
	}

	@Override
	protected String doInBackground(Void... params) {
		String responseData=null;
		try {
			// "methodname" gives both the SOAP action suffix and the operation element. Without it
			// the request cannot be built and the task returns null.
			String methodname=(String) mParam.get("methodname");
			String SOAP_ACTION="http://203.0.113.10/"+methodname;
			SoapObject request=new SoapObject("http://203.0.113.10/", methodname);
			switch (requestID) {
			case APIRequest.REQUEST_USER_REGIST:
				String username = (String) mParam.get("username");
				String password = (String) mParam.get("password");
				String email = (String) mParam.get("email");
				
				request.addProperty("username", username);
				request.addProperty("password", password);
				request.addProperty("email", email);
				
				// The digest covers the same three values that are sent, in this order, followed
				// by Utility.APP_SECRET_KEY. Any change to the sent fields must be mirrored in
				// these arguments.
				request.addProperty("md5str", Utility.getMD5(username,password,email,Utility.APP_SECRET_KEY));
				break;
			case APIRequest.REQUEST_USER_LOGIN:
				username = (String) mParam.get("username");
				password = (String) mParam.get("password");
				
				request.addProperty("username", username);
				request.addProperty("password", password);
				
				request.addProperty("md5str", Utility.getMD5(username,password,Utility.APP_SECRET_KEY));
				break;
			case APIRequest.REQUEST_GET_WEIBO_LIST:
				String page = (String) mParam.get("page");
				String pageSize = (String) mParam.get("pageSize");
				
				request.addProperty("page", page);
				request.addProperty("pageSize", pageSize);
				
				request.addProperty("md5str", Utility.getMD5(page,pageSize,Utility.APP_SECRET_KEY));
				break;
			case APIRequest.REQUEST_GET_WEIBO_COMMENT:
				String imgId = (String) mParam.get("imgId");
				page = (String) mParam.get("page");
				pageSize = (String) mParam.get("pageSize");
				
				// The map key is "imgId" but the wire name is "nid". Both carry the same id passed
				// to APIRequest.getWeiboComment.
				request.addProperty("nid", imgId);
				request.addProperty("page", page);
				request.addProperty("pageSize", pageSize);
				
				request.addProperty("md5str", Utility.getMD5(imgId,page,pageSize,Utility.APP_SECRET_KEY));
				break;
			// Unlike register, login, list and comment, this request, store-pic and feedback send
			// no md5str.
			case APIRequest.REQUEST_DING_CAI:
				String id=(String) mParam.get("id");
				String flag=(String) mParam.get("flag");
				request.addProperty("id",id);
				request.addProperty("flag",flag);
				break;
			case APIRequest.REQUEST_STORE_PIC:
				 String uid=(String) mParam.get("uid");
				 String weibo_id=(String) mParam.get("weibo_id");
				 request.addProperty("uid",uid);
				 request.addProperty("weibo_id",weibo_id);
				 break;
			case APIRequest.REQUEST_EMIT_COMMENT:
				String userid = (String) mParam.get("userid");
				String curPid = (String) mParam.get("nid");
				String content = (String) mParam.get("content");
				
				request.addProperty("userid", userid);
				request.addProperty("nid", curPid);
				request.addProperty("content", content);
				
				request.addProperty("md5str", Utility.getMD5(userid,curPid,content,Utility.APP_SECRET_KEY));
				break;
			case APIRequest.REQUEST_FEED_BACK:
			 String feedcontent = (String) mParam.get("content");
			 String device = (String) mParam.get("device");
		     String desc = (String) mParam.get("desc");
		     
		     request.addProperty("content", feedcontent);
		     request.addProperty("device", device);
		     request.addProperty("desc", desc);
				break;
			// Request IDs with no case here, such as REQUEST_SOFT_UPDATE, call the operation with
			// no properties.
			default:
				break;
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					110);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE hts = new HttpTransportSE(Utility.URL);
			hts.debug = true;

			hts.call(SOAP_ACTION, envelope);
			
			// The result's string form is treated as a JSON object by every parser in
			// onPostExecute.
			responseData=envelope.getResponse().toString();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseData;
	}

	@Override
	protected void onPostExecute(String responseData) {
		if(responseData!=null){
			LogUtils.e("responseData", responseData);
		}
		// Callbacks are skipped when no listener is set or when the context is an Activity that is
		// finishing. A non-Activity context always gets them.
		if(mHandler!=null&&(!(mContext instanceof Activity)||!((Activity)mContext).isFinishing())){
			// Soft update is let through even with a null response. getSoftUpdateData maps null to
			// null instead of throwing.
			if(null==responseData&&APIRequest.REQUEST_SOFT_UPDATE!=requestID){
				mHandler.onRequestError(requestID);
			}else{
				try {
					// For IDs absent from REQUEST_MAP, such as REQUEST_FEED_BACK and
					// REQUEST_STORE_PIC, this is null. Only parsers that never index it are used
					// for those IDs.
					String[] dataLists=APIRequest.REQUEST_MAP.get(requestID);
					switch (requestID) {
					case APIRequest.REQUEST_USER_REGIST:
					case APIRequest.REQUEST_USER_LOGIN:
						AccountEntity registData=getAccountEntity(dataLists,responseData);
						// Only the code "1" counts as success. Any other code, e.g. "0", reports
						// an error, and the parsed entity is not passed on.
						if("1".equals(registData.getCode())){
							mHandler.onRequestSuccess(requestID, registData);
						}else{
							mHandler.onRequestError(requestID);
						}
						break;
					case APIRequest.REQUEST_GET_WEIBO_LIST:
						LogUtils.e("REQUEST_GET_WEIBO_LIST", responseData);
						WeiBoEntity weiboEntity=getWeiBoEntity(dataLists,responseData);
						if("1".equals(weiboEntity.getCode())){
							mHandler.onRequestSuccess(requestID, weiboEntity);
						}else{
							mHandler.onRequestError(requestID);
						}
						break;
					case APIRequest.REQUEST_GET_WEIBO_COMMENT:
						LogUtils.e("REQUEST_GET_WEIBO_COMMENT", responseData);
						WeiBoCommentEntity commentEntity=getWeiboComment(dataLists,responseData);
						if("1".equals(commentEntity.getCode())){
							mHandler.onRequestSuccess(requestID, commentEntity);
						}else if("-1".equals(commentEntity.getCode())){
							mHandler.onRequestError(requestID);
						}
						break;
					case APIRequest.REQUEST_SOFT_UPDATE:
						String versionData=getSoftUpdateData(dataLists,responseData);
						LogUtils.e("soft_update", versionData);
						// Version and URL are saved as one "version,url" string, and then success
						// is reported with no data object.
						if(!Util.isNull(versionData)){
							Utility.saveSoftUpdateData(mContext,versionData);
							mHandler.onRequestSuccess(requestID, null);
						}
						break;
					case APIRequest.REQUEST_DING_CAI:
					case APIRequest.REQUEST_EMIT_COMMENT:
					case APIRequest.REQUEST_FEED_BACK:
						String responseCode=getResponseCode(dataLists,responseData);
						if("1".equals(responseCode)){
							mHandler.onRequestSuccess(requestID, null);
						}else{
							mHandler.onRequestError(requestID);
						}
						break;
					// Store-pic only logs the reply, and no listener method is called.
					case APIRequest.REQUEST_STORE_PIC:
						LogUtils.e("store pic", responseData);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					LogUtils.e("test","test");
					e.printStackTrace();
					mHandler.onRequestError(requestID);
				}
			}
			
		}
	}
	
	/**
	 * Builds a WeiBoCommentEntity from code, msg and the "data" array. When code is "-1", "data"
	 * is never read, so it may be absent and the comment list stays null.
	 */
	private WeiBoCommentEntity getWeiboComment(String[] dataLists,
			String responseData) throws JSONException {
		JSONObject json=new JSONObject(responseData);
		String code=json.getString("code");
		String msg=json.getString("msg");
		String result=null;
		if(!"-1".equals(code)){
			result=json.getString("data");
		}
		ArrayList<Comment> commentList=null;
		// An empty data string also leaves the list null rather than empty.
		if(null!=result&&result.length()>0){
			commentList=parseDataToComment(dataLists,result);
		}
		return new WeiBoCommentEntity(code,msg,commentList);
	}

	/**
	 * dataLists must hold at least three key names. For the comment request these are username,
	 * addtime and content, passed to Comment in that order.
	 */
	private ArrayList<Comment> parseDataToComment(String[] dataLists,String result) throws JSONException{
		JSONArray array=new JSONArray(result);
		ArrayList<Comment> dataList=new ArrayList<Comment>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject data=array.getJSONObject(i);
			Comment comment=new Comment(data.getString(dataLists[0]),data.getString(dataLists[1]),data.getString(dataLists[2]));
			dataList.add(comment);
		}
		return dataList;
	}
	
	/**
	 * Turns each element of the JSON array into a map holding exactly the keys in dataLists. For
	 * the Weibo list, each map gets "id", "bmiddle_pic" and "text", and a missing key throws
	 * JSONException.
	 */
	private ArrayList<HashMap<String, String>> parseDatasourceToList(String[] dataLists,String result) throws JSONException {
		JSONArray array=new JSONArray(result);
		ArrayList<HashMap<String, String>> dataList=new ArrayList<HashMap<String,String>>();
		for (int i = 0; i < array.length(); i++) {
			HashMap<String,String> map=new HashMap<String, String>();
			JSONObject data=array.getJSONObject(i);
			for (String temp : dataLists) {
				map.put(temp,data.getString(temp));
			}
			dataList.add(map);
		}
		return dataList;
	}

	/**
	 * dataLists is not consulted; only the top-level "code" is returned.
	 */
	private String getResponseCode(String[] dataLists, String responseData) throws JSONException {
		JSONObject json=new JSONObject(responseData);
		return json.getString("code");
	}

	/**
	 * Joins "version" and "url" with a comma, so version "3" and url "x" give "3,x". A null
	 * response gives null.
	 */
	private String getSoftUpdateData(String[] dataLists, String responseData) throws JSONException {
		String versionData=null;
		if(responseData==null){
			versionData=null;
		}else{
			JSONObject json=new JSONObject(responseData);
			String versionCode=json.getString("version");
			String url=json.getString("url");
			versionData=versionCode+","+url;
		}
		return versionData;
	}

	/**
	 * code, msg and data must all be present. getString returns the array's text, which
	 * parseDatasourceToList parses again with the key names for this request.
	 */
	private WeiBoEntity getWeiBoEntity(String[] dataLists, String responseData) throws JSONException {
		LogUtils.e("getWeiBoList", responseData);
		JSONObject json=new JSONObject(responseData);
		String code=json.getString("code");
		String msg=json.getString("msg");
		String result=json.getString("data");
		ArrayList<HashMap<String, String>> dataList=parseDatasourceToList(dataLists,result);
		return new WeiBoEntity(code, msg, dataList);
	}
	
	
	/**
	 * Reads the four fields by the names in dataLists, in the order code, userid, username, msg
	 * that REQUEST_MAP gives for register and login.
	 */
	private AccountEntity getAccountEntity(String[] dataLists,String responseData) throws JSONException {
		JSONObject json=new JSONObject(responseData);
		String code=json.getString(dataLists[0]);
		String userid=json.getString(dataLists[1]);
		String username=json.getString(dataLists[2]);
		String msg=json.getString(dataLists[3]);
		return new AccountEntity(code, userid, username, msg);
	}
}
