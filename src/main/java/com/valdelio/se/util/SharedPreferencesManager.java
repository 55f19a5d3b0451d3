/*
 * Stores app settings and session data in Android SharedPreferences, with each concern in its own
 * named file. Instance members hold the login profile and a security string: callers set the
 * fields, writeSharedPreferences(name) saves them and readSharedPreferences(name) loads them back,
 * and the password passes through SimpleCrypto in both directions. Static members read and write
 * single values such as version codes, first-run and shortcut flags, day stamps from
 * getCurrentDate, read push ids, weibo tokens, font size and feedback email. Several methods also
 * copy what they store into static fields of Utility, Util and WeiboShareLoginActivity, so other
 * code sees it without reading the file again.
 */
package com.valdelio.se.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.valdelio.se.com.ResourceManagerUtils;
import com.valdelio.se.com.SimpleCrypto;
import com.valdelio.se.sina.weibo.AccessToken;
import com.valdelio.se.sina.weibo.Oauth2AccessTokenHeader;
import com.valdelio.se.sina.weibo.Weibo;
import com.valdelio.se.tencent.weibo.OAuthV2;
import com.valdelio.se.tencent.weibo.OAuthV2Client;
import com.valdelio.se.ui.WeiboShareActivity;
import com.valdelio.se.ui.WeiboShareLoginActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 数据工具类 主要读取应用保存在sharedPreferences里的数据
 * 
 */

public class SharedPreferencesManager {

	private static String preferencesFileNameSC = "hexun_sc";
	private static String preferencesFileUpdateSC = "hexun_update_sc";
	private static String preferencesUserId = "userId";
	private static String preferencesUserDate = "userDate";
	private static String preferencesFirstUse = "firstUse";
	private static String initPreferencesFile = "hexun_initPreferencesFile0";
	private static String preferencesFileShortcut = "hexun_sc2";
	/**
	 * Stored data is found by these exact file and key strings, so renaming one leaves data saved
	 * earlier unreadable.
	 */
	private static String preferencesFileInfoId = "info_id";
	private static String preferencesFileInfoDate = "info_date";
	private static String preferencesFileReadId = "read_id";
	private static String preferencesFileOfflineMill = "offline_mill";
	private static String preferencesFileNameWeiboShare = "weibo_share";
	private static final String preferencesFileNewsPush = "hexun_newspush";
	private static final String preferencesFeedbackEmail = "feedback_email";

	/**
	 * 微博AccessToken使用的secret
	 */
	private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";

	/**
	 * 动态标题
	 */
	private static final String NEWS_TITLE_FILE = "newsTitles";
	/**
	 * 用户上一次设置动态的字号
	 */
	private static final String FONT_SIZE = "font_size";
	/**
	 * 推送开关
	 */
	private static final String PUSH_ON = "news_push";

	// 存储用户信息
	private String userName = "";
	/**
	 * Holds the cleartext password in memory; only writeSharedPreferences encrypts it on its way
	 * to disk.
	 */
	private String password = "";
	private boolean autoLogin = false;
	private long userID = 0;
	private String userToken = "";
	private String mySecurity = "";

	/**
	 * 读取SharedPreferences
	 */
	public void readSharedPreferences(String preferencesFileName) {
		// Only "user_info" and "mysecurity_info" are handled, after trimming. Any other name does
		// nothing, and a null name throws. Only four user_info keys are loaded, so userID keeps
		// whatever value this object already holds.
		if ("user_info".equals(preferencesFileName.trim())) {
			// Mode 0 is Context.MODE_PRIVATE, so this opens the same file as the write path.
			SharedPreferences sp = ResourceManagerUtils.getAppContext().getSharedPreferences("user_info", 0);
			userName = sp.getString("USERNAME", "");

			// A missing password reads as "", and decrypt returns "" for it without trying to
			// decrypt.
			password = decrypt(sp.getString("PASSWORD", ""));
			autoLogin = sp.getBoolean("AUTOLOGIN", false);
			// The token goes to Utility.USER_TOKEN and not to the userToken field, so getUserToken
			// still returns its earlier value after a read.
			Utility.USER_TOKEN = sp.getString("USERTOKEN", "");
		} else if ("mysecurity_info".equals(preferencesFileName.trim())) {
			SharedPreferences sp = ResourceManagerUtils.getAppContext().getSharedPreferences("mysecurity_info", 0);
			mySecurity = sp.getString("MYSECURITY", "");
		}
	}

