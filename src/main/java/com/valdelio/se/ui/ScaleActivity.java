/*
 * Shows one cached bitmap in a zoomable image view. The opening intent's "initRequest" extra
 * supplies the image URL, which is used as the key for the CacheManager lookup. Every touch goes
 * to that view first.
 */
package com.valdelio.se.ui;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.valdelio.se.R;
import com.valdelio.se.activity.base.BaseImplActivity;
import com.valdelio.se.com.CacheManager;
import com.valdelio.se.request.ActivityRequestContext;
import com.valdelio.se.ui.widget.MyScaleImageView;
import com.valdelio.se.util.LogUtils;
import com.valdelio.se.util.Utility;

public class ScaleActivity  extends BaseImplActivity {
	
	private MyScaleImageView scaleView;

	@Override
	public String setLayoutName() {
		pageId = Utility.SCALE_PAGE;
		return "scale_layout";
	}
	
	@Override
	public void setViewsProperty() {
		super.setViewsProperty();
		initView();
	}
	private void initView() {
		removeDialog(0);
		scaleView = (MyScaleImageView) findViewById(R.id.img);
		// With no "initRequest" extra this cast yields null and the next line throws.
		ActivityRequestContext initRequest = (ActivityRequestContext) getIntent().getSerializableExtra("initRequest");
		String urlpath=initRequest.getImgUrl();
		LogUtils.e("scale url", urlpath);
		Bitmap bitmap=CacheManager.getInstance().getDrawableFromCache(urlpath);
		scaleView.setImageBitmap(bitmap);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A touch the view consumes never reaches normal dispatch or the activity's other views.
		if(scaleView.onTouchEvent(event)){
			return true;
		}else{
			return super.dispatchTouchEvent(event);
		}
	}

}
