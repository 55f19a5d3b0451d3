/*
 * A NameValuePair list whose add drops any pair whose value QStrOperate.hasValue rejects,
 * returning false instead of storing it.
 */
package com.valdelio.se.tencent.weibo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class QArrayList extends ArrayList<NameValuePair> {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean add(NameValuePair object) {
		if(QStrOperate.hasValue(object.getValue()))
		{
			return super.add(object);
		}
		return false;
	}
	
	
}