	/**
	 * 保存SharedPreferences
	 */
	public void writeSharedPreferences(String preferencesFileName) {
		// All five profile fields go through one editor and one commit. The password is stored
		// only in encrypted form, and encrypt returns "" on failure, so a failed encryption saves
		// an empty password.
		if ("user_info".equals(preferencesFileName.trim())) {
			SharedPreferences sp = ResourceManagerUtils.getAppContext().getSharedPreferences("user_info", 0);
			// 存入数据
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("USERNAME", userName);
			editor.putString("PASSWORD", encrypt(password));
			editor.putBoolean("AUTOLOGIN", autoLogin);
			editor.putLong("USERID", userID);
			editor.putString("USERTOKEN", userToken);
			// Keeps the shared token equal to the value being saved.
			Utility.USER_TOKEN = userToken;
			editor.commit();
		} else if ("mysecurity_info".equals(preferencesFileName.trim())) {
			SharedPreferences sp = ResourceManagerUtils.getAppContext().getSharedPreferences("mysecurity_info", 0);
			// 存入数据
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("MYSECURITY", mySecurity);
			editor.commit();
		}
	}

	/**
	 * 读取SharedPreferences中保存的版本号
	 */
	public static int readSharedPreferences(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileUpdateSC, Activity.MODE_PRIVATE);
		// -1 means no version code was ever saved; writeSharedPreferences(Context) stores the
		// current Utility.VERSIONCODE under the same key.
		int sc = sp.getInt("sc", -1);
		return sc;
	}

	public static void writeSharedPreferences(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileUpdateSC, Activity.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("sc", Utility.VERSIONCODE);
		editor.commit();
	}

	/**
	 * 读取初始化时记录的版本号
	 * 
	 * @param c
	 * @return
	 */
	public static int readInitPreferencesFile(Context c) {
		SharedPreferences sp = c.getSharedPreferences(initPreferencesFile, Activity.MODE_PRIVATE);
		// Returns 0 until writeInitPreferencesFile has run; after that it holds the version code
		// current at that time.
		return sp.getInt("init", 0);
	}

	public static void writeInitPreferencesFile(Context c) {
		SharedPreferences sp = c.getSharedPreferences(initPreferencesFile, Activity.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("init", Utility.VERSIONCODE);
		editor.commit();
	}

	/**
	 * 判断应用是否第一次启动
	 */
	public static int readPreferencesFirstUse(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFirstUse, Activity.MODE_PRIVATE);
		// The key "fisrtUse" is read and written with this exact spelling. It reads 0 until
		// writePreferencesFirstUse stores 1.
		int fisrtUse = sp.getInt("fisrtUse", 0);
		return fisrtUse;
	}

	public static void writePreferencesFirstUse(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFirstUse, Activity.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("fisrtUse", 1);
		editor.commit();
	}

	public static void writeSharedPreferencesUserDate(Context c) {
		// Stamps today's getCurrentDate value under "date" in the userDate file, while the next
		// method uses "date1". isTrace and isReadTrace read the separate info_date file instead.
		SharedPreferences sp = c.getSharedPreferences(preferencesUserDate, Activity.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("date", getCurrentDate());
		editor.commit();
	}

	public static void writeSharedPreferencesUserDate2(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesUserDate, Activity.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("date1", getCurrentDate());
		editor.commit();
	}

	private String encrypt(String cleartext) {
		String encryptingCode = "";
		try {
			// Any exception from SimpleCrypto is swallowed and yields "".
			encryptingCode = SimpleCrypto.encrypt("a", cleartext);
		} catch (Exception e) {
		}
		return encryptingCode;
	}

	private String decrypt(String encrypted) {
		String decryptingCode = "";
		// An empty input skips decryption, and a failure also gives "", so callers cannot tell a
		// blank password from one that failed to decrypt.
		if (!"".equals(encrypted)) {
			try {
				decryptingCode = SimpleCrypto.decrypt("a", encrypted);
			} catch (Exception e) {
			}
		}
		return decryptingCode;
	}

	/**
	 * 对#转化为%23,对+转化为%2B
	 * 
	 * @param temp
	 * @return
	 */
	public static String passwordFormat(String temp) {
		// Percent-encodes the two characters, so "a#b+c" becomes "a%23b%2Bc". The plus sign sits
		// in a character class because replaceAll takes a regex, and a bare + would not compile. A
		// null argument throws.
		String result = temp;
		if (result.contains("#")) {
			result = result.replaceAll("#", "%23");
		}
		if (result.contains("+")) {
			result = result.replaceAll("[+]", "%2B");
		}
		return result;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getMySecurity() {
		return mySecurity;
	}

	public void setMySecurity(String mySecurity) {
		this.mySecurity = mySecurity;
	}

	private static String getCurrentDate() {
		// Builds a year-month-day string from Calendar fields and pads a single-digit month or day
		// with a zero: MONTH 3 and DATE 9 give the suffix "0309". The month is taken from
		// Calendar.MONTH as it is. The trace methods compare stored stamps with this string, so
		// changing its format makes every stored stamp unequal.
		StringBuffer dateSB = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		String year = Integer.toString(calendar.get(Calendar.YEAR));
		String month = Integer.toString(calendar.get(Calendar.MONTH));
		String day = Integer.toString(calendar.get(Calendar.DATE));
		dateSB.append(year).append(month.length() < 2 ? "0" : "").append(month).append(day.length() < 2 ? "0" : "").append(day);
		return dateSB.toString().trim();
	}

	/**
	 * 获取id
	 * 
	 * @return
	 */
	public static String readPreferencesUserId(Context context) {
		// Same value as readUserKey: the "id" entry of the info_id file, or "" if none was saved.
		return readUserKey(context);
	}

	/**
	 * 写入id
	 * 
	 * @param context
	 */
	public static void writePreferencesUserId(Context context) {
		// Saves the current Utility.USER_ID through writeUserKey.
		writeUserKey(context, Utility.USER_ID);
	}

	/**
	 * 读取用户id从sharedPreferences
	 * 
	 * @param c
	 * @return
	 */
	public static String readUserKey(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileInfoId, Activity.MODE_PRIVATE);
		String id = sp.getString("id", "");
		return id;
	}

	public static boolean isShortcutCreated(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileShortcut, Activity.MODE_PRIVATE);
		return sp.getBoolean("sc", false);
	}

	public static void writeShortcutCreated(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileShortcut, Activity.MODE_PRIVATE);
		sp.edit().putBoolean("sc", true).commit();
	}

	public static void writeUserKey(Context c, String id) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileInfoId, Activity.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("id", id);
		editor.commit();
	}

	public static boolean isTrace(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileInfoDate, Activity.MODE_PRIVATE);
		String date = sp.getString("date", "");
		// True when the "date" stamp in info_date equals today's getCurrentDate value, so after
		// writeTrace it stays true until the day changes.
		if (date.equals(getCurrentDate())) {
			return true;
		}
		return false;
	}

	public static void writeTrace(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileInfoDate, Activity.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("date", getCurrentDate());
		editor.commit();
	}

	public static boolean isReadTrace(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileInfoDate, Activity.MODE_PRIVATE);
		// Works like isTrace but checks the separate "date1" stamp that writeReadTrace writes.
		String date = sp.getString("date1", "");
		if (date.equals(getCurrentDate())) {
			return true;
		}
		return false;
	}

	public static void writeReadTrace(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileInfoDate, Activity.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("date1", getCurrentDate());
		editor.commit();
	}

	/**
	 * 将阅读推送资讯的ID存到SharedPreferences中
	 * 
	 * @param context
	 * @param id
	 */
	public static void writeReadId(Context context, String id) {
		// Null or empty ids are ignored. Each id is appended after a comma, so writing "7" and
		// then "12" to an empty entry stores ",7,12". A repeated id is appended again.
		if (null != id && id.length() > 0) {
			SharedPreferences sp = context.getSharedPreferences(preferencesFileReadId, Activity.MODE_PRIVATE);
			String str = sp.getString("ids", "");
			str = str + "," + id;
			SharedPreferences.Editor edtior = sp.edit();
			edtior.putString("ids", str);
			edtior.commit();
		}

	}

	public static void clearReadIds(Context context) {
		SharedPreferences sp = context.getSharedPreferences(preferencesFileReadId, Activity.MODE_PRIVATE);
		SharedPreferences.Editor edtior = sp.edit();
		// Resets the list to "", which isRead treats as no id read.
		edtior.putString("ids", "");
		edtior.commit();

	}

	/**
	 * 判断推送是否已经阅读
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static boolean isRead(Context context, String id) {
		boolean result = false;
		if (null != id && id.length() > 0) {
			SharedPreferences sp = context.getSharedPreferences(preferencesFileReadId, Activity.MODE_PRIVATE);
			String str = sp.getString("ids", "");
			// Adding a trailing comma puts every stored id between two commas, so only whole ids
			// match: with ",7,12" the tested string is ",7,12,", which contains ",7," but not
			// ",1,".
			if ((str + ",").contains("," + id + ",")) {
				result = true;
			}

		}
		return result;
	}

	public static void writeOfflineMill(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileOfflineMill, Activity.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("mill", System.currentTimeMillis());
		editor.commit();
	}

	public static long readOfflineMill(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileOfflineMill, Activity.MODE_PRIVATE);
		// The default is the current time, so before writeOfflineMill has ever run the result
		// equals the time of the call.
		long mill = sp.getLong("mill", System.currentTimeMillis());
		return mill;
	}

	/**
	 * 初始化用户信息
	 */
	public void initUserInfo() {
		// Clears every profile field and the shared Utility state, then saves. The write must come
		// after the reset so that the blank values are the ones stored.
		userName = "";
		password = "";
		userToken = "";
		autoLogin = false;
		userID = 0;
		Utility.userinfo = null;
		Utility.USER_TOKEN = "";
		writeSharedPreferences("user_info");
	}

	/**
	 * 保存腾讯微博token
	 * 
	 * @param token
	 */
	public static void writeTencentWeiboShare(Context c, int type, String token) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileNameWeiboShare, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// Only QQWEIBO stores a token; any other type commits the file unchanged.
		switch (type) {
		case WeiboShareActivity.QQWEIBO:
			editor.putString("tencent_token", token);
			break;
		}
		editor.commit();
	}

	public static void writeWeiboShare(Context c, int type, String token, String uid) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileNameWeiboShare, Activity.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();

		switch (type) {
		case WeiboShareActivity.SINAWEIBO:
			editor.putString("sina_token", token);
			editor.putString("sina_uid", uid);
			// Also updates the static sina_uid so that the in-memory value matches the saved one
			// without a call to readWeiboShare.
			WeiboShareLoginActivity.sina_uid = uid;
			break;
		case WeiboShareActivity.QQWEIBO:
			editor.putString("tencent_token", token);
			break;
		}

		editor.commit();
	}

	public static void writeWeiboUserName(Context c, int type, String name) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileNameWeiboShare, Activity.MODE_PRIVATE);
		// 存入数据
		SharedPreferences.Editor editor = sp.edit();

		switch (type) {
		case WeiboShareActivity.SINAWEIBO:
			editor.putString("sina_username", name);
			break;
		case WeiboShareActivity.QQWEIBO:
			editor.putString("tencent_username", name);
			break;
		}

		editor.commit();
	}

	public static void readWeiboShare(Context c) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileNameWeiboShare, Activity.MODE_PRIVATE);
		// Rebuilds the Sina session from the stored token, using "" when none was saved, and
		// installs it on the Weibo singleton with an OAuth2 header.
		String token = sp.getString("sina_token", "");
		AccessToken accessToken = new AccessToken(token, CONSUMER_SECRET);
		com.valdelio.se.sina.weibo.Utility.setAuthorization(new Oauth2AccessTokenHeader());
		Weibo.getInstance().setAccessToken(accessToken);

		WeiboShareLoginActivity.sina_uid = sp.getString("sina_uid", "");

		WeiboShareLoginActivity.sina_name = sp.getString("sina_username", "");
		WeiboShareLoginActivity.tencent_name = sp.getString("tencent_username", "");

		token = sp.getString("tencent_token", "");
		// A new OAuthV2 object replaces WeiboShareLoginActivity.oAuth on every call. It gets the
		// client id and secret, and then the stored Tencent token string is parsed into it.
		WeiboShareLoginActivity.oAuth = new OAuthV2(WeiboShareLoginActivity.redirectUri);
		WeiboShareLoginActivity.oAuth.setClientId(WeiboShareLoginActivity.clientId);
		WeiboShareLoginActivity.oAuth.setClientSecret(WeiboShareLoginActivity.clientSecret);
		OAuthV2Client.parseAccessTokenAndOpenId(token, WeiboShareLoginActivity.oAuth);
	}

	public static boolean isHaveToken(Context c, int type) {
		SharedPreferences sp = c.getSharedPreferences(preferencesFileNameWeiboShare, Activity.MODE_PRIVATE);
		String token = "";
		// A missing token reads as "" and gives false, and an unknown type also gives false.
		switch (type) {
		case WeiboShareActivity.SINAWEIBO:
			token = sp.getString("sina_token", "");
			if (null != token && token.length() > 0) {
				return true;
			}
			break;
		case WeiboShareActivity.QQWEIBO:
			token = sp.getString("tencent_token", "");
			if (null != token && token.length() > 0) {
				return true;
			}
			break;
		}
		return false;
	}

	private static ArrayList<String> changeStringToList(String str) {
		ArrayList<String> data = null;
		if (str != null && str.length() != 0) {
			String[] temps = str.split(",");
			if (temps != null && temps.length != 0) {
				data = new ArrayList<String>(temps.length);
				for (String temp : temps) {
					data.add(temp);
				}
			}
		}
		return data;
	}

	/**
	 * 将标题写入配置文件
	 * 
	 * @param context
	 * @param titles
	 * @param ids
	 */
	public static void writeTitlePreference(Context context, List<String> titles, List<String> ids) {
		SharedPreferences sp = context.getSharedPreferences(NEWS_TITLE_FILE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// changeListToString returns null for a null or empty list.
		editor.putString("titles", changeListToString(titles));
		editor.putString("ids", changeListToString(ids));
		editor.commit();
	}

	private static String changeListToString(List<String> list) {
		// Joins the items with commas and drops the trailing one: ["a","b"] gives "a,b".
		if (list != null && list.size() != 0) {
			StringBuffer sb = new StringBuffer();
			for (String str : list) {
				sb.append(str).append(",");
			}
			return sb.deleteCharAt(sb.length() - 1).toString();

		}
		return null;
	}

	/**
	 * 将上一次用户设置的字号写成配置文件
	 * 
	 * @param context
	 */
	public static void writeFontSize(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FONT_SIZE, Activity.MODE_PRIVATE);
		// Stored as a string; readFontSize parses it back.
		sp.edit().putString(FONT_SIZE, String.valueOf(Util.fontSize)).commit();
	}

	/**
	 * 读取上一次用户设置的字号
	 * 
	 * @param context
	 * @return
	 */
	public static int readFontSize(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FONT_SIZE, Activity.MODE_PRIVATE);
		// The current Util.fontSize is the default, so a missing entry leaves it unchanged. A
		// stored value that is not an integer makes parseInt throw. The result is also written
		// back into Util.fontSize.
		String size = sp.getString(FONT_SIZE, String.valueOf(Util.fontSize));
		Util.fontSize = Integer.parseInt(size);
		return Util.fontSize;
	}

	/**
	 * 设置推送NEWS的ID
	 * 
	 * @param context
	 * @param ids
	 */
	public static void writeNewsPushIDS(Context context, String ids) {
		SharedPreferences preferences = context.getSharedPreferences(preferencesFileNewsPush, Activity.MODE_PRIVATE);
		// Replaces the whole stored string; readNewsPushIDS returns "" until this has run.
		preferences.edit().putString("ids", ids).commit();
	}

	/**
	 * 读取推送的IDS
	 * 
	 * @param context
	 * @return
	 */
	public static String readNewsPushIDS(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(preferencesFileNewsPush, Activity.MODE_PRIVATE);
		return preferences.getString("ids", "");
	}

	/**
	 * 设置意见反馈的邮箱
	 * 
	 * @param context
	 * @param email
	 */
	public static void writeFeedbackEmail(Context context, String email) {
		SharedPreferences emails = context.getSharedPreferences(preferencesFeedbackEmail, Activity.MODE_PRIVATE);
		emails.edit().putString("email", email).commit();
	}

	/**
	 * 获取上次意见反馈的邮箱
	 * 
	 * @param context
	 * @return
	 */
	public static String readFeedbackEmail(Context context) {
		SharedPreferences emails = context.getSharedPreferences(preferencesFeedbackEmail, Activity.MODE_PRIVATE);
		// Returns "" until writeFeedbackEmail has stored a value.
		return emails.getString("email", "");
	}

}
