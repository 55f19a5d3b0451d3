/*
 * Drives the settings screen: account login and logout, Sina and QQ weibo binding, cache size and
 * clearing, feedback and update checks. setViewsProperty looks up the views, attaches the click
 * listeners and starts the cache-size scan. Async results come back through onRequestSuccess or
 * the background thread and are posted to mHandler as numeric codes, so the UI work runs on the
 * handler's thread. The static flags isFromWeibo and isFromYssLogin are set before leaving for an
 * external flow, and onResume reads them to refresh labels and expand the account panel on return.
 */
package com.valdelio.se.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdelio.se.R;
import com.valdelio.se.activity.base.AuthDialogListener;
import com.valdelio.se.activity.base.BaseImplActivity;
import com.valdelio.se.com.ApplicationDialogUtils;
import com.valdelio.se.com.CommonUtils;
import com.valdelio.se.com.WeiBoUtils;
import com.valdelio.se.request.APIRequest;
import com.valdelio.se.sina.weibo.Weibo;
import com.valdelio.se.util.FileUtils;
import com.valdelio.se.util.LogUtils;
import com.valdelio.se.util.SharedPreferencesManager;
import com.valdelio.se.util.ToastBasic;
import com.valdelio.se.util.Utility;

import java.io.File;

public class SettingActivity extends BaseImplActivity{
	
	private TextView cacheSize;
	private TextView bindSina;
	private TextView bindQQ;
	private TextView loginInfo;
	
	private Button back;	
	private final static String FROM = "xweibo";
	private boolean isFromYssLogin;
	
	private RelativeLayout sinaBtn;
	private RelativeLayout qqBtn;
	
	private RelativeLayout feedbackLayout;
	private RelativeLayout softUpdate;
	private RelativeLayout yssLayout;
	private RelativeLayout accountLayout;
	private Button goBtn;//yss账号注册或者注销
	private RelativeLayout callUsLayout;
	private RelativeLayout callUsLayoutDetail;
	private ImageView accountRightArrow,accountDownArrow,callUsArrowRight,callUsArrowDown;
	
	
	private RelativeLayout clearCacheLayout;
	private RelativeLayout topBarView;
	
	public static final int SINAWEIBO = 0;
	public static final int QQWEIBO = 1;
	
    private String oauthCallback = "qq_oauth";
    private final static String URL_ACTIVITY_CALLBACK = "weiboandroidsdk://TimeLineActivity";//回调地址
    
    private RelativeLayout accountDetailLayout;
    
    /**
     * Static, so the value is shared by every instance of this activity and survives between them.
     */
    private static boolean isFromWeibo = false;
    
    private String updateUrl;
    
    /**
     * The '#' is replaced with the size in megabytes, formatted to two decimals.
     */
    private static String currentCacheNum = "当前已缓存大小#M";
    
    /**
     * Size in megabytes. It is written by getCacheSize's worker thread and reset by message 1,
     * then read on the handler's thread and by the clear-cache listener.
     */
    private static double fileSize = 0;
    
    /**
     * Message codes: 1 means clearing finished, so it zeroes the size and posts 6. Codes 2 and 3
     * show toasts, 4 opens the update dialog and 6 redraws the cache label. Other codes are
     * ignored.
     */
    private Handler mHandler = new Handler(){
    	
		@Override
		public void handleMessage(Message msg) {
			String currentCacheNumStr = null;
			switch (msg.what) { 
			case 1:  
				ToastBasic.showToast("清理完毕!");
				fileSize = 0;
				this.sendEmptyMessage(6);
				break; 
			case 2:
				ToastBasic.showToast("正在跳转腾讯微博授权界面...");
				break;
			case 3:
				ToastBasic.showToast("正在跳转新浪微博授权界面...");
				break;
			case 4:
				Bundle data = msg.getData();
				String ver = data.getString("VersionName");
				dialog(ver);
				break;
			case 6:
				// For example, a fileSize of 3.456 becomes "3.46" and is substituted for '#'. The
				// default locale decides the decimal separator.
				currentCacheNumStr = String.format("%.2f", fileSize);
				cacheSize.setText(currentCacheNum.replace("#", currentCacheNumStr));
				break;
			default: 
				break; 
			} 
		}
    };
	
