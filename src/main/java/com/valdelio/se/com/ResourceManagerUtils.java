/*
 * Holds process-wide static references (an app context, the current activity, a local data
 * service) and looks up text resources, views and string arrays through them. The setters and
 * getters just read and write these unsynchronised static fields. getMultResourceObject and
 * getStockBaseInfoToList read resources through the stored context, so setAppContext, or
 * getMultResourceObjectToAcvity (which stores the activity it is given as that context), must run
 * first. Without a context, the first of them returns null and the second throws.
 */
package com.valdelio.se.com;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.valdelio.se.activity.base.BaseActivity;
import com.valdelio.se.service.BasicLocalDataService;
import com.valdelio.se.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceManagerUtils {
    private static Context context;
    private static BaseActivity activity;
    private static BasicLocalDataService localService;

    /**
     * Private constructor: all members are static, so no instance is ever made.
     */
    private ResourceManagerUtils() {
    }

    public static BasicLocalDataService getLocalService() {
        return localService;
    }

    /**
     * Logs only for a non-null service, but null is still stored and clears the previous service.
     */
    public static void setLocalService(BasicLocalDataService localService) {
        if (localService != null) {
            LogUtils.d("setLocalService", "true");
        }
        ResourceManagerUtils.localService = localService;
    }

    public static void setAppContext(Context ctx) {
        context = ctx;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Activity getActivity() {
        return ResourceManagerUtils.activity;
    }

    /**
     * Stores a BaseActivity, which getActivity hands back typed only as Activity.
     */
    public static void setActivity(BaseActivity act) {
        ResourceManagerUtils.activity = act;
    }

    /**
     * Get Multiple Resource Object
     *
     * @param resIdArray Resource ID Array
     * @return List
     */
    @SuppressWarnings("rawtypes")
    public static ArrayList getMultResourceObject(int[] resIdArray) {
        // Null or empty input yields null, not an empty list.
        if ((null == resIdArray) || (0 == resIdArray.length))
            return null;
        ArrayList list = new ArrayList();
        int arrSize = resIdArray.length;
        int i = 0;
        // Any failure, such as an unknown resource ID or a null context, drops the texts already
        // gathered and returns null. For example, IDs {a, b} where b is missing give null, not a
        // one-item list.
        try {
            while (i < arrSize) {
                LogUtils.d("getMultResourceObject",
                        "get Resource ID : 0x"
                                + Integer.toHexString(resIdArray[i]));
                // getText keeps styling spans, so the items are CharSequence and need not be plain
                // String.
                CharSequence text = context.getResources().getText(
                        resIdArray[i]);
                list.add(text);
                i++;
            }
        } catch (Exception e) {
            return null;
        }
        return list;
    }

    /**
     * Get multiple Resource Object from the Activity finding
     *
     * @throws ApplicationException
     */
    @SuppressWarnings("rawtypes")
    public static ArrayList getMultResourceObjectToAcvity(int[] objResIdArray,
                                                          Activity actObj) throws ApplicationException {
        if ((null == objResIdArray) || (0 == objResIdArray.length))
            return null;
        int i = 0;
        ArrayList<View> list = new ArrayList<View>();
        int arrSize = objResIdArray.length;
        // Side effect: the given activity replaces the shared app context that the other lookups
        // use.
        setAppContext(actObj);
        try {
            while (i < arrSize) {
                // findViewById returns null for an ID missing from the layout, and that null is
                // still added, so list positions match input positions.
                View viewObj = actObj.findViewById(objResIdArray[i]);
                list.add(viewObj);
                i++;
            }
        } catch (Exception e) {
            LogUtils.e("getMultResourceObjectToAcvity", e.getMessage()
                    .toString());
            return null;
        }
        return list;
    }

    /**
     * Get Stocks BaseInfo ArrayString
     */

    public static List getStockBaseInfoToList(int stockBaseInfoResId) {
        // Unlike getMultResourceObject, nothing here is caught: a null context or an unknown array
        // ID throws to the caller.
        String[] stockBaseInfoArr = context.getResources().getStringArray(
                stockBaseInfoResId);
        // Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
        // UnsupportedOperationException.
        return Arrays.asList(stockBaseInfoArr);
    }
}
