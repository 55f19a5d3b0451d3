/*
 * Entry point for the app's server calls: integer constants identify each request, and static
 * helpers check connectivity, pack the arguments into a parameter map and start a task that
 * reports back to the given listener. Remote SOAP calls go through APIAsycnTask, while cache
 * clearing and image download go through LocalAsycnTask. REQUEST_MAP holds the JSON key names the
 * tasks use to parse each reply, so the IDs, the map keys and the cases in both tasks must stay in
 * step. requestData and parseData offer a blocking path for register and login that returns the
 * raw reply and the parsed AccountEntity.
 */
package com.valdelio.se.request;

import android.content.Context;

import com.valdelio.se.R;
import com.valdelio.se.activity.base.APIRequestListener;
import com.valdelio.se.entity.AccountEntity;
import com.valdelio.se.util.ToastBasic;
import com.valdelio.se.util.Utility;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class APIRequest {
	
	/**
	 * These values are switch labels in both task classes and keys of REQUEST_MAP, so each must
	 * stay unique.
	 */
	public static final int REQUEST_USER_REGIST = 1;
	public static final int REQUEST_USER_LOGIN = 2;
	public static final int REQUEST_GET_REQUEST_INFO = 3;
	public static final int REQUEST_PINGLUN = 4;
	public static final int REQUEST_GET_WEIBO_LIST = 5;
	public static final int REQUEST_GET_WEIBO_COMMENT = 6;
	public static final int REQUEST_TIAOKUAN = 7;
	public static final int REQUEST_CLEAR_CACHE = 8;
	public static final int REQUEST_SOFT_UPDATE = 9;
	public static final int REQUEST_DING_CAI = 10;
	public static final int REQUEST_STORE_PIC = 11;
	public static final int REQUEST_EMIT_COMMENT = 12;
	public static final int REQUEST_WEIBO_PIC = 13;
	public static final int REQUEST_FEED_BACK = 14;

	/**
	 * Key names for each request, some read by position. For login, code, userid, username and msg
	 * are read as indexes 0 to 3, so the order of each array matters. The map is filled by the
	 * instance initializer of an anonymous HashMap subclass.
	 */
	public static final HashMap<Integer, String[]> REQUEST_MAP = new HashMap<Integer,String[]>() {
		{
			put(REQUEST_USER_REGIST, new String[]{"code","userid","username","msg"});
			put(REQUEST_USER_LOGIN, new String[]{"code","userid","username","msg"});
			put(REQUEST_GET_WEIBO_LIST, new String[]{"id","bmiddle_pic","text"});
			put(REQUEST_SOFT_UPDATE, new String[]{"version","url"});
			put(REQUEST_DING_CAI, new String[]{"code","msg"});
			put(REQUEST_GET_WEIBO_COMMENT, new String[]{"username","addtime","content"});
			put(REQUEST_EMIT_COMMENT,new String[]{"code","msg","data"});
		}
	};
	
	/**
	 * Performs the SOAP call on the calling thread and blocks until the reply arrives, so it must
	 * run off the main thread. Returns the response text, or null on any exception.
	 */
	public static String requestData(int requestID, String methodname, HashMap<String, Object> param){
		String result="";
		try {
			String SOAP_ACTION="http://203.0.113.10/"+methodname;
			SoapObject request=new SoapObject("http://203.0.113.10/", methodname);
			// Only register and login add properties. Other IDs, or a null map, send the operation
			// with no arguments.
			if(null!=param){
				switch(requestID){
				case REQUEST_USER_REGIST:
					String username = (String) param.get("username");
					String password = (String) param.get("password");
					String email = (String) param.get("email");
					
					request.addProperty("username", username);
					request.addProperty("password", password);
					request.addProperty("email", email);
					request.addProperty("md5str", Utility.getMD5(username,password,email,Utility.APP_SECRET_KEY));
					break;
				case REQUEST_USER_LOGIN:
					username = (String) param.get("username");
					password = (String) param.get("password");
					
					request.addProperty("username", username);
					request.addProperty("password", password);
					request.addProperty("md5str", Utility.getMD5(username,password,Utility.APP_SECRET_KEY));
					break;
				}
			}
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					110);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE hts = new HttpTransportSE(Utility.URL);
			hts.debug = true;

			hts.call(SOAP_ACTION, envelope);
			
			result=envelope.getResponse().toString();
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Returns an AccountEntity for register or login. It returns null for a null response, any
	 * other ID, or a reply that fails to parse.
	 */
	public static Object parseData(int requestID,String responseData){
		Object object=null;
		if(null!=responseData){
		try {
			String[] dataLists=REQUEST_MAP.get(requestID);
			switch (requestID) {
			case REQUEST_USER_REGIST:
				object=getAccountEntity(dataLists,responseData);
				break;
			case REQUEST_USER_LOGIN:
				object=getAccountEntity(dataLists,responseData);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		return object;
	}
	/**
	 * Reads the four fields by the key names at positions 0 to 3 of dataLists.
	 */
	private static Object getAccountEntity(String[] dataLists,String responseData) throws JSONException {
		JSONObject json=new JSONObject(responseData);
		String code=json.getString(dataLists[0]);
		String userid=json.getString(dataLists[1]);
		String username=json.getString(dataLists[2]);
		String msg=json.getString(dataLists[3]);
		return new AccountEntity(code, userid, username, msg);
	}



	/**
	 * 用户注册
	 * @param context
	 * @param listener
	 * @param username
	 * @param psw
	 * @param email
	 */
	public static void userRegist(Context context,APIRequestListener listener,String username,String psw,String email){
		// Without an active network only a toast is shown, and the listener is never called.
		boolean isNetActive=Utility.checkNetwork(context);
		if(!isNetActive){
			ToastBasic.showToast(R.string.no_active_net);
		}else{
			int requestId = REQUEST_USER_REGIST;
			HashMap<String, Object> param = new HashMap<String, Object>();
			// "methodname" is the remote operation the task reads. The other keys must match the
			// ones the task's switch reads for this request ID.
			param.put("methodname","userRegister");
			param.put("username", username);
			param.put("password", psw);
			param.put("email", email);
			new APIAsycnTask(context,requestId,param,listener).execute();
		}
	}

	/**
	 * 用户登陆
	 * @param context
	 * @param listener
	 * @param username
	 * @param password
	 */
	public static void userLogin(Context context,APIRequestListener listener,String username,String password){
		boolean isNetActive=Utility.checkNetwork(context);
		if(!isNetActive){
			ToastBasic.showToast(R.string.no_active_net);
		}else{
			int requestId = REQUEST_USER_LOGIN;
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("methodname", "userLogin");
			param.put("username", username);
			param.put("password", password);
			new APIAsycnTask(context, requestId, param, listener).execute();
		}
	}

	/**
	 * 首页获取微博列表
	 * @param context
	 * @param listener
	 * @param index
	 * @param count
	 */
	public static void getWeiboList(Context context,APIRequestListener listener,int index,int count){
		boolean isNetActive=Utility.checkNetwork(context);
		if(!isNetActive){
			ToastBasic.showToast(R.string.no_active_net);
		}else{
			int requestId = REQUEST_GET_WEIBO_LIST;
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("methodname", "getWeiboList");
			// Numbers are stored as strings because the task casts every parameter to String. For
			// example, index 1 and count 20 are sent as "1" and "20".
			param.put("page", String.valueOf(index));
			param.put("pageSize", String.valueOf(count));
			new APIAsycnTask(context, requestId, param, listener).execute();
		}
	}

	/**
	 * 获取微博图片评论信息
	 * @param context
	 * @param listener
	 * @param id
	 * @param pageIndex
	 * @param pageSize
	 */
	public static void getWeiboComment(Context context,APIRequestListener listener,String id,int pageIndex,int pageSize){
		boolean isNetActive=Utility.checkNetwork(context);
		if(!isNetActive){
			ToastBasic.showToast(R.string.no_active_net);
		}else{
			int requestId = REQUEST_GET_WEIBO_COMMENT;
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("methodname", "pinglunList");
			// Stored as "imgId" here and sent by the task as "nid".
			param.put("imgId", id);
			param.put("page", String.valueOf(pageIndex));
			param.put("pageSize", String.valueOf(pageSize));
			new APIAsycnTask(context, requestId, param, listener).execute();
		}
	}

	/**
	 * 清除缓存下级列表
	 * @param context
	 * @param listener
	 */
	public static void clearCache(Context context,APIRequestListener listener){
		// No network check here, because the cache clear runs locally in LocalAsycnTask.
		int requestId=REQUEST_CLEAR_CACHE;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("context", context);
		new LocalAsycnTask(context, requestId, param, listener).execute();
	}

	/**
	 * 检查是否需客户端版本
	 * @param context
	 * @param listener
	 */
	public static void requestSoftUpdateInfo(Context context,APIRequestListener listener){
		
		// No network check here. When offline the call fails, and the task hands the null reply to
		// the soft-update parser instead of routing it to onRequestError.
		int requestId=REQUEST_SOFT_UPDATE;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("methodname", "check_version");
		new APIAsycnTask(context, requestId, param, listener).execute();
		
	}
	
	/**
	 * 对图片顶踩评
	 * @param context
	 * @param listener
	 */
	public static void requestDingCaiForPic(Context context,APIRequestListener listener,String curPid,String flag){
			boolean isNetActive=Utility.checkNetwork(context);
			if(!isNetActive){
				ToastBasic.showToast(R.string.no_active_net);
			}else{
				int requestId = REQUEST_DING_CAI;
				HashMap<String, Object> param = new HashMap<String, Object>();
				// The task sends these as "id" and "flag" without an md5str. The reply is judged
				// only by its "code" field.
				param.put("methodname", "dingcai");
				param.put("id", curPid);
				param.put("flag", flag);
				new APIAsycnTask(context, requestId, param, listener).execute();
			}
	}

	/**
	 * 收藏图片
	 * @param context
	 * @param listener
	 * @param uid
	 * @param pid
	 */
	public static void requestStorePic(Context context,APIRequestListener listener,String uid,String pid){
		// No network check here, and the task only logs the reply, so the listener gets no
		// callback from this request.
		int requestID=REQUEST_STORE_PIC;
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("methodname", "shoucang");
		param.put("uid", uid);
		param.put("weibo_id", pid);
		new APIAsycnTask(context, requestID, param, listener).execute();
		
	}

	/**
	 * 发表评论
	 * @param context
	 * @param listener
	 * @param uid
	 * @param pid
	 * @param content
	 */
	public static void requestEmitComment(Context context,APIRequestListener listener,String uid,String pid,String content) {
		boolean isNetActive=Utility.checkNetwork(context);
		if(!isNetActive){
			ToastBasic.showToast(R.string.no_active_net);
		}else{
			int requestId = REQUEST_EMIT_COMMENT;
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("methodname", "pinglun");
			param.put("userid", uid);
			param.put("nid", pid);
			param.put("content", content);
			new APIAsycnTask(context, requestId, param, listener).execute();
		}
	}
	
	public static void getWeiboPic(Context context,APIRequestListener listener,String url){
		boolean isNetActive=Utility.checkNetwork(context);
		if(!isNetActive){
			ToastBasic.showToast(R.string.no_active_net);
		}else{
			// The image is fetched and cached by LocalAsycnTask, which takes the address from the
			// "url" entry.
			int requestId = REQUEST_WEIBO_PIC;
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("context", context);
			param.put("handler", listener);
			param.put("url", url);
			new LocalAsycnTask(context, requestId, param, listener).execute();
		}
	}

	/**
	 * 用户反馈
	 * @param context
	 * @param listener
	 * @param content
	 * @param oS
	 * @param deviceStyle
	 */
	public static void feedBack(Context context,APIRequestListener listener,String content,String oS,String deviceStyle) {
		boolean isNetActive=Utility.checkNetwork(context);
		if(!isNetActive){
			ToastBasic.showToast(R.string.no_active_net);
		}else{
			int requestId = REQUEST_FEED_BACK;
			HashMap<String, Object> param = new HashMap<String, Object>();
			// The OS string is sent as "device" and deviceStyle as "desc". Success means the
			// reply's "code" is "1".
			param.put("methodname", "feedback");
			param.put("context", context);
			param.put("handler", listener);
			param.put("content", content);
			param.put("device", oS);
			param.put("desc", deviceStyle);
			new APIAsycnTask(context, requestId, param, listener).execute();
		}
		
	}
}
