/*
 * Shows a swipeable feed of pictures with captions. Pages of five entries are requested through
 * APIRequest and appended both to dataSource and to the pager adapter's URL list; each pager item
 * loads its image through ImageDownThread, trying the cache before a network download. Selecting a
 * page updates curPoi, the current URL, id and caption through mHandler, and requests another page
 * once the position nears the end of its block of five. Touch events pass through a
 * GestureDetector first, where vertical flings expand or collapse the caption, and a rotating menu
 * starts comment, vote, favourite and settings actions on the current id. On a first untraced
 * start, background threads fetch a user key and send statistics over HTTP, recording completion
 * in shared preferences.
 */
package com.valdelio.se.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.valdelio.se.R;
import com.valdelio.se.activity.base.BaseImplActivity;
import com.valdelio.se.com.ApplicationException;
import com.valdelio.se.com.CacheManager;
import com.valdelio.se.com.ImageDownThread;
import com.valdelio.se.entity.WeiBoEntity;
import com.valdelio.se.event.factory.EventInterfaceFactory;
import com.valdelio.se.request.APIRequest;
import com.valdelio.se.request.ActivityRequestContext;
import com.valdelio.se.ui.widget.MyScaleImageView1;
import com.valdelio.se.util.FileUtils;
import com.valdelio.se.util.LogUtils;
import com.valdelio.se.util.SharedPreferencesManager;
import com.valdelio.se.util.SystemInfo;
import com.valdelio.se.util.ToastBasic;
import com.valdelio.se.util.Util;
import com.valdelio.se.util.Utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The lint warning concerns non-static Handler subclasses; mHandler here and imgHandler in the
 * adapter are anonymous inner classes that hold a reference to the activity.
 */
