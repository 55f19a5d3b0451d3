/*
 * Lets the user write a post of up to 140 characters, with an optional picture named in the
 * launching intent, and send it to the Sina and Tencent services in one step. initView reads
 * picpath to build the preview, so getInitBundle must fill it first. onResume shows each service
 * as either a bind button or an on/off switch, depending on whether a token is stored, and fetches
 * the account name for the label. shareWeibo starts one background post for each service that has
 * a token and is switched on, and marks it pending in shareSina or shareTencent. Each result
 * reaches weiboCloseDialog, which shows a toast and clears that service's flag; once both flags
 * are false, the handler closes the progress dialog and finishes the activity.
 */
package com.valdelio.se.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelio.se.R;
import com.valdelio.se.activity.base.BaseImplActivity;
import com.valdelio.se.com.WeiBoUtils;
import com.valdelio.se.sina.weibo.AsyncWeiboRunner;
import com.valdelio.se.sina.weibo.Weibo;
import com.valdelio.se.sina.weibo.WeiboException;
import com.valdelio.se.sina.weibo.WeiboParameters;
import com.valdelio.se.tencent.weibo.TAPI;
import com.valdelio.se.tencent.weibo.UserAPI;
import com.valdelio.se.ui.widget.SlipButton;
import com.valdelio.se.util.FileUtils;
import com.valdelio.se.util.LogUtils;
import com.valdelio.se.util.SharedPreferencesManager;
import com.valdelio.se.util.ToastBasic;
import com.valdelio.se.util.Utility;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboShareActivity extends BaseImplActivity implements
		AsyncWeiboRunner.RequestListener {

	/**
	 * Message code that closes progress dialog 2 and finishes the activity; weiboCloseDialog sends
	 * it once no post is pending.
	 */
	private static final int CLOSEDIALOG = 100;
	
	/**
	 * Passed as the client address to both Tencent post calls; nothing in this class changes it.
	 */
	private static String phoneIP = "127.0.0.1";

	/**
	 * Service ids, used for SharedPreferencesManager token and name lookups and as the type
	 * argument of weiboCloseDialog.
	 */
	public static final int SINAWEIBO = 0;
	public static final int QQWEIBO = 1;
	/**
	 * Path of the picture to share, filled from the intent extras; an empty value means a
	 * text-only post.
	 */
	public String picpath = "";
	/**
	 * When true, the Sina post is sent as text only, even if picpath is set.
	 */
	private boolean issinavideo = false;
	private ImageView shareweibo_image;
	private LinearLayout  layout_shareweibo_image;
	public EditText shareweibo_edit;
	private TextView sizeLimit;
	private static final int TOTAL_FONT_SIZE = 140;
	private TextView sinaname;
	private TextView qqname;
	private SlipButton sinaSlipBtn;
	private Button sinaBlind;
	private ImageView sinaLogo;
	private SlipButton qqSlipBtn;
	private Button qqBlind;
	private ImageView qqLogo;
	/**
	 * Pending-post flags. shareWeibo sets them before starting the posts, and weiboCloseDialog
	 * clears each as its result arrives, possibly on a pool thread, hence volatile.
	 */
	public volatile Boolean shareSina = false;
	public volatile Boolean shareTencent = false;
	private String showInfo;
	private Bitmap sharepic;
	@Override
	public String setLayoutName() {
		pageId=8;
		return "weiboshare_layout";
	}

	@Override
	public void setViewsProperty() {
		super.setViewsProperty();
		LogUtils.e("setViewsProperty", "WeiboShareActivity");
		initView();
	}

	/**
	 * Pool of five threads that runs the Tencent name lookup and both posts; onDestroy shuts it
	 * down, which stops new submissions but lets queued tasks finish.
	 */
	private ExecutorService executorService;

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The share button is shown but not clickable until message 2 arrives one second later, so
		// a tap right after opening does nothing.
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setClickable(false);
		shareBtn.setOnClickListener(this);
		mHandler.sendEmptyMessageDelayed(2, 1000);

		executorService = Executors.newFixedThreadPool(5);

		layout_shareweibo_image= (LinearLayout) findViewById(R.id.layout_shareweibo_image);
		shareweibo_image = (ImageView) findViewById(R.id.shareweibo_image);
		shareweibo_edit = (EditText) findViewById(R.id.shareweibo_edit);
		shareweibo_edit.addTextChangedListener(weiboWatcher);
		// The counter starts from the trimmed existing text, so an empty field shows 140 once the
		// '#' in the left_size string is replaced.
		int leftSize = TOTAL_FONT_SIZE - shareweibo_edit.getText().toString().trim()
				.length();
		sizeLimit = (TextView) findViewById(R.id.size_limit);
		showInfo = getResources().getString(R.string.left_size);
		sizeLimit.setText(showInfo.replace("#", String.valueOf(leftSize)));
		sinaBlind = (Button) findViewById(R.id.sinablind);
		sinaBlind.setOnClickListener(this);
		
		qqBlind = (Button) findViewById(R.id.qqblind);
		qqBlind.setOnClickListener(this);

		
		sinaname = (TextView) findViewById(R.id.sinaname);
		qqname = (TextView) findViewById(R.id.qqname);
		
		
		sinaSlipBtn = (SlipButton) findViewById(R.id.split_sina);
		// Both switches start from, and write back to, static flags in WeiBoUtils, so the choice
		// carries over to later openings of this screen within the same process.
		sinaSlipBtn.setCheck(WeiBoUtils.isOpenSinaWeiBo);
		sinaSlipBtn.SetOnChangedListener(new SlipButton.OnChangedListener(){
			@Override
			public void OnChanged(boolean CheckState) {
				
				WeiBoUtils.isOpenSinaWeiBo = CheckState;
			}});
		
		
		qqSlipBtn = (SlipButton) findViewById(R.id.split_qq);
		qqSlipBtn.setCheck(WeiBoUtils.isOpenQQWeiBo);
		qqSlipBtn.SetOnChangedListener(new SlipButton.OnChangedListener(){
			@Override
			public void OnChanged(boolean CheckState) {
				
				WeiBoUtils.isOpenQQWeiBo = CheckState;
			}});
		
		qqLogo = (ImageView) findViewById(R.id.qqlogo);
		sinaLogo = (ImageView) findViewById(R.id.sinalogo);
		
		// When no bitmap comes back for picpath, both the image and its container are hidden,
		// leaving only the text field.
		sharepic = FileUtils.getBitmapFileFromPath(picpath, 80);
		if(sharepic==null){
			shareweibo_image.setVisibility(View.GONE);
			layout_shareweibo_image.setVisibility(View.GONE);
		}else{
			layout_shareweibo_image.setVisibility(View.VISIBLE);
			shareweibo_image.setVisibility(View.VISIBLE);
			shareweibo_image.setImageBitmap(sharepic);
		}
	}
	
	@Override
	public void getInitBundle(){
		// If reading the extras throws, picpath is reset to empty, which shareWeibo treats as a
		// text-only post; with no bundle the field defaults stay.
		try {
			Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				picpath = bundle.getString("picpath");
				issinavideo = bundle.getBoolean("issinavideo");
			}
		} catch (Exception e) {
			e.printStackTrace();
			picpath = "";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		executorService.shutdown();
	}

	/**
	 * 控制界面，判断那个按钮是否为灰色
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so that coming back from a login screen shows the switch and
		// account name for a newly bound service.
		changeBlindState();
	}
	
	/**
	 * For each service: without a stored token, the bind button and the unbound logo are shown and
	 * the switch is hidden; with a token, the switch and the bound logo are shown and the account
	 * name is loaded.
	 */
	private void changeBlindState(){
		if (!SharedPreferencesManager.isHaveToken(this, SINAWEIBO)) {
			sinaBlind.setVisibility(View.VISIBLE);
			sinaSlipBtn.setVisibility(View.GONE);
			sinaLogo.setBackgroundResource(R.drawable.weibo_sina_unblinded);
		} else {
			sinaBlind.setVisibility(View.GONE);
			sinaSlipBtn.setVisibility(View.VISIBLE);
			sinaLogo.setBackgroundResource(R.drawable.weibo_sina_blinded);
			getSinaWeiboName();
		}

		if (!SharedPreferencesManager.isHaveToken(this, QQWEIBO)) {
			qqBlind.setVisibility(View.VISIBLE);
			qqSlipBtn.setVisibility(View.GONE);
			qqLogo.setBackgroundResource(R.drawable.weibo_tx_unblinded);
		} else {
			qqBlind.setVisibility(View.GONE);
			qqSlipBtn.setVisibility(View.VISIBLE);
			qqLogo.setBackgroundResource(R.drawable.weibo_tx_blinded);
			getQQWeiboName();
		}
	}
	
	private void getSinaWeiboName(){
		// A non-empty cached name is shown directly. Otherwise getUser starts an asynchronous
		// lookup whose result goes to getSinaWeiboNameListener; an exception while starting it
		// leaves the label unchanged.
		if(WeiboShareLoginActivity.sina_name != null && WeiboShareLoginActivity.sina_name.length() > 0){
			sinaname.setText(WeiboShareLoginActivity.sina_name);
		}else{
			Weibo weibo = Weibo.getInstance();
			try {
				getUser(weibo, Weibo.getAppKey(), "", "", "");
			} catch (Exception e) {
			}
		}
	}
	private void getQQWeiboName(){
		// tencent_name is read without a null check, so it must already be non-null when this
		// runs.
		if(WeiboShareLoginActivity.tencent_name.length() > 0){
			qqname.setText(WeiboShareLoginActivity.tencent_name);
		}else{
			executorService.submit(new Runnable() {
				public void run() {
					UserAPI userAPI = new UserAPI("2.a");
					try{
						// This request runs on a pool thread. On success, data.name is cached in the
						// static field and in preferences, and the label is set on the UI thread.
						String response = userAPI.info(WeiboShareLoginActivity.oAuth, "json");
						WeiboShareLoginActivity.tencent_name = new JSONObject(response).getJSONObject("data").getString("name");
						SharedPreferencesManager.writeWeiboUserName(WeiboShareActivity.this, QQWEIBO, WeiboShareLoginActivity.tencent_name);
						runOnUiThread(new Runnable() {
							public void run() {
								qqname.setText(WeiboShareLoginActivity.tencent_name);
							}
						});
					}catch(Exception e){
						e.printStackTrace();
					}
					// The connection is shut down on both paths, whether the lookup succeeded or
					// threw.
					userAPI.shutdownConnection();
				}
			});
		}
	}
	/**
	 * Builds a GET to users/show.json carrying source, status and the stored sina_uid; lon and lat
	 * are added only when non-empty, so the empty strings from getSinaWeiboName leave them out.
	 */
	private void getUser(Weibo weibo,String source, String status, String lon, String lat)
			throws MalformedURLException, IOException, WeiboException {

		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", status);
		bundle.add("uid", WeiboShareLoginActivity.sina_uid);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String url = Weibo.SERVER + "users/show.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(this, url, bundle, "GET", getSinaWeiboNameListener);
	}
	@Override
	public void onClick(View v) {
		// The share button posts; each bind button starts that service's login through WeiBoUtils.
		switch (v.getId()) {
		case R.id.share_btn:
			shareWeibo();
			break;
		
		case R.id.sinablind:
			WeiBoUtils.doSinaLogin(this);
			break;

		
		case R.id.qqblind:
			WeiBoUtils.doQQLogin(this);
			break;

		
		default:
			break;
		}
	}
	
	/**
	 * Separate from the activity's own listener methods, which receive post results, so a name
	 * lookup never touches the pending flags. If the reply can't be parsed, the empty string is
	 * cached and saved, so the next lookup goes to the network again.
	 */
	private AsyncWeiboRunner.RequestListener getSinaWeiboNameListener = new AsyncWeiboRunner.RequestListener() {

		@Override
		public void onIOException(IOException e) {
		}

		@Override
		public void onError(WeiboException e) {
			Log.d("sharestate","新浪微博获取用户名失败："+e.getStatusCode()+".."+e.getMessage());
		}

		@Override
		public void onComplete(final String response) {
			WeiboShareActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String sinanamestring = "";
					try {
						sinanamestring = new JSONObject(response).getString("name");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					WeiboShareLoginActivity.sina_name = sinanamestring;
					sinaname.setText(WeiboShareLoginActivity.sina_name);
					SharedPreferencesManager.writeWeiboUserName(WeiboShareActivity.this, SINAWEIBO, WeiboShareLoginActivity.sina_name);
					Log.d("sharestate","新浪微博成功获取用户名："+sinanamestring);
				}
			});
		}
	};

	/**
	 * 分享微博
	 */
	public void shareWeibo() {
		LogUtils.e("shareWeibo", "true");
		// Nothing is sent without a network or with an empty trimmed text; a toast explains which.
		if(!Utility.checkNetwork(this)){
			ToastBasic.showToast(R.string.no_active_net);
			return;
		}
		final String text = shareweibo_edit.getText().toString().trim();
		final String picPath = picpath;
		if (text == null || text.length() == 0) {
			ToastBasic.showToast(R.string.no_content_for_share);
			return;
		}
		boolean isHaveSinaToken;
		// Sina counts as bound only if preferences hold a token and the in-memory Weibo instance
		// also has one; Tencent only if the static oAuth holds a non-empty access token.
		if(SharedPreferencesManager.isHaveToken(this, SINAWEIBO) && Weibo.getInstance().getAccessToken() != null){
			isHaveSinaToken = true;
		}else{
			isHaveSinaToken = false;
		}
		boolean isHaveTencentToken;
		if( WeiboShareLoginActivity.oAuth != null && WeiboShareLoginActivity.oAuth.getAccessToken() != null && WeiboShareLoginActivity.oAuth.getAccessToken().length() > 0){
			isHaveTencentToken = true;
		}else{
			isHaveTencentToken = false;
		}
		// Both flags are set before either post starts, so the first result cannot close the dialog
		// while the other service is still posting.
		shareSina = isHaveSinaToken && WeiBoUtils.isOpenSinaWeiBo;
		shareTencent = isHaveTencentToken && WeiBoUtils.isOpenQQWeiBo;
		if (isHaveSinaToken && WeiBoUtils.isOpenSinaWeiBo) {
			Log.d("token0", "" + (Weibo.getInstance().getAccessToken() != null));

			executorService.submit(new Thread(new Runnable() {
				public void run() {
					try {
						share2weibo(text, picPath);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (WeiboException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}));
		}

		if (isHaveTencentToken && WeiBoUtils.isOpenQQWeiBo) {
			executorService.submit(new Thread(new Runnable() {
				public void run() {
					shareQQweibo(text, picPath);
				}
			}));
		}

		// With no token at all, a hint toast is shown. Otherwise isShowToast picks between that
		// toast and progress dialog 2: for example, Sina bound but switched off and Tencent
		// unbound gives the toast, while any service that is bound and switched on gives the
		// dialog.
		if (!isHaveSinaToken && !isHaveTencentToken) {
			ToastBasic.showToast(R.string.weibo_share_info);
		}else {
			if(isShowToast(isHaveSinaToken, isHaveTencentToken)){
				ToastBasic.showToast(R.string.weibo_share_info);
			}else{
				//正在分享微博
				showDialog(2);
			}
		}
	}

	/**
	 * 分享到腾讯微博
	 * @param content
	 * @param picPath
	 */
	private void shareQQweibo(String content, String picPath) {
		// Text only uses TAPI.add, and a picture uses addPic with the file at picPath. Both report
		// to weiboCloseDialog with the raw response on success, or null on any exception, and then
		// close the connection.
		if (content != null)
			content = content.replace("@示例账号", "@sample_account");
		if (TextUtils.isEmpty(picPath)) {
			TAPI tAPI = new TAPI("2.a");
			try {
				LogUtils.d("phoneIP", "phoneIP:" + phoneIP);
				final String response = tAPI.add(WeiboShareLoginActivity.oAuth, "json", content, phoneIP);
				weiboCloseDialog(QQWEIBO, true, response);
			} catch (Exception e) {
				weiboCloseDialog(QQWEIBO, false, null);
				e.printStackTrace();
			}
			tAPI.shutdownConnection();
		} else {
			TAPI tAPI = new TAPI("2.a");
			try {
				LogUtils.d("phoneIP", "phoneIP:" + phoneIP);
				final String response = tAPI.addPic(WeiboShareLoginActivity.oAuth, "json", content, phoneIP, picPath);
				weiboCloseDialog(QQWEIBO, true, response);
			} catch (Exception e) {
				weiboCloseDialog(QQWEIBO, false, null);
				e.printStackTrace();
			}
			tAPI.shutdownConnection();
		}
	}

	/**
	 * 分享到新浪微博
	 * @param content
	 * @param picPath
	 * @throws WeiboException
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private void share2weibo(String content, String picPath)
			throws WeiboException, MalformedURLException, IOException {

		Weibo weibo = Weibo.getInstance();

		// Without a picture, or for a video share, update sends the text alone; otherwise upload
		// sends it with the picture. Both register this activity as the listener, so the result
		// arrives in onComplete, onIOException or onError.
		if (TextUtils.isEmpty(picPath) || issinavideo) {
			update(weibo, Weibo.getAppKey(), content, "", "");
		} else {
			upload(weibo, Weibo.getAppKey(), picPath, content, "", "");
		}

	}

	/**
	 * 分享带图片的微博
	 * @param weibo
	 * @param source
	 * @param file
	 * @param status
	 * @param lon
	 * @param lat
	 * @return
	 * @throws WeiboException
	 */
	private String upload(Weibo weibo, String source, String file,
			String status, String lon, String lat) throws WeiboException {
		// The file path goes in as the pic parameter alongside source and status; lon and lat are
		// added only when non-empty.
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("pic", file);
		bundle.add("status", status);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String url = Weibo.SERVER + "statuses/upload.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(this, url, bundle, "POST", this);
		// Returns at once with an empty string; the real outcome comes later through the listener
		// callbacks.
		return "";
	}

	/**
	 * 发布一条微博信息
	 * @param weibo
	 * @param source
	 * @param status
	 * @param lon
	 * @param lat
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws WeiboException
	 */
	private String update(Weibo weibo, String source, String status, String lon, String lat)
			throws MalformedURLException, IOException, WeiboException {

		WeiboParameters bundle = new WeiboParameters();
		bundle.add("source", source);
		bundle.add("status", status);
		if (!TextUtils.isEmpty(lon)) {
			bundle.add("lon", lon);
		}
		if (!TextUtils.isEmpty(lat)) {
			bundle.add("lat", lat);
		}
		String url = Weibo.SERVER + "statuses/update.json";
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
		weiboRunner.request(this, url, bundle, "POST", this);
		return "";
	}

	/**
	 * Created on the thread that constructs the activity, so a worker that sends CLOSEDIALOG has
	 * the dialog closed and the activity finished on that thread.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSEDIALOG:
				closeDialog(2);
				finish();
				break;
				case 2:
				shareBtn.setClickable(true);
					break;
			}
		}
	};

	/**
	 * Called once per finished post, from whatever thread delivered it. The toast is queued to the
	 * UI thread, but the service's flag is cleared at once on the calling thread. For example,
	 * with both posts running, Tencent finishing first leaves shareSina true and the dialog open;
	 * when Sina then finishes, both flags are false and CLOSEDIALOG is sent.
	 */
	public void weiboCloseDialog(final int type, final boolean isSuccess, final Object responseOrError) {
		switch (type) {
		case SINAWEIBO: // 新浪微博
			runOnUiThread(new Runnable() {

				public void run() {
					// 新浪微博已经成功调用接口
					if (isSuccess) {
						ToastBasic.showToast("新浪微博分享成功");
					} else {
						if(responseOrError == null){
							ToastBasic.showToast("新浪微博分享失败");
						}else{
							// Only onError passes a WeiboException, and its status code picks the
							// message. 21327 and 21332 also clear the stored Sina token and rerun
							// changeBlindState, so the bind button returns.
							WeiboException sinaE = (WeiboException) responseOrError;
							Log.d("sinaerror",""+sinaE.getStatusCode()+sinaE.getMessage());

							switch (sinaE.getStatusCode()) {
							case 20017:
							case 20019:
								ToastBasic.showToast("新浪微博分享失败,您已经分享过一次");
								break;
							case 20021:
								ToastBasic.showToast("新浪微博分享失败,内容包含敏感词汇");
								break;
							case 21327:
								ToastBasic.showToast("新浪微博分享失败,授权过期,请重新授权");
								SharedPreferencesManager.writeWeiboShare(WeiboShareActivity.this, SINAWEIBO, "", "");
								changeBlindState();
								break;
							case 21332:
								ToastBasic.showToast("新浪微博分享失败,授权失效,请重新授权");
								SharedPreferencesManager.writeWeiboShare(WeiboShareActivity.this, SINAWEIBO, "", "");
								changeBlindState();
								break;
							case 10023:
							case 10024:
								ToastBasic.showToast("新浪微博分享失败,频次超过上限,请稍后分享");
								break;
							default:
								ToastBasic.showToast("新浪微博分享失败");
								break;
							}
						}
					}
				}
			});
			shareSina = false;
			break;

		case QQWEIBO: {
			// 腾讯微博
			runOnUiThread(new Runnable() {

				public void run() {
					// 腾讯微博已经成功调用接口
					if (isSuccess) {
						// A Tencent call that returned still needs its JSON body checked. ret "0"
						// gives the success toast; ret "4" with errcode 67 or 13 gives the
						// already-shared toast; errcode 36, 37, 38 or 40 clears the stored token
						// and shows the bind button again; a body that fails to parse is treated
						// as ret "-1".
						String response = String.valueOf(responseOrError);
						String ret;
						String msg;
						String errcode;
						try {
							JSONObject jObj = new JSONObject(response);

							ret = jObj.getString("ret");
							msg = jObj.getString("msg");
							errcode = jObj.getString("errcode");

						} catch (JSONException e1) {
							e1.printStackTrace();
							ret = "-1";
							msg = "";
							errcode = "";
							ToastBasic.showToast("腾讯微博分享失败111");
						}
						if ("0".equalsIgnoreCase(ret)) {
							ToastBasic.showToast("腾讯微博分享成功");
						} else if (("67".equalsIgnoreCase(errcode) || "13".equalsIgnoreCase(errcode)) && "4".equalsIgnoreCase(ret)) {
							ToastBasic.showToast("腾讯微博分享失败,您已经分享过一次");
						} else if ("36".equalsIgnoreCase(errcode) || "37".equalsIgnoreCase(errcode) || "38".equalsIgnoreCase(errcode) || "40".equalsIgnoreCase(errcode)) {
							SharedPreferencesManager.writeWeiboShare(WeiboShareActivity.this, QQWEIBO, "", "");
							ToastBasic.showToast("腾讯微博分享失败,授权失效,请重新授权");
							changeBlindState();
						} else {
							Log.d("qqerror",""+ret+"msg:"+msg);
							ToastBasic.showToast("腾讯微博分享失败");
						}
					} else {
						ToastBasic.showToast("腾讯微博分享失败");
					}
				}
			});
			shareTencent = false;
		}
			break;
		default:
			break;
		}
		Log.d("weiboshare", ""+type+"shareSina:"+shareSina+"shareTencent"+shareTencent);
		if (!shareSina && !shareTencent) {
			mHandler.sendEmptyMessage(CLOSEDIALOG);
		}
	}

	/**
	 * 判断分享消息的对话框是否显示
	 * @param sina
	 * @param qq
	 * @return
	 */
	private boolean isShowToast(boolean sina, boolean qq) {
		// Returns true only when no service is both bound and switched on and at least one is
		// bound but switched off. Example: sina true with its switch off and qq false sets
		// boundButSwitchedOff, reaches the inner else and returns true; sina true with its switch
		// on returns false straight away.
		boolean result = false;
		boolean boundButSwitchedOff = false;
		if (sina && WeiBoUtils.isOpenSinaWeiBo){
		}else{
			if(sina && !WeiBoUtils.isOpenSinaWeiBo){
				boundButSwitchedOff = true;
			} 
			if(qq && WeiBoUtils.isOpenQQWeiBo){
				
			}else{
				if(qq && !WeiBoUtils.isOpenQQWeiBo){
					boundButSwitchedOff = true;
				}
				result = boundButSwitchedOff;
			}
		}
		return result;
	}

	private TextWatcher weiboWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Counts the untrimmed length, unlike initView. Above 140 the counter keeps its last
			// value, so this method never shows a negative count; 130 characters shows 10.
			int len = 0;
			if (s != null) {
				len = s.toString().length();
				if (len > TOTAL_FONT_SIZE){
					return;
				}
			}
			sizeLimit.setText(showInfo.replace("#",
					String.valueOf(TOTAL_FONT_SIZE - len)));
		}

	};

	/**
	 * These listener methods receive the Sina post results from update and upload. An IO failure
	 * is reported with a null error and gets the generic failure toast; onError passes the
	 * exception so its status code can pick the message.
	 */
	@Override
	public void onComplete(String response) {
		Log.d("sharestate", "新浪微博分享成功");
		weiboCloseDialog(SINAWEIBO, true, null);
	}

	@Override
	public void onIOException(IOException e) {
		weiboCloseDialog(SINAWEIBO, false, null);
	}

	@Override
	public void onError(WeiboException e) {
		weiboCloseDialog(SINAWEIBO, false, e);
	}
}