	private View.OnClickListener goClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Acts only while logged in. When logged out, login is reached through yssLayout
			// instead.
			if (Utility.isLogin){
				logoutYssAccount();
				loginInfo.setText("尚未登录");
				goBtn.setBackgroundResource(R.drawable.go_normal);
				goBtn.setText("");
			}
		}
	};
	
	private View.OnClickListener yssAccountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!Utility.isLogin){
				// onResume consumes this flag to expand the account panel once the user returns
				// logged in.
				isFromYssLogin = true;
				moveNextActivity(LoginActivity.class,null,Utility.DEFAULT_MOVETYEP);
			}
		}
	};
	
	private View.OnClickListener setAccountClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Toggles the panel and swaps the arrows. A visibility of INVISIBLE matches neither
			// branch, so nothing changes.
			if(accountDetailLayout.getVisibility() == View.GONE){
				accountDetailLayout.setVisibility(View.VISIBLE);
				accountRightArrow.setVisibility(View.GONE);
				accountDownArrow.setVisibility(View.VISIBLE);
			}else if(accountDetailLayout.getVisibility() == View.VISIBLE){
				accountDetailLayout.setVisibility(View.GONE);
				accountRightArrow.setVisibility(View.VISIBLE);
				accountDownArrow.setVisibility(View.GONE);
			}
		}
	};
	
	private View.OnClickListener callUsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(callUsLayoutDetail.getVisibility() == View.GONE){
				callUsLayoutDetail.setVisibility(View.VISIBLE);
				callUsArrowRight.setVisibility(View.GONE);
				callUsArrowDown.setVisibility(View.VISIBLE);
			}else if(callUsLayoutDetail.getVisibility() == View.VISIBLE){
				callUsLayoutDetail.setVisibility(View.GONE);
				callUsArrowRight.setVisibility(View.VISIBLE);
				callUsArrowDown.setVisibility(View.GONE);
			}
		}
	};
	
	private View.OnClickListener clearCacheClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The confirmation appears only when the last measured size is nonzero.
			if(0 !=fileSize)
				showTips(SettingActivity.this,2);
		}
	};
	
	private View.OnClickListener feedBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			moveNextActivity(FeedbackActivity.class,null,Utility.DEFAULT_MOVETYEP);
		}
	};
	
	//绑定微博
	public long lastTime=0;
	private View.OnClickListener weiboClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sina_layout:
				long sinaClickTime=System.currentTimeMillis();
				// Taps within 300 ms of the previous tap, in either direction, are ignored. The
				// negative bound covers a clock that moved back. For example, with lastTime 1000 a
				// tap at 1200 gives a difference of 200 and is ignored. lastTime still becomes
				// 1200, so rapid repeated taps stay ignored.
				if(sinaClickTime-lastTime>300||sinaClickTime-lastTime<-300){
				// The tag is always set as a Boolean, by setViewsProperty and initWeiboState, so
				// the unboxing cast holds.
				boolean isSinaBound=(Boolean)v.getTag(R.string.weibo_bind);
				if(isSinaBound){
					//解绑定,给出一个提示
					Utility.dialog.initDialog(SettingActivity.this,"提示", getResources().getString(R.string.unbindsina),
							"注销绑定", "取消", "unbindsina");
				}else{
					//开始绑定
				WeiBoUtils.doSinaLogin(SettingActivity.this);
				// Set so onResume re-reads the token state when the authorization screen returns.
				isFromWeibo=true;
				}
				}
				lastTime=sinaClickTime;
				break;
			case R.id.qq_layout:
				long qqClickTime=System.currentTimeMillis();
				if(qqClickTime-lastTime>300||qqClickTime-lastTime<-300){
				boolean isQQBound=(Boolean)v.getTag(R.string.weibo_bind);
				if(isQQBound){
					//解绑定,给出一个提示
					Utility.dialog.initDialog(SettingActivity.this,"提示", getResources().getString(R.string.unbindqq), "注销绑定", "取消", "unbindqq");	
				}else{
				//开始绑定
					isFromWeibo=true;
					WeiBoUtils.doQQLogin(SettingActivity.this);
				}
				}
				lastTime=qqClickTime;
				break;
			default:
				break;
			}
		}
	};
	
	//软件更新
	private View.OnClickListener softUpdateClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ToastBasic.showToast("版本检测中...");
			// The answer arrives in onRequestSuccess as REQUEST_SOFT_UPDATE.
			APIRequest.requestSoftUpdateInfo(getApplicationContext(),SettingActivity.this);
		}
	};
	
	@Override
	public void setViewsProperty() {
		super.setViewsProperty();

		cacheSize = (TextView) findViewById(R.id.cache_size);
		
		bindSina = (TextView) findViewById(R.id.bind_weibo);
		bindQQ = (TextView)findViewById(R.id.regist_account);
		
		accountLayout = (RelativeLayout)findViewById(R.id.set_account);
		accountLayout.setOnClickListener(setAccountClickListener);
		yssLayout = (RelativeLayout)findViewById(R.id.setlayout);
		yssLayout.setOnClickListener(yssAccountClickListener);
		
		goBtn = (Button)findViewById(R.id.go);
		goBtn.setOnClickListener(goClickListener);
		
		loginInfo = (TextView)findViewById(R.id.username);
		loginInfo.setText("尚未登录");
		
		
		accountRightArrow = (ImageView)findViewById(R.id.arrow_right);
		accountDownArrow = (ImageView)findViewById(R.id.arrow_down);
		
		accountDetailLayout = (RelativeLayout)findViewById(R.id.account_detail);
		
		callUsLayout = (RelativeLayout)findViewById(R.id.call_us);
		callUsLayout.setOnClickListener(callUsClickListener);
		
		callUsLayoutDetail = (RelativeLayout)findViewById(R.id.call_us_detail);
		callUsArrowRight = (ImageView)findViewById(R.id.call_us_arrow_right);
		callUsArrowDown = (ImageView)findViewById(R.id.call_us_arrow_down);
		clearCacheLayout = (RelativeLayout)findViewById(R.id.clear_cache);
		clearCacheLayout.setOnClickListener(clearCacheClickListener);
		feedbackLayout = (RelativeLayout)findViewById(R.id.feedback);
		feedbackLayout.setOnClickListener(feedBackClickListener);
		
		sinaBtn = (RelativeLayout)findViewById(R.id.sina_layout);
		sinaBtn.setOnClickListener(weiboClickListener);
		// Placeholder tags; initWeiboState below replaces them from the stored tokens.
		sinaBtn.setTag(R.string.weibo_bind, false);
		qqBtn = (RelativeLayout)findViewById(R.id.qq_layout);
		qqBtn.setOnClickListener(weiboClickListener);
		qqBtn.setTag(R.string.weibo_bind, false);
		softUpdate = (RelativeLayout)findViewById(R.id.soft_update);
		softUpdate.setOnClickListener(softUpdateClickListener);
		
		initWeiboState();
		// Runs last, after cacheSize is bound, because the worker's message 6 writes into that
		// view.
		getCacheSize();
		
	}
	
	@Override
	public String setLayoutName() {
		pageId = Utility.SETTING_PAGE;
		return "set_layout";
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Reflects login state changed elsewhere, for example after returning from LoginActivity.
		if(Utility.isLogin){
			loginInfo.setText(Utility.userName);
			goBtn.setText("注销");
			goBtn.setBackgroundResource(R.drawable.set_btn_select);
			if(isFromYssLogin){
				isFromYssLogin = false;
				accountDetailLayout.setVisibility(View.VISIBLE);
			}
		}
		if(isFromWeibo){
			LogUtils.e("onResume", "fromWeibo");
			isFromWeibo = false;
			accountDetailLayout.setVisibility(View.VISIBLE);
			initWeiboState();
		}
	}
	/**
	 * Stored-token presence decides each row's label and its weibo_bind tag. weiboClickListener
	 * reads that tag to choose between unbinding and binding.
	 */
	private void initWeiboState() {
		if(!SharedPreferencesManager.isHaveToken(this,SINAWEIBO)){
			bindSina.setText(R.string.bind_weibo_account);
			sinaBtn.setTag(R.string.weibo_bind, false);
		}else{
			bindSina.setText(R.string.unbind_weibo );
			sinaBtn.setTag(R.string.weibo_bind, true);
		}
		if(!SharedPreferencesManager.isHaveToken(this,QQWEIBO)){
			bindQQ.setText(R.string.bind_tengxun_weibo);
			qqBtn.setTag(R.string.weibo_bind, false);
		}else{
			bindQQ.setText(R.string.unbind_weibo);
			qqBtn.setTag(R.string.weibo_bind, true);
		}
	}
	@Override
	public void onRequestSuccess(int requestId, Object obj) {
		switch (requestId) {
		case APIRequest.REQUEST_CLEAR_CACHE:
			mHandler.sendEmptyMessage(1);
			break;
		case APIRequest.REQUEST_SOFT_UPDATE:
			// The stored data is split on commas: field 0 is the version and field 1 the download
			// URL. A result with fewer than two fields makes the next line throw.
			String updateResult = Utility.getSoftUpdateData(this);
			String updateStr[] = CommonUtils.split(updateResult,",");
			// Versions are compared part by part as numbers; a non-numeric part throws.
			updateUrl = updateStr[1];
			// A negative comparison means the remote version is newer, which triggers message 4 to
			// open the dialog. Otherwise the user is told the app is current.
			if(Utility.compareVersion(Utility.VERSIONNAME, updateStr[0]) < 0){
				if(updateUrl != null){
					// The dialog is built through mHandler, so it is created on the handler's
					// thread rather than the request callback's.
					Message m=new Message();
					m.what=4;
					Bundle data = new Bundle();
					data.putString("VersionName", updateStr[0]);
					m.setData(data);
					mHandler.sendMessage(m);
				}
			}else{
				ToastBasic.showToast("当前已是最新版本!");
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Shows the Sina toast through code 3, configures the shared Weibo instance, then opens
	 * authorization with an AuthDialogListener bound to this activity.
	 */
	private void doSinaLogin() {
		mHandler.sendEmptyMessage(3);
		Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig("YOUR_WEIBO_APP_KEY","YOUR_WEIBO_APP_SECRET");
		weibo.setRedirectUrl("http://www.sina.com");
		weibo.authorize(this, new AuthDialogListener(getApplicationContext(),this));
	}
	

	//软件更新
	protected void dialog(String versionName){
		// The positive button starts the download-progress dialog for updateUrl. The negative
		// button only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("新版隐身色客户端 "
				+versionName+" 已上线，确定要升级到该版本吗?");
		builder.setTitle("升级提示");
		builder.setPositiveButton("确 定", positiveButtonListener);
		builder.setNegativeButton("取 消", negativeButtonListener);
		builder.create().show();
	}
	
	
	protected DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// updateUrl holds field 1 from the latest REQUEST_SOFT_UPDATE result.
			ApplicationDialogUtils dialogUtils = new ApplicationDialogUtils();
			dialogUtils.showDownLoadProgressDialog(SettingActivity.this,updateUrl);
		}
	};
	protected DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
	
	
	/**
	 * Clears the static login state in Utility. The listeners and onResume branch on
	 * Utility.isLogin.
	 */
	private void logoutYssAccount() {
		Utility.USER_ID = null;
		Utility.userName = null;
		Utility.isLogin = false;
	}
	
	/**
	 * Without a mounted SD card it shows 0.00 at once. Otherwise a worker thread measures temp_pic
	 * on external storage and reports back through message 6.
	 */
	private void getCacheSize(){
		if(!FileUtils.isSDCardMounted()){
			cacheSize.setText(currentCacheNum.replace("#","0.00"));
			fileSize = 0;
		}else{	
			cacheSize.setText(getResources().getString(R.string.get_cache_size));
			new Thread(new Runnable(){
				@Override
				public void run(){
					double count = 0;
					String path = Environment.getExternalStorageDirectory().toString()
							 +"/.com.valdelio.se/temp_pic/";
					File file = new File(path);
					try {
						// On an exception, count stays 0, so the label shows 0.00.
						count = FileUtils.getFileSize(file);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Divides by 1,048,576. For example, a count of 5,242,880 gives 5.0, displayed
					// as "5.00".
					fileSize = count / (1024*1024);
					mHandler.sendEmptyMessage(6);
				}
			}).start();
		}
	}

	/**
	 * 解除绑定
	 * @param weiboid
	 */
	public void unBindWeibo(int weiboid){
		
		// Blanks the chosen service's stored token and user name, clears its cached name, sets its
		// isOpen flag and refreshes both rows. Any other id does nothing.
		switch (weiboid) {
		case SINAWEIBO:
			SharedPreferencesManager.writeWeiboShare(this, SINAWEIBO, "", "");
			SharedPreferencesManager.writeWeiboUserName(this, SINAWEIBO, "");
			WeiboShareLoginActivity.sina_name="";
			WeiBoUtils.isOpenSinaWeiBo = true;
			initWeiboState();
			
			break;
		case QQWEIBO:
			SharedPreferencesManager.writeWeiboShare(this, QQWEIBO, "", "");
			SharedPreferencesManager.writeWeiboUserName(this, QQWEIBO, "");
			WeiboShareLoginActivity.tencent_name="";
			WeiBoUtils.isOpenQQWeiBo = true;
			initWeiboState();
			
			
			break;
		default:
			break;
		}
	}

}
