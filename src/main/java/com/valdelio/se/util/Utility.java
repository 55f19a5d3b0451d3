/*
 * Holds process-wide state and helpers for the app: the server endpoint, result and page codes,
 * layout sizes, login and device fields, and static methods for HTTP streams, version comparison,
 * preference flags, string splitting, dialogs, toasts, network checks and MD5 digests. Every field
 * is static, so each is a single value shared by all callers in the process. Dialogs reach the UI
 * through the static handler: showInfo stores the activity and message in static fields and posts
 * a message, and the handler then calls showCustomeDialog. checkNetwork(Activity,
 * TelephonyManager) both reports availability and records a connection mode in systemConnection.
 * initAppSecretKey must run before APP_SECRET_KEY is read, or it stays null.
 */
package com.valdelio.se.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.valdelio.se.com.AlertCommonDialogConfig;
import com.valdelio.se.com.ApplicationDialogUtils;
import com.valdelio.se.com.ApplicationException;
import com.valdelio.se.com.CommonUtils;
import com.valdelio.se.com.DialogBasic;
import com.valdelio.se.entity.User;
import com.valdelio.se.event.factory.EventInterfaceFactory;
import com.valdelio.se.security.MyMD5;
import com.valdelio.se.ui.SplashActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class Utility {
     private static final String APP_KEY = "YOUR_APP_KEY";
     public static final String NAMESPACE = "http://203.0.113.10/";
	 /**
	  * Resolved once when the class loads, from the se.server.url system property, falling back to
	  * the built-in endpoint when the property is unset; setting the property after that has no
	  * effect.
	  */
	 public static final String URL = System.getProperty("se.server.url", "http://203.0.113.10/services/ws.php");
	 
	 public static final int LOGIN_SUCCESS = 1;
	 public static final int LOGIN_ERROR   = -1;
	 public static final int NO_NETWORK   = 1;

	 
	 /** 注册 */
	 public static final int REG_SUCCESS = 200;  	// 注册成功
	 public static final int REG_EMPTY_USERNAME = 101;  // 用户名为空
	 public static final int REG_EMPTY_PASSWORD = 102;  // 密码为空
	 public static final int REG_EMPTY_EMAIL = 103;  // 邮箱为空
	 public static final int REG_EMPTY_MOBILE = 104; // 手机号为空
	 public static final int REG_EXIST_USERNAME = 105;  // 重名
	 public static final int REG_EXIST_EMAIL = 107;  	// 邮箱已经存在
	 public static final int REG_EXIST_MOBILE = 108;  	// 手机号已经存在
	 public static final int REG_OTHER_ERROR=109;   //注册失败（其他原因）
	 
	 /**
	  * Page identifiers numbered 1 to 9 in sequence.
	  */
	 public static final int SPLASH_PAGE = 1; // splash
	 public static final int LOGIN_PAGE = 2; // login
	 public static final int HOME_PAGE = 3;  // 首页
	 public static final int SETTING_PAGE = 4;  // 设置
	 public static final int COMMENT_PAGE = 5;  // 评论
	 public static final int FEEDBACK_PAGE = 6;  // 反馈
	 public static final int SCALE_PAGE = 7;
	 public static final int WEIBO_SHARE = 8;  // 微博分享
	 public static final int WEIBO_SHARE_LOGIN = 9;  // 微博授权分享
	 
	 /**
	  * Refresh codes run 11, 21, 31 and so on up to 81, each ending in 1 and stepping by ten.
	  */
	 public static final  int REFRESHHSA=11;
	 public static final  int REFRESHHA=21;
	 public static final  int REFRESHSA=31;
	 public static final  int REFRESHZX=41;
	 public static final  int REFRESHCY=51;
	 
	 public static final  int REFRESHZXG=61;
	 
	 public static final  int REFRESHDPFX=71;
	 
	 public static final  int REFRESHMYSTOCK=81;
	 
	 /**
	  * Two search modes stored as bytes, 0 and 1.
	  */
	 public static final byte SEARCHBYSTR=0;
	 public static final byte SEARCHBYNUM=1;
	 
	 public static Activity dpActivity;
	 
	 public static final  int SOFTNOTICEDIALOG=100;
	 
	 public static final  int colorWhite=-0x1;
	 public static final  int colorBlack=-0x1000000;
	 public static final  int colorBlue=-0xa7580f;
	 public static final  int colorSearchBlue=-0xe18b1b;
	 public static final  int colorGray=-0x45361f;
	 public static final  int colorGreen=-0xff0100;
	 public static final  int colorYellow=-0x41f0;
		
	 /**
	  * These layout sizes are plain static ints, so they read 0 until some caller assigns them.
	  */
	 public static int heightRegistEditText;
	 public static int widthRegistword;
	 public static int fondSizeRegistword;
	 
	 public static int heightRegist;
	 
	 public static int widthSmallRegistEditText;
	 public static int widthBigRegistEditText;
	 
	 public static int topPaddingGridView;
	 
	 public static int verticalSpacingGridViewItem;
	 
	 public static int heightRegistButton;
	 public static int widthRegistButton;
	 
	public static int heightTabHostTopBlackBlank;
	public static int heightTabHostNameBar;
	public static int heightTabHostNameBarLR;
	public static int widthTabHostNameBarLR;
	public static int widthTabHostNameBarStockName;
	public static int widthTabHostNameBarStockPrice;
	public static int widthTabHostNameBarStockZDF;
	public static int widthTabHostNameBarStockHS;
	
	
	public static int widthStockListviewStockName;  //中部或自选股股票名称宽度
	public static int  fontSizeStockListviewStockName; //中部或自选股股票名称字体大小

	public static int  widthStockListviewStockPrice;  //中部或自选股股票价格宽度
	public static int  fontSizeStockListviewStockPrice; //中部或自选股股票价格字体大小


	public static int  widthStockListviewStockzdf;  //中部或自选股股票涨跌幅宽度


	public static int  widthStockListviewStockhs;  //中部或自选股股票换手率宽度
	
	
	public static int  heightStockListviewitem;   //中部或自选股每行的高度
	public static int  heightItemGoImageView;   //中部或自选股每行的指向图标的高度
	public static int  widthItemGoImageView;   //中部或自选股每行的指向图标的宽度
	
	public static int  heightReportTopBlank;   //中部或自选股顶部空白块的高度
	public static int  heightFundFlowTopBlank;
	
	public static int  widthTab;   //tab width
    public static int  fondTab;   //tab font size
    public static int  heightTab;  //tab height
	
	public static int  fontSizeTopText;   //topbar 左中右三个textview字体的大小
	public static int  heightmiddlearea;   //middle 的高度
	
	public static int  fontTopbarButton;   //topbar 按钮字体大小
	
	public static int  widthTopbarBigImageButton;   //topbar 上的大的图标按钮的宽
	public static int  heightTopbarBigImageButton;   //topbar 上的大的图标按钮的高
	
	public static int  heightPMD;   //跑马灯的高
	public static int  pmdspeed;   //跑马灯的速度
	
	
	public static int  fontSizeGridViewWord;   //grildview word font size
	
	public static int  widthMyStockEditLockIcon;   //myStockedit word lock icon width
	public static int  heightMyStockEditLockIcon;   //myStockedit word lock icon height 
	public static int  heightMyStockEditItem;   //myStockedit item height 
	
	public static int  widthMyStockEditStockName;   //myStockedit stockName width 
	
	public static int PMDno;
	/**
	 * Both start null; checkNetwork(Activity, TelephonyManager) takes its TelephonyManager as a
	 * parameter instead of reading phoneMgr.
	 */
	public static  PhoneStateListener pl=null;
	public static  TelephonyManager phoneMgr=null;
	public static boolean isLogin;
	public static String userName;
	public static String USER_ID;
	public static int VERSIONCODE = 0;
	public static String VERSIONNAME;
	public static String USER_TOKEN;
	public static int StockAccount;
	public static String DEVICE;
	public static String DEVICEID;
	public static String APP_SECRET_KEY; 
	/**
	 * Four slots, each null until assigned.
	 */
	public static String[] myStockInnercode=new String[4];
	public static int splashTag=0;
	public static int updateTag=0;
	public static int SPLASH_DISPLAY_LENGHT = 1000;
	public static int screenWidth;
	public static int screenHeight;
	public static int systemWidth=0;
	public static int systemHeight=0;
	/**
	 * The values checkNetwork writes into systemConnection; -1 there means neither mode was
	 * chosen.
	 */
	public static int OPTION_NET_HTTP = 0x00;
	public static int OPTION_NET_CMWAP_PROXY = 0x01;
	public static int yygType;
	public static int systemConnection=-1;
	public static int DEFAULT_MOVETYEP = 0;
	public static int IMAGE_MOVETYPE = 1;
	
	//业务专区主站 Activity 的列表
	public static List<Activity> yygActivityList=new ArrayList<Activity>();
	
	/**
	 * Created lazily by getInstance.
	 */
	static Utility instance = null;
	
	public static int imageFontSize=11;
	public static int stockTitleFontSize=18;
	public static int heightAndWidthGridViewImageView=72;
	public static DialogBasic dialog = new DialogBasic();

	public static double proportionTab=0.5814; 
	
	public static int fontSizeFundFlowRankingMenuTitle=18;   //TOPBAR 中间排行表的标题
	public static int fontSizeFundFlowRankingMenuTime=18;   //TOPBAR 中间排行表的时间 
	public static int widthFundFlowRankingMenuWordBackGround=440;  //TOPBAR 中间排行表的标题和时间的背景
	public static int widthFundFlowRankingMenuGoBackGround=40;  //TOPBAR 中间排行表的返回按钮的背景图片 
	public static double proportionFundFlowRankingMenuGoBackGround=0.083;  //TOPBAR 中间排行表的返回按钮的背景图片的宽和高之比
	public static int heightFundFlowRankingMenuBackGround=70;  //TOPBAR 中间排行表的宽背景高
	
	public static int heightTopbar=55;  //TOPBAR 的height
	public static double proportionTopbarBigImageButton=0.3478;  //TOPBAR大图标的宽和高之比
	
	
	
	public static int widthBottomMenuButton=96;  //bottom 主页按钮
	public static int heightBottomMenuButton=75;  //bottom 主页按钮的高
	
	public static double proportionBottomMenuButton=1.2;  //bottom 主页按钮的比例
	
	
	public static double proportionShakingImageArrow=0.4;  //摇一摇箭头宽和高之比
	public static double proportionShakingImage=0.8167;  //摇一摇手机宽和高之比
	
	
	public static User userinfo;    //登录后返回的此用户信息号
	public static String PRODUCTID = "1011";
	public static boolean isSendUpdateRequest = false;
	public static String OS = "Android";
	public static String FeedbackSuccess = "success";
	public static String FeedbackFailed = "failed";
	public static boolean isNetWork = false;
	
	
	/**
	 * 返回 Utility 对象
	 * @return
	 */
	public static synchronized Utility getInstance() {
		// The method is synchronized, so two threads calling at once cannot each create an
		// instance.
		if (instance == null)
			instance = new Utility();
		return instance;
	}

	/**
	 * 获取网络数据流
	 * @param dataurl
	 * @return
	 */
	public static InputStream getDataStream(String dataurl){
		// Returns an open stream only when the server answers HTTP 200. Any other status
		// disconnects and returns null, and a malformed URL or I/O failure is printed and also
		// gives null, so callers must null-check the result and close the stream they get. Only
		// the connect timeout of 30000 ms is set.
		InputStream inStream = null;
		URL infoUrl;
		try {
			infoUrl = new URL(dataurl);
			URLConnection connection = infoUrl.openConnection();
			connection.setConnectTimeout(30000);
			HttpURLConnection urlCon = (HttpURLConnection) connection;
			// getResponseCode sends the request and waits for the status line, so network errors
			// surface here as IOException.
			if (urlCon.getResponseCode() == 200) {
				inStream = urlCon.getInputStream();
			} else {
				urlCon.disconnect();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();			
		}
		return inStream;
	}
	/**
	 * Three rows of letters in QWERTY order, holding 10, 9 and 7 entries.
	 */
	public static final String[][] keyChar={{"Q","W","E","R","T","Y","U","I","O","P"},{"A","S","D","F","G","H","J","K","L"},{"Z","X","C","V","B","N","M"}};
	/**
	 * Five rows of four labels each, mixing digits, three-digit prefixes and action labels.
	 */
	public static final String[][] keyNum={{"600","1","2","3"},{"601","4","5","6"},{"300","7","8","9"},{"000","00","0","删除"},{"abc","隐藏","清空","确定"}};

	public static boolean ISCONNECTED = true;
	
	/**
	 * Compares dotted versions part by part as numbers, a missing part counting as 0: negative when
	 * a is older than b. A non-numeric part throws.
	 */
	public static int compareVersion(String a, String b) {
		// Example: "1.10" against "1.9" gives 0 for the first parts, then 10 - 9 = 1, so the
		// result is positive; "1.2" against "1.2.0" pads the missing part with 0 and returns 0.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	public static void saveSoftUpdateData(Context context, String updateData) {
		SharedPreferences sp = context.getSharedPreferences(
				"yinshense_softupdate", Context.MODE_PRIVATE);
		// commit writes synchronously before returning; getSoftUpdateData reads the same file and
		// key.
		sp.edit().putString("softupdate", updateData).commit();
	}
	public static String getSoftUpdateData(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences(
				"yinshense_softupdate", Context.MODE_PRIVATE);
		String updateData = null;
		if (sp != null) 
			 updateData = sp.getString("softupdate", "null");
		return updateData;
	}
	
	public static void saveSoftNotice(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences(
				"yinshense_softnotice", Context.MODE_PRIVATE);
		// The flag is only ever written as "1"; getSoftNotice reports "0" until this has run.
		sp.edit().putString("softnotice", "1").commit();
	}
	public static String getSoftNotice(Activity activity) {
		SharedPreferences sp = activity.getSharedPreferences(
				"yinshense_softnotice", Context.MODE_PRIVATE);
		String softNotice = "0";
		if (sp != null) 
			 softNotice = sp.getString("softnotice", "0");
		return softNotice;
	}
	
	/**
	 * 字符串拆分方法 
	 * @param source: 要拆分的源字符串。
	 * @param split： 分割符字符串。
	 * @param isSplitEmptyStr："" 是否作为一个分割出来的元素加入返回的对象数组。true作为一个元素，false：不作为元素。true需有明确的需要，避免数组元素过多。
	 * source 为 null 或空字符串 "" 时直接返回 null。
	 * @return
	 */
	public static String[] split(String source,String split,boolean isSplitEmptyStr){       
		   // A null or empty source returns null, not an empty array.
		   if(source==null||source.equals(""))return null;
		   String elementA;
		   String tempStr;      
		   tempStr=source;   
		   int endIndex;// 结束的字符位置 
		   Vector<String> v=new Vector<String>();
		   // Example with separator ",": "a,,b," gives ["a","b"] when isSplitEmptyStr is false.
		   // When it is true the result is ["a","","b",""], because the text between the two
		   // commas and the text after the last comma are each empty.
		   while (true){      
			   endIndex=tempStr.indexOf(split);     
			   if (endIndex==-1) break;      
			   elementA=tempStr.substring(0,endIndex);      
			   if (elementA==null||elementA.equals("")){
				   if(isSplitEmptyStr){
					   v.addElement("");    
				   }
			   }else {
				   v.addElement(elementA); 
			   }
			   // Skips the whole separator by its length, so separators longer than one character
			   // work.
			   tempStr=tempStr.substring(endIndex+split.length());      
		   }         
		   // Whatever follows the last separator becomes the final element; if it is empty it is
		   // kept only when isSplitEmptyStr is true.
		   if (tempStr==null||tempStr.equals("")){
			   if(isSplitEmptyStr) v.addElement(""); 
		   }else {
			   v.addElement(tempStr);
		   }
		   String[] results=new String [v.size()];      
		   v.copyInto(results);      
		   return results;   
		   }   

	public static Activity activity = null;
	public static String message = "";
	/**
	 * The no-argument Handler constructor ties this handler to the Looper of the thread that
	 * initializes the class, and handleMessage runs on that thread.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what == 1 shows a dialog, using the activity and message stored by showInfo;
			// other codes are dropped.
			case 1:
				Utility.showCustomeDialog(activity, message);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	public static boolean PhoneStatBoo = false;


	public static void showCustomeDialog(Activity activity, String message){
		// Builds a one-button notice whose yes handler is named onClickOK and receives a map
		// holding the activity under the key "activity"; the event object comes from
		// EventInterfaceFactory.
		ApplicationDialogUtils dialogUtils = new ApplicationDialogUtils();
		AlertCommonDialogConfig alertConfig = new AlertCommonDialogConfig();
		alertConfig.setTitle("提示信息");
		alertConfig.setMessage(message);
		alertConfig.setYesButton("确定");
		// On the splash screen when SplashActivity.isCheckNetwork is false, the caller's message
		// is replaced by a fixed no-network text, and the dialog gets connect and cancel buttons.
		if((activity instanceof SplashActivity) && SplashActivity.isCheckNetwork==false ){
			alertConfig.setYesButton("连接");
			alertConfig.setNoButton("取消");
			alertConfig.setMessage("当前没有可用网络,请检查网络设置");
		}
		alertConfig.setYesButtonClickName("onClickOK");
		HashMap<String,Object> viewHashMapObj= new HashMap<String,Object>();
		viewHashMapObj.put("activity", activity);  
		alertConfig.setYesButtonClickMethodParam(viewHashMapObj);
		// The no button gets a handler only on SplashActivity; other activities keep the single
		// yes action.
		if (activity instanceof SplashActivity){
			alertConfig.setNoButtonClickName("onClickNO");
			alertConfig.setNoButtonClickMethodParam(viewHashMapObj);
		}
		// If the factory throws, the error is printed and the dialog is still created, without an
		// event object.
		try {
			alertConfig.setEventClickobj(EventInterfaceFactory.getDialogInterface());
		} catch (ApplicationException e1) {
			e1.printStackTrace();
		}
		dialogUtils.createCustomDialog(alertConfig,activity);
	}

	public static void showInfo(Activity activity, String message, int what) {
		// The fields are set before the message is sent and read later by the handler, so two
		// calls made before the first is handled both show the second call's activity and message.
		Utility.activity = activity;
		Utility.message = message;
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}


	public static boolean checkNetwork(Activity activity,TelephonyManager phoneMgr){
		   // Returns availability. When a network is present it also sets systemConnection as a
		   // side effect.
		   boolean result=true;
		   ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo info = cm.getActiveNetworkInfo(); 
			
			// With no active or usable network the result is false and systemConnection keeps its
			// previous value.
			if(info==null||!info.isAvailable()){
				result= false;
			}else{
				String typeName = info.getTypeName();
				// WiFi always uses direct HTTP, and phoneMgr is not consulted.
				if(typeName.equalsIgnoreCase("WIFI")){
					systemConnection=OPTION_NET_HTTP;
				}else{
					// Reached only for non-WiFi networks, and phoneMgr must be non-null here.
					int mobileNetworkType = phoneMgr.getNetworkType();
					String mobileExtraInfo = info.getExtraInfo();
					switch (mobileNetworkType) {  
					// On GPRS, EDGE and CDMA the proxy mode is chosen only when the extra info
					// reads 3gwap or cmwap, ignoring case; missing or other extra info gives -1.
					case TelephonyManager.NETWORK_TYPE_GPRS:          
					case TelephonyManager.NETWORK_TYPE_EDGE: 
					case TelephonyManager.NETWORK_TYPE_CDMA: 
						if(mobileExtraInfo==null||"".equals(mobileExtraInfo)){
						    systemConnection=-1;
						}else{
						  if ("3gwap".equalsIgnoreCase(mobileExtraInfo)||"cmwap".equalsIgnoreCase(mobileExtraInfo)) { 	
							 systemConnection=OPTION_NET_CMWAP_PROXY;
					      }else{
					    	  systemConnection=-1;
					      }
						}
						break;
					// These faster types and all types not listed fall through to direct HTTP.
					case TelephonyManager.NETWORK_TYPE_EVDO_A: 
					case TelephonyManager.NETWORK_TYPE_EVDO_0: 
					case TelephonyManager.NETWORK_TYPE_UMTS:   
					case TelephonyManager.NETWORK_TYPE_HSDPA: 
						systemConnection=OPTION_NET_HTTP;
						break;     
					default:
						systemConnection=OPTION_NET_HTTP;
						break;     
				}
					
				}
				
			}
		   return result;
	}
	
	
	public static void showToast(Context context, String msg,int time) {
		// When CommonUtils.isNull rejects the message, a loading placeholder is shown instead;
		// time is passed to Toast as its duration.
		if (CommonUtils.isNull(msg)) {
			msg = "数据加载中...";
		}
		Toast.makeText(context, msg, time).show();
	}
	
	
	public static void initAppSecretKey() throws Exception {
		// Derives the secret from APP_KEY; until this runs, APP_SECRET_KEY stays null.
		APP_SECRET_KEY= MyMD5.MD5(APP_KEY);
	}
	
	private static String getSimpleMD5(String value){
		// Empty or null input returns null instead of a digest.
		if (TextUtils.isEmpty(value)) {
			return null;
		}
		return MyMD5.MD5(value);
	}
	
	
	public static String getMD5(String... params){
		// Parameters are joined with no separator, so ("ab","c") and ("a","bc") hash the same, and
		// calling with no arguments hashes nothing and returns null.
		StringBuffer sb = new StringBuffer();
		for (String param : params) {
			sb.append(param);
		}
		return getSimpleMD5(sb.toString());
	}
	
	
	
	/**
	 * 检查网络状态，是否可用
	 */
	public static boolean checkNetwork(Context context) {
		// Reports only whether an active network exists and is available, and leaves
		// systemConnection unchanged.
		boolean flag = false;
		ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null)
			flag = cwjManager.getActiveNetworkInfo().isAvailable();
		return flag;
	}
}
