/*
 * Process-wide singleton that keeps decoded bitmaps in memory, keyed by the file name taken from
 * each URL, plus a map of list item views keyed by position. The bitmap methods are synchronized
 * and reach the map through getMemoCache, which reads it via a WeakReference while the field
 * mDrawableMaps also holds it. At most 20 bitmaps are kept, and the earliest inserted is dropped
 * first. clearFromMemory empties everything and resets the singleton, so the next getInstance
 * builds a fresh one.
 */
package com.valdelio.se.com;

import android.graphics.Bitmap;
import android.view.View;

import com.valdelio.se.R;
import com.valdelio.se.ui.widget.MyScaleImageView1;
import com.valdelio.se.util.Util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * 缓存管理类
 */
public class CacheManager {
	
	// 内存缓存中保存的图片个数上限
	private final static int MAX_IMAGE_IN_MEMORY = 20;
	/**
	 * Number of slots in mViewMap; positions at or above this value reuse slot position % 15.
	 */
	private final static int MAX_VIEW_COUNTS = 15;
	
	private static CacheManager mInstance;
	private LinkedHashMap<String, Bitmap> mDrawableMaps = new LinkedHashMap<String, Bitmap>();
	private WeakReference<LinkedHashMap<String, Bitmap>> mDrawableCache = new WeakReference<LinkedHashMap<String, Bitmap>>(
			mDrawableMaps);
	
	private LinkedHashMap<Integer, View> mViewMap = new LinkedHashMap<Integer, View>();
	
	private ArrayList<String> mNewIcons = new ArrayList<String>();
	
	private CacheManager() {
	
	}
	
	/**
	 * Lazily creates the instance; this method itself is not synchronized.
	 */
	public static CacheManager getInstance() {
		if (mInstance == null) {
			mInstance = new CacheManager();
		}
		return mInstance;
	}
	
	/**
	 * Reads the map through the weak reference, recreating the reference around mDrawableMaps if
	 * the field is null. The result can be null, which existsDrawable and cacheDrawable check for.
	 */
	public LinkedHashMap<String, Bitmap> getMemoCache() {
		LinkedHashMap<String, Bitmap> map = null;
		
		if (mDrawableCache == null) {
			mDrawableCache = new WeakReference<LinkedHashMap<String, Bitmap>>(
					mDrawableMaps);
			map = mDrawableMaps;
		} else {
			map = mDrawableCache.get();
		}
		
		return map;
	}
	
	public synchronized boolean existsDrawable(String url) {
		boolean result = false;
		HashMap<String, Bitmap> map = getMemoCache();
		
		if (map != null && map.containsKey(Util.getFileNameFromUrl(url))) {
			result = true;
		}
		
		return result;
	}
	
	public synchronized void cacheDrawable(String url, Bitmap bitmap) {
		if (bitmap != null) {
			LinkedHashMap<String, Bitmap> map = getMemoCache();
			if (map != null) {
				String key = Util.getFileNameFromUrl(url);
				// Below 20 entries the bitmap is simply added; otherwise the first key in
				// insertion order is removed first. For example, caching a 21st bitmap evicts the
				// earliest and keeps the size at 20. Putting an existing key again keeps its old
				// position, so eviction follows first insertion, not use.
				if (map.size() < MAX_IMAGE_IN_MEMORY) {
					map.put(key, bitmap);
				} else {
					Iterator<String> itr = map.keySet().iterator();
					if (itr.hasNext()) {
						String oldUrl = itr.next();
						try {
							map.remove(oldUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						map.put(key, bitmap);
					}
				}
			}
		}
	}
	
	public synchronized Bitmap getDrawableFromCache(String imageUrl) {
		HashMap<String, Bitmap> map = getMemoCache();
		return map.get(Util.getFileNameFromUrl(imageUrl));
		
	}
	
	/**
	 * 释放CacheManager中的内存缓存
	 */
	public void clearFromMemory(boolean isFromDestroy) {
		if (mNewIcons != null) {
			mNewIcons.clear();
			mNewIcons = null;
		}
		
		if (mDrawableMaps != null) {
			mDrawableMaps.clear();
			mDrawableMaps = null;
		}
		
		if (mDrawableCache != null) {
			mDrawableCache.clear();
			mDrawableCache = null;
		}
		
		// Later getInstance calls get a new, empty cache.
		mInstance = null;
		
		System.gc();
		
	}
	
	public synchronized void clearCachePart(String[] names) {
		
		if (names != null && names.length > 0) {
			HashMap<String, Bitmap> map = getMemoCache();
			for (String name : names) {
				map.remove(name);
			}
		}
	}
	
	public void cacheView(int position, View view) {
		mViewMap.put(position, view);
	}
	
	/**
	 * Only checks that position lies in 0..14, not that a view was actually cached there.
	 */
	public boolean isExistView(int position) {
		boolean result = false;
		
		if (position >= 0 && position < MAX_VIEW_COUNTS) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Returns -1 for positions 0..14 and position % 15 otherwise; for example, 32 gives 2.
	 */
	public int getCachePosition(int position) {
		
		int result = -1;
		
		if (!isExistView(position)) {
			result = position % MAX_VIEW_COUNTS;
		}
		
		return result;
	}
	
	public View getCacheView(int position, boolean isFromScroll) {
		
		View view = null;
		
		// Positions from 15 on share the view in slot position % 15; for example, position 17 uses
		// slot 2. When called while scrolling, the bitmap in that view's R.id.temp child is
		// cleared so the previous image does not show.
		if (position >= MAX_VIEW_COUNTS) {
			int pos = position % MAX_VIEW_COUNTS;
			view = mViewMap.get(pos);
			if (isFromScroll) {
				MyScaleImageView1 item = (MyScaleImageView1) view
						.findViewById(R.id.temp);
				item.setImageBitmap(null);
			}
		} else {
			view = mViewMap.get(position);
		}
		
		return view;
	}
}