@SuppressLint("HandlerLeak")
public class HomeActivity extends BaseImplActivity implements
		View.OnTouchListener {
	/**
	 * Static, so it outlives this instance; it is read from preferences or from the key server's
	 * response, and both statistics URLs are built from it.
	 */
	public static String userkey;
	private boolean isFirstPhoto = true;
	/**
	 * Stays true until the first list response arrives, so only the very first page request shows
	 * loading dialog 0 and only that response closes it.
	 */
	private boolean isFirstAccess = true;
	private RelativeLayout contentRelative;
	/**
	 * Message codes for mHandler, and also the fling directions chosen in MyGestureDetector; codes
	 * 7 to 10 are used as bare numbers for the vote toasts. RESET_PHOTO means different things in
	 * the two handlers: mHandler toggles the bars, while imgHandler resets the previous page's
	 * image.
	 */
	private static final int MOVE_LEFT = 1;
	private static final int MOVE_RIGHT = 2;
	private static final int MOVE_UP = 3;
	private static final int MOVE_DOWN = 4;
	private static final int SHOW_IMAGE = 5;
	private static final int LOAD_BITMAP_ERROR = 6;
	private static final int PHOTO_POI = 11;
	private static final int RESET_PHOTO = 12;

	/**
	 * Number of the last requested page; initRequestData increments it before every request.
	 */
	private int PAGE_INDEX = 0;
	/**
	 * Page size sent with each list request, and the block size that PHOTO_POI uses to work out
	 * how many positions are left.
	 */
	private static int PER_PAGE_COUNT = 5;
	private static int imgCounts = 0;

	/**
	 * One map per entry, holding at least the keys "id", "text" and "bmiddle_pic" read below; it
	 * accumulates every page, so its index equals the pager position.
	 */
	private ArrayList<HashMap<String, String>> dataSource;
	private ArrayList<String> imgUrls;
	private ArrayList<String> imgNotes;

	private GestureDetector mGestureDetector;
	// curPoi 表示当前图片位置 主要是用于展示图片
	private int curPoi = 0;
	private boolean isLeftScroll;

	private Animation leftOut;
	private Animation rightIn;
	private Animation leftIn;
	private Animation rightOut;

	/**
	 * Caption of the current entry, set by initImgNotes and shown in the full caption view on an
	 * upward fling.
	 */
	private String imgAbstract;

	/**
	 * 其他页面 topBar bottom
	 */
	private LinearLayout mTopBarLayout;
	/**
	 * Toggled together with mTopBarLayout by RESET_PHOTO.
	 */
	private RelativeLayout bottomLayout;
	/**
	 * Fan-shaped menu panel; it is rotated in and out around its bottom-right corner rather than
	 * hidden.
	 */
	private RelativeLayout moreShowView;
	private RotateAnimation rotateAnim;
	private RotateAnimation moreRotateAnim;
	private ViewPager mySwitcherView;
	private AnimationDrawable upArrowDrawable;
	private ImageView upArrow;
	private ImageView downArrow;
	/**
	 * imgInfo shows the short caption; imgInfoCopy holds the full text, which is only visible
	 * after an upward fling.
	 */
	private TextView imgInfo;
	private TextView imgInfoCopy;
	private RelativeLayout bottomShowView;
	private ImageView moreShowBtn;
	private ImageView moreSettingBtn;
	private ImageView moreCommentBtn;
	private ImageView moreStoreBtn;
	private ImageView moreDingBtn;
	private ImageView moreCaiBtn;
	/**
	 * 0 means the fan menu is closed and 1 means open; each tap on the menu button flips it with
	 * (flag + 1) % 2, and clear() resets it to 0.
	 */
	private int moreViewFlag;

	/**
	 * click事件
	 */
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		// Only logs the class name of the event handler from getEventHandlerInterface; any
		// exception from that call is printed and swallowed.
		public void onClick(View v) {
			int actionId = 20;
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("id", actionId + "");
			param.put("activity", HomeActivity.this);
			try {
				LogUtils.d("ClassName", getEventHandlerInterface().getClass().getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Central UI dispatcher; it receives fling directions, page-selection updates, list results
	 * and vote results, and bar toggles forwarded from imgHandler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Only reacts at the first picture, with a toast; for any other position it does
			// nothing, and the pager itself moves the page.
			case MOVE_LEFT:
				// 判断poi是否越左限
				if (curPoi == 0) {
					ToastBasic.showToast(R.string.access_first_pic);
					return;
				}
				break;

			// Shows the full caption and swaps the arrows. Setting a static drawable on upArrow
			// replaces its frame animation, which MOVE_DOWN restores.
			case MOVE_UP:
				imgInfoCopy.setText(imgAbstract);
				int textHeight = imgInfoCopy.getHeight();
				upArrow.setVisibility(View.INVISIBLE);
				downArrow.setVisibility(View.VISIBLE);
				upArrow.setBackgroundResource(R.drawable.down);
				imgInfo.setVisibility(View.GONE);
				imgInfoCopy.setVisibility(View.VISIBLE);
				break;

			// initUpArrow is needed here because MOVE_UP replaced the arrow's animated background;
			// it sets the frame animation again and restarts it.
			case MOVE_DOWN:
				imgInfoCopy.setText("");
				upArrow.setVisibility(View.VISIBLE);
				initUpArrow();
				downArrow.setVisibility(View.GONE);
				imgInfo.setVisibility(View.VISIBLE);
				imgInfoCopy.setVisibility(View.GONE);
				break;

			// msg.obj is a copy of the newest page's URLs; it is appended to the adapter's list,
			// and the notify call lets the pager see the larger count.
			case SHOW_IMAGE:
				mAdapter.addDataSource((ArrayList<String>) msg.obj);
				mySwitcherView.getAdapter().notifyDataSetChanged();
				break;

			case LOAD_BITMAP_ERROR:
				ToastBasic.showToast(R.string.pic_load_error);
				break;

			// Codes 7 and 8 are sent when a vote succeeds; 9 and 10 show the matching failure
			// toasts.
			case 7:
				ToastBasic.showToast(R.string.good_ding);
				break;

			case 8:
				ToastBasic.showToast(R.string.bad_cai);
				break;

			case 9:
				ToastBasic.showToast(R.string.ding_failed);
				break;

			case 10:
				ToastBasic.showToast(R.string.cai_failed);
				break;

			// Each bar flips to the opposite of its own state, checked separately; for example,
			// top GONE becomes VISIBLE while bottom VISIBLE becomes GONE.
			case RESET_PHOTO:
				if (mTopBarLayout != null) {
					if (mTopBarLayout.getVisibility() == View.GONE) {
						mTopBarLayout.setVisibility(View.VISIBLE);
					} else {
						mTopBarLayout.setVisibility(View.GONE);
					}
				}
				if (bottomLayout != null) {
					if (bottomLayout.getVisibility() == View.VISIBLE) {
						bottomLayout.setVisibility(View.GONE);
					} else {
						bottomLayout.setVisibility(View.VISIBLE);
					}
				}
				break;

			// Sent after every page selection, once curPoi holds the new position.
			case PHOTO_POI:
				currentDownUrl = mAdapter.getCurrentURl();
				curPid = dataSource.get(curPoi).get("id");
				initImgNotes();
				// Counts the positions left in the current block of five. For example, curPoi 3
				// gives 5 - 3 = 2, which is below 3, so another page is requested; curPoi 2 gives
				// 3, so nothing is requested. Positions 3 and 4 of each block trigger a request,
				// and every request advances PAGE_INDEX.
				int positionsLeft = (PER_PAGE_COUNT - curPoi % PER_PAGE_COUNT);
				LogUtils.e("other", positionsLeft + "");
				if (positionsLeft < 3) {
					// 重新拉取数据
					initRequestData();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Id of the shown entry, sent with comment, vote and favourite requests; it is first set when
	 * the first list response arrives.
	 */
	private static String curPid;
	private ImagePagerAdapter mAdapter;
	/**
	 * A long press opens ScaleActivity with the current image URL; returning false reports the
	 * long click as not consumed.
	 */
	private View.OnLongClickListener imgClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			ActivityRequestContext context = new ActivityRequestContext();
			context.setImgUrl(currentDownUrl);
			moveNextActivity(ScaleActivity.class, context,
					Utility.DEFAULT_MOVETYEP);
			return false;
		}
	};
	private boolean photoFlag;
	/**
	 * URL of the shown image. PHOTO_POI, showTempImg and addDataSource (while at position 0) set
	 * it; the long press, refreshData and the share path read it.
	 */
	public static String currentDownUrl;
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			showTempImg();
		}
	};
	/**
	 * Remembers the kind of the last vote so that onRequestSuccess can pick its toast; a second
	 * vote made before the first answer arrives overwrites it.
	 */
	private String ding_cai_flag;
	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ActivityRequestContext context = null;
			switch (v.getId()) {
			// The first tap makes the panel visible. Flag 1 rotates the panel from 270 to 360
			// degrees about its bottom-right corner and the button from 0 to 135 degrees about its
			// center. Flag 0 rotates the panel from 0 to 90 degrees, out of view, and the button
			// from 135 to 270 degrees. fillAfter keeps each end pose.
			case R.id.more_show:
				moreViewFlag = (moreViewFlag + 1) % 2;
				if (moreShowView.getVisibility() == View.INVISIBLE
						|| moreShowView.getVisibility() == View.GONE) {
					moreShowView.setVisibility(View.VISIBLE);
				}
				if (moreViewFlag == 1) {
					rotateAnim = new RotateAnimation(270f, 360f,
							Animation.RELATIVE_TO_SELF, 1.0f,
							Animation.RELATIVE_TO_SELF, 1.0f);
					rotateAnim.setDuration(500);
					rotateAnim.setFillAfter(true);
					moreShowView.startAnimation(rotateAnim);

					moreRotateAnim = new RotateAnimation(0f, 135f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					moreRotateAnim.setDuration(500);
					moreRotateAnim.setFillAfter(true);
					moreShowBtn.startAnimation(moreRotateAnim);
				} else if (moreViewFlag == 0) {
					rotateAnim = new RotateAnimation(0.0f, 90.0f,
							Animation.RELATIVE_TO_SELF, 1.0f,
							Animation.RELATIVE_TO_SELF, 1.0f);
					rotateAnim.setDuration(500);
					rotateAnim.setFillAfter(true);
					moreShowView.startAnimation(rotateAnim);

					moreRotateAnim = new RotateAnimation(135f, 270f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					moreRotateAnim.setDuration(500);
					moreRotateAnim.setFillAfter(true);
					moreShowBtn.startAnimation(moreRotateAnim);
				}
				break;
			// Opens the comment screen for the current entry's id.
			case R.id.more_comment:
				context = new ActivityRequestContext(APIRequest.REQUEST_GET_WEIBO_COMMENT);
				context.setImgId(curPid);
				moveNextActivity(CommentActivity.class,context,Utility.DEFAULT_MOVETYEP);
				break;
			// The vote result arrives in onRequestSuccess as REQUEST_DING_CAI, which reads
			// ding_cai_flag to choose the toast.
			case R.id.more_ding:
				ding_cai_flag = "ding";
				APIRequest.requestDingCaiForPic(getApplicationContext(),
						HomeActivity.this, curPid, ding_cai_flag);
				break;
			case R.id.more_cai:
				ding_cai_flag = "cai";
				APIRequest.requestDingCaiForPic(getApplicationContext(),
						HomeActivity.this, curPid, ding_cai_flag);
				break;
			// Saves locally first, then asks the server to store the picture for Utility.USER_ID
			// and the current id.
			case R.id.more_favourite:
				FileUtils.downloadToLocal(getApplicationContext());
				APIRequest.requestStorePic(getApplicationContext(),
						HomeActivity.this, Utility.USER_ID, curPid);
				break;
			case R.id.more_setting:
				moveNextActivity(SettingActivity.class, null,
						Utility.DEFAULT_MOVETYEP);
				break;
			}
		}
	};

	/**
	 * Binds the views and listeners, then starts the data flow. initAdapter must run before
	 * initRequestData, because the list response feeds SHOW_IMAGE into mAdapter, and the
	 * statistics step runs last.
	 */
	@Override
	public void setViewsProperty() {
		super.setViewsProperty();
		LogUtils.d("setViewsProperty", "onCreate");
		// The same 0-to-90 rotation that closes the menu, started below on the panel, so the
		// screen opens with the menu rotated out, matching moreViewFlag 0.
		rotateAnim = new RotateAnimation(0.0f, 90.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				1.0f);
		rotateAnim.setDuration(1000);
		rotateAnim.setFillAfter(true);

		moreRotateAnim = new RotateAnimation(0f, 135f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		moreRotateAnim.setDuration(1000);
		mTopBarLayout = (LinearLayout) findViewById(R.id.topbar1);
		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_fram);
		moreShowView = (RelativeLayout) findViewById(R.id.more_show_view);
		mySwitcherView = (ViewPager) findViewById(R.id.home_show);
		moreShowView.startAnimation(rotateAnim);
		moreShowBtn = (ImageView) findViewById(R.id.more_show);
		moreShowBtn.setOnClickListener(moreClickListener);
		bottomShowView = (RelativeLayout) findViewById(R.id.bottom_show);
		// Alpha 150 of 255 leaves the bottom background partly transparent.
		bottomShowView.getBackground().setAlpha(150);
		moreSettingBtn = (ImageView) findViewById(R.id.more_setting);
		moreSettingBtn.setOnClickListener(moreClickListener);
		moreCommentBtn = (ImageView) findViewById(R.id.more_comment);
		moreCommentBtn.setOnClickListener(moreClickListener);
		moreStoreBtn = (ImageView) findViewById(R.id.more_favourite);
		moreStoreBtn.setOnClickListener(moreClickListener);
		moreDingBtn = (ImageView) findViewById(R.id.more_ding);
		moreDingBtn.setOnClickListener(moreClickListener);
		moreCaiBtn = (ImageView) findViewById(R.id.more_cai);
		moreCaiBtn.setOnClickListener(moreClickListener);

		initUpArrow();

		downArrow = (ImageView) findViewById(R.id.img_info_down);
		imgInfo = (TextView) findViewById(R.id.img_info);
		imgInfoCopy = (TextView) findViewById(R.id.img_info_copy);

		contentRelative = (RelativeLayout) findViewById(R.id.home_content);

		leftOut = AnimationUtils.loadAnimation(this, R.anim.photo_leftout);
		leftIn = AnimationUtils.loadAnimation(this, R.anim.photo_leftin);
		rightIn = AnimationUtils.loadAnimation(this, R.anim.photo_rightin);
		rightOut = AnimationUtils.loadAnimation(this, R.anim.photo_rightout);

		leftOut.setFillAfter(true);
		leftIn.setFillAfter(true);
		rightIn.setFillAfter(true);
		rightOut.setFillAfter(true);

		mGestureDetector = new GestureDetector(getApplicationContext(),
				new MyGestureDetector());

		// These listeners hand events to the superclass's onTouchEvent; fling detection itself
		// happens in dispatchTouchEvent.
		contentRelative.setOnTouchListener(this);
		bottomShowView.setOnTouchListener(this);
		// shareBtn comes from the base class; it is hidden on this screen.
		if (shareBtn != null) {
			shareBtn.setVisibility(View.GONE);
		}
		initAdapter();
		initRequestData();
		initSystemInfo();
	}

	/**
	 * 初始化图片适配器
	 */
	private void initAdapter() {
		// The adapter starts without a list, so the pager has 0 pages until the first SHOW_IMAGE.
		mAdapter = new ImagePagerAdapter(getApplicationContext(),null);
		mySwitcherView.setAdapter(mAdapter);
		// Page selection reports to both handlers: the adapter's handler resets the old page, and
		// the activity's handler updates the current entry.
		mySwitcherView.setOnPageChangeListener(new GuidePageChangeListener(mHandler,mAdapter.getHandler()));
		
	}
	/**
	 * Only onPageSelected does work; it runs on each settled page change.
	 */
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener{

		private Handler cHandler;
		private Handler pHandler;
		public GuidePageChangeListener(Handler parentHandler,Handler childHandler) {
			pHandler = parentHandler;
			cHandler = childHandler;
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		@Override
		public void onPageSelected(int position) {
			LogUtils.d("viewPager", "curPoi="+curPoi);
			LogUtils.d("viewPager", "position="+position);
			// Acts only on a real change. obj carries the previous position, so imgHandler resets
			// that page's scale. curPoi is updated before PHOTO_POI is queued, so its handling
			// reads the new position. PHOTO_POI is sent even when the position did not change.
			if(curPoi != position){
				Message msg = cHandler.obtainMessage(RESET_PHOTO,curPoi);
				cHandler.sendMessage(msg);
				curPoi = position;
			}
			LogUtils.e("onPageSelect", curPoi + "");
			pHandler.sendEmptyMessage(PHOTO_POI);
		}
		
	}
	/**
	 * If statistics were never traced: a stored key that is empty or shorter than 3 characters
	 * (for example "ab") makes a new key be fetched; otherwise a report is sent with ("1", "0")
	 * using the stored key.
	 */
	private void initSystemInfo() {
		Util.systeminfo = new SystemInfo();
		Util.systeminfo.initSystemInfo(this);

		if (!SharedPreferencesManager.isTrace(this)) { // 是否是第一次统计
			String userid = SharedPreferencesManager
					.readUserKey(this);
			userkey = userid;
			if ("".equalsIgnoreCase(userid) || userid.length() < 3) {
				getUserKey("http://userkey.example/userkey?mos=Android&ua="
						+ Util.systeminfo.getDevice());
			} else {
				enterSystem("1", "0");
			}
		}

	}

	/**
	 * 
	 * @param swithes
	 *            "0" 读取 "1" 写入
	 */
	private void enterSystem(final String swithes, final String enters) {

		// Runs off the UI thread. With a network, it builds the report URL from
		// SystemInfo.getAppInfo and uses a 30-second connect timeout. getResponseCode sends the
		// request and the body is never read. On HTTP 200 it records the read trace when swithes
		// is "0" and the write trace otherwise; other codes record nothing, so the report is tried
		// again on the next start.
		new Thread() {
			public void run() {
				try {
					Util.isNetWork = CheckNetwork();
					if (Util.isNetWork) {
						LogUtils.d("systeminfo",
								Util.systeminfo.getAppInfo(userkey, swithes,
										enters));
						// 请求数据
						URL url = null;
						try {
							url = new URL(Util.systeminfo.getAppInfo(userkey,
									swithes, enters));
							URLConnection urlConn = url.openConnection();
							urlConn.setConnectTimeout(30000);
							HttpURLConnection conn = (HttpURLConnection) urlConn;
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								LogUtils.d("systeminfo",
										"Util.systeminfo.getAppInfo HTTP_OK switchs："
												+ swithes);
								if ("0".equalsIgnoreCase(swithes)) {
									SharedPreferencesManager
											.writeReadTrace(HomeActivity.this);// 完成读取统计
								} else {
									SharedPreferencesManager
											.writeTrace(HomeActivity.this);// 完成写入统计
								}
							}
						} catch (MalformedURLException e) {

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Two steps on one background thread: it fetches a key, then sends the first statistics report
	 * with it. Failures are printed, and the thread ends without touching the trace.
	 */
	private void getUserKey(final String urlstring) {
		new Thread() {
			@Override
			public void run() {
				try {
					Util.isNetWork = CheckNetwork();
					if (Util.isNetWork) {
						BufferedReader buffer = null;
						InputStream inStr = null;
						StringBuffer strB = new StringBuffer();
						// 请求数据
						URL url = null;
						try {
							url = new URL(urlstring);
							URLConnection urlConn = url.openConnection();
							urlConn.setConnectTimeout(30000);
							HttpURLConnection conn = (HttpURLConnection) urlConn;
							// For a non-200 answer, inStr stays null, so creating the reader
							// throws and the outer catch ends the thread with nothing saved.
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								inStr = conn.getInputStream();
							}
							buffer = new BufferedReader(
									new InputStreamReader(inStr));
							String line = null;
							// Lines are joined without separators, so a multi-line body becomes
							// one string.
							while ((line = buffer.readLine()) != null) {
								strB.append(line);
							}
							buffer.close();
							conn.disconnect();
						} catch (MalformedURLException e) {

						} catch (IOException e) {
							e.printStackTrace();
							// 读取失败时不保存也不使用不完整的key
							return;
						}
						// The key is saved before the report is sent. If the report then fails,
						// the next start finds a stored key and takes the enterSystem path instead
						// of fetching again.
						userkey = strB.toString();
						SharedPreferencesManager.writeUserKey(
								HomeActivity.this, userkey);

						LogUtils.d("systeminfo",
								Util.systeminfo.getAppInfo(userkey, "1", "1"));
						// 第一次请求数据 统计信息
						url = null;
						try {
							// Same report URL builder as enterSystem, with ("1", "1"); on HTTP 200
							// it records the write trace, which stops both steps on later starts.
							url = new URL(
									Util.systeminfo.getAppInfo(userkey, "1", "1"));
							URLConnection urlConn = url.openConnection();
							urlConn.setConnectTimeout(30000);
							HttpURLConnection conn = (HttpURLConnection) urlConn;
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								LogUtils.d("systeminfo",
										"Util.systeminfo.getAppInfo HTTP_OK 统计完成");
								SharedPreferencesManager
										.writeTrace(HomeActivity.this);// 完成写入统计
							}
						} catch (MalformedURLException e) {

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 拉取下一页数据
	 */
	private void initRequestData() {
		// PAGE_INDEX starts at 0, so the first request from setViewsProperty asks for page 1.
		PAGE_INDEX++;
		// The result comes back through onRequestSuccess with REQUEST_GET_WEIBO_LIST.
		APIRequest.getWeiboList(getApplicationContext(), this, PAGE_INDEX,
				PER_PAGE_COUNT);
		if (isFirstAccess) {
			showDialog(0);
		}
	}

	/**
	 * Looks the arrow up again and puts the frame animation back as its background on every call,
	 * which is what MOVE_DOWN depends on.
	 */
	private void initUpArrow() {
		upArrow = (ImageView) findViewById(R.id.img_info_up);
		upArrow.setBackgroundResource(R.anim.frame);

		// Get the background, which has been compiled to an AnimationDrawable
		// object.
		upArrowDrawable = (AnimationDrawable) upArrow.getBackground();

		// Starting from a pre-draw callback waits until the arrow is laid out and about to draw.
		// Returning true lets the draw go ahead. The callback removes itself after the first pass.
		upArrow.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						upArrow.getViewTreeObserver().removeOnPreDrawListener(this);
						upArrowDrawable.start();
						return true;
					}
				});
	}

	@Override
	public String setLayoutName() {
		// Sets pageId as a side effect of telling the base class which layout to inflate.
		pageId = Utility.HOME_PAGE;
		return "home_layout";
	}

	@Override
	public Object setEventHandlerInterface() throws ApplicationException {
		return EventInterfaceFactory.getHomeInterfaceImpl();
	}

	@Override
	public boolean isMainActivity() {
		return false;
	}

	/**
	 * Clamps the index to the last loaded entry: with 5 entries, curPoi 7 reads entry 4 and curPoi
	 * 2 reads entry 2.
	 */
	private void initImgNotes() {
		int urlLens = dataSource.size();
		int presPoi = curPoi + 1 < urlLens ? curPoi : urlLens - 1;
		imgAbstract = dataSource.get(presPoi).get("text");
		if (imgAbstract != null) {
			LogUtils.e("text", imgAbstract);
		}
		imgInfoCopy.setText(imgAbstract);
		// Posted so the scroll reset runs after the new text is laid out, leaving a long caption
		// at its top.
		imgInfoCopy.post(new Runnable() {
			@Override
			public void run() {
				imgInfoCopy.scrollTo(0, 0);
			}
		});
	}

	/**
	 * Loads the current entry's "bmiddle_pic" picture and refreshes its caption; the bitmap
	 * arrives in onRequestSuccess as REQUEST_WEIBO_PIC.
	 */
	private void showTempImg() {
		String url = dataSource.get(curPoi).get("bmiddle_pic");
		currentDownUrl = url;
		initImgNotes();
		APIRequest.getWeiboPic(getApplicationContext(), this,
				url);
	}

	@Override
	public boolean isNeedBindService() {
		return false;
	}

	@Override
	public boolean isRegisterReceiver() {
		return true;
	}

	@Override
	public void onRequestSuccess(int requestId, Object obj) {
		// requestFlag is a base-class field; it is true after a success and false after an error.
		requestFlag = true;
		switch (requestId) {
		case APIRequest.REQUEST_GET_WEIBO_LIST:
			if (isFirstAccess) {
				isFirstAccess = false;
				closeDialog(0);
			}
			WeiBoEntity result = (WeiBoEntity) obj;
			LogUtils.d("result", result.getDataSource().size() + "");
			if (dataSource == null) {
				dataSource = new ArrayList<HashMap<String, String>>();
			}
			// Appends every page, so positions stay aligned with the adapter, whose list also
			// grows page by page.
			dataSource.addAll(result.getDataSource());
			// 未翻页前也要有当前图片的id（顶、踩、收藏、评论用）
			curPid = dataSource.get(curPoi).get("id");
			// urls
			if (imgUrls == null) {
				imgUrls = new ArrayList<String>();
			}
			// imgUrls keeps only the newest page; SHOW_IMAGE gets its own copy to append to the
			// adapter's list. dataSource and imgNotes keep every page, so their indices line up with
			// the adapter's.
			imgUrls.removeAll(imgUrls);
			// Only this response's URLs are copied into the message sent below.
			imgUrls.addAll(result.getImgUrls());
			// notes
			if (imgNotes == null) {
				imgNotes = new ArrayList<String>();
			}
			imgNotes.addAll(result.getImgNotes());
			imgCounts += PER_PAGE_COUNT; // 添加计数
			initImgNotes();
			// Goes through mHandler, so the adapter list is changed and the pager notified inside
			// handleMessage.
			mHandler.sendMessage(mHandler.obtainMessage(SHOW_IMAGE, new ArrayList<String>(imgUrls)));
			break;
		case APIRequest.REQUEST_DING_CAI:
			LogUtils.e("onRequestSuccess", ding_cai_flag);
			if ("ding".equals(ding_cai_flag)) {
				mHandler.sendEmptyMessage(7);
			} else if ("cai".equals(ding_cai_flag)) {
				mHandler.sendEmptyMessage(8);
			}
			break;
		case APIRequest.REQUEST_WEIBO_PIC:
			// Puts the bitmap into the cached page view at the current position; anything that is
			// not a bitmap shows the load-error toast instead.
			if (obj != null && obj instanceof Bitmap) {
				Bitmap bitmap = (Bitmap) obj;
				((ImageView) CacheManager.getInstance().getCacheView(curPoi, false).findViewById(R.id.temp)).setImageBitmap(bitmap);
			} else {
				ToastBasic.showToast(R.string.pic_load_error);
			}
			break;
		}
	}

	@Override
	public void onRequestError(int requestId) {
		requestFlag = false;
		switch (requestId) {
		case APIRequest.REQUEST_WEIBO_PIC:
			ToastBasic.showToast(R.string.pic_load_error);
			break;
		default:
			break;
		}
		super.onRequestError(requestId);
	}

	@Override
	public void clear() {
		if (rotateAnim != null) {
			rotateAnim = null;
		}
		if (moreRotateAnim != null) {
			moreRotateAnim = null;
		}
		moreViewFlag = 0;
		super.clear();
	}

	/**
	 * Chooses the dominant axis, with ties going to horizontal. For example, vx -800 and vy 300
	 * give MOVE_LEFT, and vx 100 and vy -900 give MOVE_UP.
	 */
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			int motionFlag = 0;
			LogUtils.e("Y", e1.getY() + "");
			if (Math.abs(velocityX) >= Math.abs(velocityY)) {
				if (velocityX >= 0) {
					isLeftScroll = false;
					motionFlag = MOVE_RIGHT;
				} else {
					isLeftScroll = true;
					motionFlag = MOVE_LEFT;
				}
			} else {
				if (velocityY >= 0) {
					motionFlag = MOVE_DOWN;
				} else {
					motionFlag = MOVE_UP;
				}
			}

			switch (motionFlag) {
			case MOVE_LEFT:
				mHandler.sendEmptyMessage(MOVE_LEFT);
				break;
			case MOVE_RIGHT:
				mHandler.sendEmptyMessage(MOVE_RIGHT);
				break;
			// Vertical flings return true. dispatchTouchEvent then keeps the finger-up event from
			// the views, so the pager does not act on it.
			case MOVE_UP:
				mHandler.sendEmptyMessage(MOVE_UP);
				return true;
			case MOVE_DOWN:
				mHandler.sendEmptyMessage(MOVE_DOWN);
				return true;

			default:
				break;
			}
			// Horizontal flings return the default false, so the finger-up event still reaches the
			// pager, which completes its own swipe.
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Every event reaches the gesture detector first; only an event it reports as handled, such as
	 * the finger-up of a vertical fling, is withheld from the views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mGestureDetector.onTouchEvent(ev) ? true : super
				.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives events that no view consumed, and also feeds them to the detector.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Calls the superclass's onTouchEvent, not the override above, so events from these views
		// are not fed to the detector a second time here.
		return super.onTouchEvent(event);
	}

	/**
	 * Called from the background threads. It returns false when there is no active network and
	 * otherwise whether that network is available.
	 */
	private boolean CheckNetwork() {
		// 判断网络
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		return bisConnFlag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the analytics session for this screen.
		MobclickAgent.onResume(this);
	}

	public void storePic() {
	}

	@Override
	public void refreshData() {
		// Loads the current URL again; the bitmap goes to the page at curPoi in onRequestSuccess.
		LogUtils.d("home refresh data", currentDownUrl);
		APIRequest.getWeiboPic(getApplicationContext(), this, currentDownUrl);
	}

	@Override
	public void moveToWeiboShare() {
		// Without a network it only shows a toast. Otherwise it opens the share screen with the
		// expected local file path and the video flag set to false.
		if (Utility.checkNetwork(this)) {
			Intent intent = new Intent();
			intent.setClass(this, WeiboShareActivity.class);
			Bundle bundle = new Bundle();
			String picPath = storeBitmapForShare();
			bundle.putBoolean("issinavideo", false);
			bundle.putString("picpath", picPath);
			LogUtils.e("微博分享图片", picPath);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			ToastBasic.showToast(R.string.no_active_net);
		}
	}

	/**
	 * Only builds the path: the external storage root, the hidden app folder and the file name
	 * taken from the current URL; nothing is written here.
	 */
	private String storeBitmapForShare() {
		// 分享用临时图片的本地路径
		File sdDir = Environment.getExternalStorageDirectory();
		return sdDir.toString() + "/.com.valdelio.se/temp_pic/"
				+ Util.getFileNameFromUrl(currentDownUrl);
	}
	
	public static class HandlerUtil {
		/**
		 * obj is set only when it is non-null, so a null keeps whatever obtainMessage left there.
		 */
		public static void sendMyMessage(Handler handler, int what, Object obj) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			if (obj != null) {
				msg.obj = obj;
			}
			handler.sendMessage(msg);
		}
	}

	
	/*
	 * 内部类 
	 * viewHolder设计模式加载优化 载入多图
	 * */
	private class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener{
	
		/**
		 * URL of the page bound most recently; downloadBitmap reads it.
		 */
		private String curUrl;
		private Context mContext;
		/**
		 * The adapter's own URL list, separate from the activity's entry maps but indexed by the
		 * same positions.
		 */
		private ArrayList<String> dataSource;
		private LayoutInflater mInflater;
		/**
		 * Singletons: mCache is the same cache the activity and imgHandler read page views from.
		 */
		private ImageDownThread downThread;
		private CacheManager mCache;
		
		public ImagePagerAdapter(Context context,ArrayList<String> urls) {
			mContext = context;
			dataSource = urls;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			downThread = ImageDownThread.getInstance(mContext);
			mCache = CacheManager.getInstance();
			
		}
		
		/**
		 * Uses the activity's curPoi; it returns null before the first page of data.
		 */
		public String getCurrentURl(){
			return dataSource == null?null:dataSource.get(curPoi);
		}
		@Override
		public int getCount() {
			return dataSource != null?dataSource.size():0;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mCache.getCacheView(position, true));
		}
		/**
		 * When mCache.isExistView returns true, a new page view is inflated and cached; otherwise
		 * the cached one is reused. In either case it is bound, which starts the image load, and
		 * then added to the pager.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			View view = null;
			if (mCache.isExistView(position)) {
				view = newView(position);
				mCache.cacheView(position, view);
			} else {
				view = mCache.getCacheView(position, true);
			}
			bindView(view, position);
			LogUtils.e("return view", position + " :true");
			((ViewPager) container).addView(view);
			return view;
		}
		/**
		 * Pager state is not saved, so nothing is restored.
		 */
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		
		@Override
		public Parcelable saveState() {return null;}
		
		@Override
		public void startUpdate(View container) {}
		@Override
		public void finishUpdate(View container) {}
		
		/**
		 * The image view reports to imgHandler and opens the zoom screen on a long press. The
		 * progress bar stays hidden until a download starts, and a tap on the refresh view binds
		 * the page again.
		 */
		private View newView(int position) {
			View view = mInflater.inflate(R.layout.photoitem, null, false);
			ViewHolder holder = new ViewHolder();
			holder.imgView = (MyScaleImageView1) view.findViewById(R.id.temp);
			holder.imgView.setHandler(imgHandler);
			holder.imgView.setOnLongClickListener(imgClickListener);
			holder.mBar = (ProgressBar) view.findViewById(R.id.bar);
			holder.mBar.setVisibility(View.INVISIBLE);
			holder.refreshView = (LinearLayout) view.findViewById(R.id.refresh);
			holder.refreshView.setOnClickListener(this);
			view.setTag(holder);
			return view;
		}
		
		/**
		 * Shared by the whole adapter. downloadBitmap works on the view and URL of the latest
		 * bindView call; a refresh click binds its own page again.
		 */
		private ViewHolder holder;
		private void bindView(View view, int position) {
			holder = (ViewHolder) view.getTag();
			// The position tag lets onClick rebind this page after a failed load.
			holder.refreshView.setTag(position);
			this.curUrl = dataSource.get(position);
			downloadBitmap();
		}

		class ViewHolder {
			ProgressBar mBar;
			MyScaleImageView1 imgView;
			LinearLayout refreshView;
		}
		/**
		 * On a cache hit that is not recycled, the image is set at once. Otherwise the progress
		 * bar shows and an uncached download runs; its callback shows the image or the refresh
		 * view. Any exception is swallowed, leaving the page as it was.
		 */
		private void downloadBitmap() {
			try{
				// The views are fixed at this point, so the callback updates this page.
				final MyScaleImageView1 img = holder.imgView;
				final ProgressBar mBar = holder.mBar;
				final LinearLayout refreshView = holder.refreshView;
				ImageDownThread.ImageDownloadItem item = new ImageDownThread.ImageDownloadItem();
				item.imageUrl = curUrl;
				LogUtils.e("curUrl", curUrl);
				item.callback = new ImageDownThread.ImageDownloadCallback() {
					@Override
					public void update(ImageDownThread.Res res) {
						mBar.setVisibility(View.INVISIBLE);
						Bitmap bitmap = res.getBitmap();
						if (bitmap == null) {
							// 若没有下载下来（网络原因不显示图片）
							refreshView.setVisibility(View.VISIBLE);
						} else {
							refreshView.setVisibility(View.GONE);
							img.setImageBitmap(bitmap);
						}
					}
				};
				Bitmap bitmap = downThread.downloadWithCache(item);
				if(bitmap != null && !bitmap.isRecycled()){
					img.setImageBitmap(bitmap);
				}else{
					mBar.setVisibility(View.VISIBLE);
					downThread.downloadWithoutCache(item);
				}
			}catch (Exception e) {
			}

		}
		
		/**
		 * Called for each new page. While still at position 0, it points currentDownUrl at the
		 * first URL so the long press and share work before any page change.
		 */
		public void addDataSource(ArrayList<String> data){
			if(dataSource==null){
				dataSource = new ArrayList<String>();
			}
			dataSource.addAll(data);
			if(curPoi == 0){
				currentDownUrl = dataSource.get(0);
			}
			LogUtils.e("dataSource size", dataSource.size()+"");
		}

		/**
		 * Code 3 comes from the image view and toggles the bars through mHandler. RESET_PHOTO
		 * carries the previous position and sets that page's image back to FIT_CENTER.
		 */
		private Handler imgHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3:
					// 来自图片视图的消息，切换顶栏与底栏的显示
					mHandler.sendEmptyMessage(RESET_PHOTO);
					break;
				case RESET_PHOTO:
					int lastPoi = (Integer) msg.obj;
					ImageView img = (ImageView) mCache.getCacheView(lastPoi, false).findViewById(R.id.temp);
					img.setScaleType(ImageView.ScaleType.FIT_CENTER);
					break;
				}
			}
		};
		public Handler getHandler(){
			return imgHandler;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.refresh:
				// Treats the refresh view's parent as the page view and the tag set in bindView as
				// its position, then reloads that page.
				bindView((View) v.getParent(), (Integer) v.getTag());
				break;
			default:break;
			}
		}
	}

}
