/*
 * Shows simple message dialogs and a download progress dialog for an app update, and reacts to
 * download progress sent back through a Handler. creatCommonDialog and createCustomDialog store
 * the context as the activity, and the common dialog's OK button calls onClickYes here by
 * reflection. showDownLoadProgressDialog gives the handler to a FileDownLoaderUtil, whose messages
 * update the bar, report failure, or on completion finish the activity and call installUpdateApk.
 * All these paths share the activity field, so the most recent call decides which activity is
 * finished.
 */
package com.valdelio.se.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.valdelio.se.network.FileDownLoaderUtil;

import java.util.HashMap;

public class ApplicationDialogUtils {

    public static final String Dialog_Type_Info = "提示信息";
    public static final String Dialog_Type_Warning = "Warning";
    public static final String Dialog_Type_Error = "Error";

    private FileDownLoaderUtil fileDownLoader;

    private ProgressFormatDialog progressDialog;
    /**
     * Set only after a download failure, so OK on the failure dialog also finishes the activity;
     * other info dialogs just close.
     */
    boolean isFinishActivity = false;

    public void creatCommonDialog(String dialogType,String dialogMessage,Context context) {
        // The cast requires an Activity; any other Context type throws ClassCastException.
        activity = (Activity)context;
        AlertCommonDialogConfig dialogConfig = new AlertCommonDialogConfig();
        dialogConfig.setTitle(dialogType);
        dialogConfig.setMessage(dialogMessage);
        dialogConfig.setYesButton("确定");
        // Must match the public onClickYes(DialogInterface, HashMap) below, which
        // AlertCommonDialog finds by reflection on this object.
        dialogConfig.setYesButtonClickName("onClickYes");
        dialogConfig.setYesButtonClickMethodParam(new HashMap());
        dialogConfig.setEventClickobj(this);
        AlertCommonDialog dialog = new AlertCommonDialog(dialogConfig);
        dialog.showAlertDialog(context);
    }


    public void createCustomDialog( AlertCommonDialogConfig config,Context context) {
        if (context == null) {
            // With no context given, the activity from ResourceManagerUtils is used instead.
            context = ResourceManagerUtils.getActivity();
        }
        activity = (Activity)context;
        AlertCommonDialog dialog = new AlertCommonDialog(config);
        dialog.showAlertDialog(context);
    }



	@SuppressWarnings({ "rawtypes" })
    public void onClickYes(DialogInterface dialog ,HashMap params) {
        dialog.dismiss();
        if(isFinishActivity){
            activity.finish();
        }
    }




    /**
     * Bound to the Looper of the thread that creates this object. Code -1 means failure, 1 means
     * progress with "size" in the data bundle, and 2 means finished; other codes are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case -1:
                progressDialog.dismiss();
                creatCommonDialog(Dialog_Type_Info,"file download falsed  ,Please try again",activity);
                isFinishActivity = true;
                break;
            case 1:
                int size = msg.getData().getInt("size");
                progressDialog.setDProgress(size);
                break;
            case 2:
                progressDialog.setMessage("File Download Finish");
                progressDialog.dismiss();
                activity.finish();
                fileDownLoader.installUpdateApk(activity);
                break;
            default:
                break;
            }
        }
    };

    public Activity activity;


    public void showDownLoadProgressDialog(Context context, String url) {
        // Nothing happens when CommonUtils.isNull reports the url. The maximum comes from
        // getFileSize right after the downloader is built, before fileDownLoad starts.
        if (!CommonUtils.isNull(url)) {
            activity = (Activity) context;
            progressDialog = new ProgressFormatDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle("System Update");
            fileDownLoader = new FileDownLoaderUtil(handler, url);
            progressDialog.setMessage(" File " + fileDownLoader.getFileName()+ " downloading... ");
            progressDialog.setDMax(fileDownLoader.getFileSize());
            progressDialog.setCancelable(false);
            // 显示提示框
            progressDialog.show();
            // 开始下载文件
            fileDownLoader.fileDownLoad();
        }
    }
}
