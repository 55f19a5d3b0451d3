/*
 * Runs the launch screen: it fills shared static fields on Utility with screen size, app version,
 * device model and network state, then decides whether to offer an update or go to the home
 * screen. setViewsProperty gathers this data, deletes a leftover apk from external storage and
 * calls splashMoveNextActivity. That method starts a worker thread, which waits 500 ms and calls
 * checkUpdate. checkUpdate reads update data as "version,url". When the listed version is newer,
 * it posts a message to msgHandler, which shows an update dialog on the main thread. Otherwise
 * moveToHome waits out the splash delay and opens HomeActivity. The updateUrl field carries the
 * download address from checkUpdate to the accept button.
 */
package com.valdelio.se.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.valdelio.se.R;
import com.valdelio.se.activity.base.BaseImplActivity;
import com.valdelio.se.com.ApplicationDialogUtils;
import com.valdelio.se.com.ApplicationException;
import com.valdelio.se.com.CommonUtils;
import com.valdelio.se.request.APIRequest;
import com.valdelio.se.util.LogUtils;
import com.valdelio.se.util.SharedPreferencesManager;
import com.valdelio.se.util.Utility;

import java.io.File;

public class SplashActivity extends BaseImplActivity
{

    /**
     * Reset to true in setViewsProperty and then replaced by the result of Utility.checkNetwork.
     * When it ends up false, splashMoveNextActivity only shows a toast, and the screen neither
     * checks for updates nor navigates.
     */
    public static boolean isCheckNetwork = true;

    /**
     * Nothing in this class sets it to true, so the width bucket selection in setViewsProperty
     * always runs.
     */
    private boolean isDefinedDisplay = false;

    private String[] sizes1;

    /**
     * Chosen from the screen width together with heightDefinedDisplay. For example, a width of 360
     * falls in the 300–449 bucket and gives 320 by 480.
     */
    private int widthDefinedDisplay;

    private int heightDefinedDisplay;

    /**
     * The second comma-separated field of the update data. It is written on the worker thread in
     * checkUpdate and read later by positiveButtonListener when the user accepts.
     */
    private String updateUrl;

    @Override
    public String setLayoutName()
    {
        // Sets pageId as a side effect before it returns the layout name.
        pageId = Utility.SPLASH_PAGE;
        return "splash_layout";
    }

    @Override
    public Object setEventHandlerInterface() throws ApplicationException
    {
        return null;
    }

