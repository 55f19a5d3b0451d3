/*
 * Handles the OK and NO buttons of a dialog, taking the owning activity from the map under the key
 * "activity" and choosing what to do by its concrete type.
 */
package com.valdelio.se.event.impl;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.valdelio.se.activity.base.BaseActivity;
import com.valdelio.se.ui.HomeActivity;
import com.valdelio.se.ui.SplashActivity;

import java.util.HashMap;

public class DialogEventImpl  {

	public  void onClickOK(DialogInterface dialog,HashMap<String, Object> viewHashMap){
		BaseActivity activity = (BaseActivity) viewHashMap.get("activity");
		if(activity instanceof SplashActivity){
			activity.finish();
			// After the splash screen closes, the wireless settings screen opens only when the
			// network-check flag is false.
			if(!SplashActivity.isCheckNetwork){
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				activity.startActivity(intent);
			}
		}else if(activity instanceof HomeActivity){
			dialog.dismiss();
		}
	}
	
	public  void onClickNO(DialogInterface dialog,HashMap<String, Object> viewHashMap){
		BaseActivity activity = (BaseActivity) viewHashMap.get("activity");
		activity.finish();
	}

}
