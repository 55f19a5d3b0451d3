/*
 * Keeps request parameters as two parallel lists, so index i of the keys and index i of the values
 * always form one pair. add is the only writer and appends to both, and lookups go by position or
 * by key.
 */
package com.valdelio.se.sina.weibo;

import java.util.ArrayList;

/**
 * 按加入顺序保存的请求参数
 */
public class WeiboParameters {

	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mValues = new ArrayList<String>();

	public WeiboParameters() {
	}

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int location) {
		return mKeys.get(location);
	}

	public String getValue(int location) {
		return mValues.get(location);
	}

	public String getValue(String key) {
		// Duplicate keys are allowed, and lookup by key returns the value of the first pair added
		// with that key. It returns null when the key is absent.
		int i = mKeys.indexOf(key);
		return i < 0 ? null : mValues.get(i);
	}

}