    @Override
    public void setViewsProperty()
    {
        super.setViewsProperty();
        APIRequest.requestSoftUpdateInfo(getApplicationContext(), this);//请求软件更新信息
        isCheckNetwork = true;
        Utility.userinfo = null;
        Utility.splashTag = 1;

        // 获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        Utility.systemWidth = dm.widthPixels;
        Utility.systemHeight = dm.heightPixels;
        Drawable drawable = getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
        Utility.screenWidth = Utility.systemWidth;
        // Subtracts the intrinsic height of a system phone-call status icon from the full height.
        // For example, an 800 px display with a 38 px icon gives a screenHeight of 762.
        Utility.screenHeight = Utility.systemHeight - drawable.getIntrinsicHeight();
        LogUtils.d("sys height=" + Utility.systemHeight, "@@sys width=" + Utility.systemWidth);
        /**
         * 获取版本信息
         */
        PackageManager pkManager = getPackageManager();
        try
        {
            // Flags 0 asks only for basic package info. If the lookup fails, the catch below is
            // empty, so VERSIONNAME and VERSIONCODE keep their earlier values.
            PackageInfo pkInfo = pkManager.getPackageInfo(this.getPackageName(), 0);
            Utility.VERSIONNAME = pkInfo.versionName;
            Utility.VERSIONCODE = pkInfo.versionCode;

        }
        catch (PackageManager.NameNotFoundException e)
        {
        }

        // 删除存放在外存卡上的apk文件
        if (this.delSDFile("ValdeLioSe.apk"))
        {
            LogUtils.d("filepath", "删除成功！");
        }
        StringBuffer sb = new StringBuffer();
        sb.append(Utility.systemWidth);
        sb.append("*");
        sb.append(Utility.systemHeight);

        LogUtils.d("分辨率", sb.toString());
        getResources().getStringArray(R.array.resolution);
        if (!isDefinedDisplay)
        {
            // The buckets are: below 300 gives 240x320, 300 to 449 gives 320x480, 450 to 500
            // inclusive gives 480x800, and above 500 gives 640x960. A 480 px wide screen therefore
            // lands on 480x800.
            if (Utility.systemWidth < 300)
            {
                widthDefinedDisplay = 240;
                heightDefinedDisplay = 320;
            }
            else if (Utility.systemWidth >= 300 && Utility.systemWidth < 450)
            {
                widthDefinedDisplay = 320;
                heightDefinedDisplay = 480;
            }
            else if (Utility.systemWidth >= 450 && Utility.systemWidth <= 500)
            {
                widthDefinedDisplay = 480;
                heightDefinedDisplay = 800;
            }
            else if (Utility.systemWidth > 500)
            {
                widthDefinedDisplay = 640;
                heightDefinedDisplay = 960;
            }
        }

        Utility.phoneMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        Utility.DEVICEID = Utility.phoneMgr.getDeviceId();
        Utility.DEVICE = android.os.Build.MODEL;

        LogUtils.d("SplashActivity", "onCreate");
        // This result decides which branch splashMoveNextActivity takes when it is called just
        // below.
        isCheckNetwork = Utility.checkNetwork(this, Utility.phoneMgr);
        SharedPreferencesManager.readWeiboShare(this);
        // 检查更新后跳转到主界面
        splashMoveNextActivity();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    public void splashMoveNextActivity()
    {
        LogUtils.d("splash", "splashMoveNextActivity");
        if (!isCheckNetwork)
        {
            Utility.showInfo(this, "当前没有可用网络,请检查网络设置!", Toast.LENGTH_LONG);
        } else
        { // 判断版本号
            // The delay and the later sleep in moveToHome run on this thread, so the UI thread is
            // not blocked while the splash is shown.
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    // 判断是否新版本
                    try
                    {
                        Thread.sleep(500);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    checkUpdate();

                }
            }).start();

        }
    }

    /**
     * 检查是否新版本
     */
    private void checkUpdate()
    {
        try
        {
            // The data is expected to look like "2.1,<download address>". If there are fewer than
            // two fields, the array access throws, and the catch sends the user home.
            String updateResult = Utility.getSoftUpdateData(this);
            LogUtils.e("updateResult", updateResult);
            String[] updateStr = CommonUtils.split(updateResult, ",");
            updateUrl = updateStr[1];//升级下载地址
            // A negative result means the installed version is older, for example "1.0" against
            // "2.1". An equal or newer version goes straight to moveToHome on this worker thread.
            if (Utility.compareVersion(Utility.VERSIONNAME, updateStr[0]) < 0)//当前版本号比更新版本号旧
            {
                if (updateUrl != null)
                {
                    // The dialog needs the main thread, so the version name is passed in a Bundle
                    // to msgHandler rather than shown from here.
                    Message message = new Message();
                    message.what = 1;
                    Bundle data = new Bundle();
                    data.putString("VersionName", updateStr[0]);
                    message.setData(data);
                    msgHandler.sendMessage(message);
                }
            } else
            {
                moveToHome();//不更新跳转到首页
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            moveToHome();//不更新跳转到首页
        }
    }

    /**
     * Created while the activity is constructed, so the no-argument Handler is bound to that
     * thread's looper, and handleMessage runs there.
     */
    Handler msgHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Only what == 1 has an action. Any other code is ignored, and exceptions from dialog
            // are swallowed.
            String versionName = msg.getData().getString("VersionName");
            try
            {
                switch (msg.what)
                {
                    case 1:
                        dialog(versionName);
                        break;
                }
            } catch (Exception e)
            {
            }
            super.handleMessage(msg);
        }
    };

    protected void dialog(String versionName)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The version name from checkUpdate is placed in the middle of the prompt text.
        builder.setMessage("新版隐身色客户端" + versionName + "已上线，请及时更新！");
        builder.setTitle("提示");
        builder.setPositiveButton("确 定", positiveButtonListener);
        builder.setNegativeButton("取 消", negativeButtonListener);
        builder.create().show();
    }

    /**
     * 确定按钮监听器
     */
    protected DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
            // The dialog is dismissed first, and then the download progress dialog starts with the
            // updateUrl that checkUpdate stored.
            dialog.dismiss();
            ApplicationDialogUtils dialogUtils = new ApplicationDialogUtils();
            dialogUtils.showDownLoadProgressDialog(SplashActivity.this, updateUrl);
        }
    };

    /**
     * 取消按钮监听器
     */
    protected DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener()
    {

        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            // moveToHome waits for the splash time, so it runs off the main thread.
            new Thread(new Runnable()
            {
                public void run()
                {
                    moveToHome();
                }
            }).start();
        }
    };

    private void moveToHome()
    {
        try
        {
            // Blocks the calling thread for the splash length, which is why both callers run it
            // off the main thread.
            Thread.sleep(Utility.SPLASH_DISPLAY_LENGHT);
        } catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        // finish is called before the next activity starts, so the splash does not stay in the
        // back stack behind HomeActivity.
        finish();
        moveNextActivity(HomeActivity.class, null, Utility.DEFAULT_MOVETYEP);
    }

    private void addSelfShortcut()
    {
        // A flag in shared preferences makes this happen once. The flag is written only after the
        // broadcast is sent, and the "duplicate" extra asks the launcher not to add a second icon.
        if (!SharedPreferencesManager.isShortcutCreated(this))
        {
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutIntent.putExtra("android.intent.extra.shortcut.NAME", getResources().getString(R.string.app_name));// 获取快捷键的名称
            Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.yinshense_logo);// 获取快捷键的图标
            shortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", icon);// 显示快捷图标
            shortcutIntent.putExtra("duplicate", false);// 不允许重复创建
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The shortcut opens this launch screen again, so startup always passes through the
            // update check.
            intent.setClass(this, SplashActivity.class);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            sendBroadcast(shortcutIntent);
            SharedPreferencesManager.writeShortcutCreated(this);
        }
    }

    /**
     * These overrides answer the base class with false: this is not the main activity, it binds no
     * service and registers no receiver.
     */
    @Override
    public boolean isMainActivity()
    {

        return false;
    }

    @Override
    public boolean isNeedBindService()
    {
        return false;
    }

    @Override
    public void clear()
    {
        super.clear();
    }

    @Override
    public boolean isRegisterReceiver()
    {
        return false;
    }

    // *******************
    // * 函数名: delSDFile
    // * 说明：删除存放在SD上的文件
    // * 参数：文件名
    // * 返回值：文件存在并已删除时为true
    // ********************
    private boolean delSDFile(String fileName)
    {
        // Builds the path as the external storage root plus "/" plus the name. It returns true
        // only when a regular file existed and delete succeeded; directories are never removed.
        boolean result = false;
        // 获取外部存储设备的目录
        File SDCardRoot = Environment.getExternalStorageDirectory();
        File file = new File(SDCardRoot.getPath() + "/" + fileName);
        if (file != null && file.exists() && !file.isDirectory())
        {
            result = file.delete();
        }

        return result;
    }

}
