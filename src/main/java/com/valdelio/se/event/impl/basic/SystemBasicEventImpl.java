/*
 * Base event handler that stores a login result as the global user and pulls menu buttons out of
 * nested view maps into shared public fields. Subclasses override onDataRefeshHandle and chain to
 * this version; setMenuBgReturn fills the menu map before it reads the submenu, so those steps
 * must run in that order.
 */
package com.valdelio.se.event.impl.basic;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.valdelio.se.R;
import com.valdelio.se.activity.base.BaseActivity;
import com.valdelio.se.entity.User;
import com.valdelio.se.util.LogUtils;
import com.valdelio.se.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;

public class SystemBasicEventImpl {
	/**
	 * Holds the last activity taken from a view map; each login result or menu call overwrites it.
	 */
	BaseActivity activity;
	public LinearLayout submenu;// 子菜单项layout
	public LinearLayout rowLayout;
	public LinearLayout subrowLayout1;
	public LinearLayout subrowLayout2;
	public HashMap<String, Object> menuviewHashMapObj;

	public ImageButton btnsy; // 首页
	public ImageButton btnzx; // 资讯
	public ImageButton btndp; // 大盘
	public ImageButton btnpm; // 排名
	public ImageButton btnyyg; // 营业部
	public ImageButton btnsec; // 自选股
	public ImageButton subbtnsy; // 子首页
	public ImageButton subbtnstar; // 子自选股
	public ImageButton subbtnshareholder; // 子股东
	public ImageButton subbtnfundflow; // 子资金流向
	public ImageButton subbtnzx; // 子资讯
	public ImageButton subbtnbaseinfo; // 子基本资料
	public ImageButton subbtndp; // 子大盘
	public ImageButton subbtnbulletin; // 子公告
	public ImageButton subbtnzcfz; // 子资产负债
	public ImageButton subbtnzhsy; // 子综合损益
	public ImageButton subbtnxjll; // 现金流量
	public ImageButton subbtnfinance; // 子财务指标
	public ImageButton subbtnpm; // 子排名
	public ImageButton subbtnyyg; // 子营业部
	public ImageButton subbtnsec; // 子自选股
	public ImageButton subbtnreport; // 研究报告

	public void onDataRefeshHandle(HashMap<String, Object> viewHashMap,
			int requestId, int state, ArrayList<?> objectList,
			boolean isRefresh) {
		// Only login results that come with a list are handled. The first element becomes
		// Utility.userinfo, so an empty list throws IndexOutOfBoundsException, and the map needs
		// an "activity" entry or the toString call throws.
		if (requestId == R.string.COMMAND_LOGIN && objectList != null) {
			activity = (BaseActivity) viewHashMap.get("activity");
			LogUtils.d("SystemBasicEventImpl", activity.toString()
					+ "...");
			Utility.userinfo = (User) objectList.get(0);
		}

	}

	public void setMenuBgReturn(View view,
			HashMap<String, Object> viewHashMapObj) {
		activity = (BaseActivity) viewHashMapObj.get("activity");

		setMenuBg(viewHashMapObj, false);
		// Reads menuviewHashMapObj, which setMenuBg has just assigned; reversing these two steps
		// would read a stale or null map.
		submenu = (LinearLayout) menuviewHashMapObj.get("submenu");

	}

	private void setMenuBg(HashMap<String, Object> viewHashMapObj,
			boolean isSetAllN) {

		// The caller's map nests the menu map under the key "viewHashMapObj", and this cast is
		// unchecked.
		menuviewHashMapObj = (HashMap<String, Object>) viewHashMapObj
				.get("viewHashMapObj");
		btnsy = (ImageButton) menuviewHashMapObj.get("btnsy");
		btnzx = (ImageButton) menuviewHashMapObj.get("btnzx");
		btndp = (ImageButton) menuviewHashMapObj.get("btndp");
		btnpm = (ImageButton) menuviewHashMapObj.get("btnpm");
		btnyyg = (ImageButton) menuviewHashMapObj.get("btnyyg");

	}

	private void setSubMoreMenuBg(int formType) {

	}

}
