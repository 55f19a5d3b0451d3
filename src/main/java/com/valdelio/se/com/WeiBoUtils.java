/*
 * Static helpers for two microblog accounts. The checkOut methods clear a shared login flag on
 * BaseImplActivity and drop that account's access token. The doLogin methods open
 * WeiboShareLoginActivity with an integer "type" extra that selects the account: 0 or 1. The two
 * isOpen flags are public and mutable.
 */
package com.valdelio.se.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valdelio.se.activity.base.BaseImplActivity;
import com.valdelio.se.sina.weibo.Weibo;
import com.valdelio.se.tencent.weibo.OAuthV1Client;
import com.valdelio.se.ui.WeiboShareLoginActivity;

public class WeiBoUtils {
    public static boolean isOpenSinaWeiBo = true;
    public static boolean isOpenQQWeiBo = true;


    public static void checkOutSina(BaseImplActivity baseActivity) {
        BaseImplActivity.isSinaLogin = false;
        Weibo.getInstance().setAccessToken(null);// 置空Access_Token
    }

    public static void checkOutQQ(BaseImplActivity baseActivity) {
        BaseImplActivity.isQQLogin = false;
        // A failure while clearing the token is printed and swallowed, so the login flag stays
        // false even if the token reset throws.
        try {
            OAuthV1Client.accessToken(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录新浪微博
     */
    public static void doSinaLogin(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WeiboShareLoginActivity.class);
        Bundle b = new Bundle();
        b.putInt("type", 0);// 0：新浪微博
        intent.putExtras(b);
        // The context must really be an Activity, because the cast on the next line throws
        // ClassCastException otherwise, after the login screen has already been started.
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * 登录腾讯微博
     */
    public static void doQQLogin(Context context) {
        // Same flow as doSinaLogin, and only the type value differs: 1 instead of 0.
        Intent intent = new Intent();
        intent.setClass(context, WeiboShareLoginActivity.class);
        Bundle b = new Bundle();
        b.putInt("type", 1);// 1:腾讯微博
        intent.putExtras(b);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
}
