/*
 * Provides the data-resolve hooks: getRequestPackage and getData return null whether or not their
 * argument is null. A private helper wraps a string payload in a one-element list, and another
 * private helper reports whether a string array is null or empty.
 */
package com.valdelio.se.event.impl;

import com.valdelio.se.com.CommonUtils;
import com.valdelio.se.data.request.DataPackage;
import com.valdelio.se.data.resolver.DataResolveInterface;
import com.valdelio.se.request.ActivityRequestContext;

import java.util.ArrayList;

public class DataResolveInterfaceImpl implements DataResolveInterface {

	public DataPackage getRequestPackage(ActivityRequestContext requestParam) {
		if (requestParam == null) {
			return null;
		}
		requestParam.getRequestID();
		return null;
	}

	public ArrayList<?> getData(DataPackage dataPackage) {
		if (dataPackage == null) {
			return null;
		}
		dataPackage.getRequestID();
		return null;
	}

	private ArrayList<?> arrayToHomeBeanList(int requestID,
			DataPackage dataPackage) throws Exception {
		// The payload must be a String, or this cast throws ClassCastException; when
		// CommonUtils.isNull accepts it, the result is null rather than an empty list.
		String tempData = (String) dataPackage.getData();
		ArrayList lst;
		if (CommonUtils.isNull(tempData)) {
			lst = null;
		} else {
			lst = new ArrayList();
			lst.add(tempData);
		}
		return lst;
	}

	/** 分隔符 */
	public static final String COMPARTA = ";";

	/** 二级分割符 */
	public static final String COMPARTB = ",";

	/**
	 * 判断是否为空数组
	 */
	private static final boolean isEmptyArray(final String[] arry) {
		return arry == null || arry.length == 0;
	}

}
