/*
 * A lazily created singleton that keeps views in 25 slots keyed by position modulo 25, so a later
 * view in the same slot replaces an earlier one. getInstance does not synchronise its null check.
 */
package com.valdelio.se.com;

import android.view.View;

import java.util.LinkedHashMap;

public class ViewCacheManager {

    private static ViewCacheManager mInstance;

    /**
     * Number of view slots. cacheView and getCacheView both wrap higher positions onto these.
     */
    private static final int MAX_VIEW_COUNTS = 25;

    private LinkedHashMap<Integer, View> mViewMap;

    private ViewCacheManager() {
        mViewMap = new LinkedHashMap<Integer, View>();
    }

    public static ViewCacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new ViewCacheManager();
        }
        return mInstance;
    }

    public void cacheView(int position, View v) {
        // Example: positions 3 and 28 both map to slot 3, so caching 28 overwrites the view stored
        // for 3, and getCacheView(3) then returns it.
        mViewMap.put(position % MAX_VIEW_COUNTS, v);
    }

    public View getCacheView(int position) {
        View v = null;
        if (position >= MAX_VIEW_COUNTS) {
            v = mViewMap.get(position % MAX_VIEW_COUNTS);
        } else {
            v = mViewMap.get(position);
        }
        return v;
    }
}
