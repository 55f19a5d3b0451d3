/*
 * Downloads one file into the external storage root on worker threads. It reports to the caller's
 * Handler: message 1 with a running byte count, 2 when done, and -1 on failure. The file name is
 * the URL's last path segment. fileDownLoad writes the file and installUpdateApk opens that same
 * file, so call install only after message 2. getFileSize probes the length separately, so a
 * progress dialog can be given its maximum.
 */
package com.valdelio.se.network;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.valdelio.se.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载更新文件到SD卡根目录。进度通过handler通知：1 进度（"size"为已下载字节数），2 完成，-1 失败
 */
public class FileDownLoaderUtil {

	private Handler handler;
	private String url;
	private String fileName;
	/**
	 * The field is volatile because the probe thread writes it and the calling thread reads it
	 * after join.
	 */
	private volatile int fileSize = -1;

	public FileDownLoaderUtil(Handler handler, String url) {
		this.handler = handler;
		this.url = url;
		// For a URL ending in "/files/app.apk" the name is "app.apk"; a URL without a path segment
		// gives null.
		this.fileName = Uri.parse(url).getLastPathSegment();
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * 在UI线程调用：另起线程向服务器取Content-Length并等待其结果（最多10秒），失败为-1
	 */
	public int getFileSize() {
		Thread t = new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					fileSize = conn.getContentLength();
					conn.disconnect();
				} catch (Exception e) {
					LogUtils.e("getFileSize", e.toString());
				}
			}
		};
		t.start();
		try {
			// The caller waits at most 10 seconds. If the probe has not finished, the value
			// returned is whatever fileSize held, -1 if never set. The 10-second connect timeout
			// bounds the probe thread itself.
			t.join(10000);
		} catch (InterruptedException e) {
		}
		return fileSize;
	}

	private File getFile() {
		return new File(Environment.getExternalStorageDirectory(), fileName);
	}

	public void fileDownLoad() {
		new Thread() {
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					// Any status other than 200 counts as a failure and ends in the -1 message,
					// before any file is created.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new Exception("response " + conn.getResponseCode());
					}
					is = conn.getInputStream();
					fos = new FileOutputStream(getFile());
					byte[] buf = new byte[4096];
					int done = 0;
					int len;
					while ((len = is.read(buf)) != -1) {
						fos.write(buf, 0, len);
						done += len;
						// A message goes out after every chunk of up to 4096 bytes, with the
						// cumulative total rather than the chunk size, so the receiver can pass it
						// straight to setDProgress.
						Message msg = handler.obtainMessage(1);
						Bundle data = new Bundle();
						data.putInt("size", done);
						msg.setData(data);
						handler.sendMessage(msg);
					}
					fos.flush();
					// Completion is sent only after the whole stream has been written and flushed;
					// the streams are closed afterwards in finally.
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					LogUtils.e("fileDownLoad", e.toString());
					// Both network and file errors end here; a partly written file stays on disk.
					handler.sendEmptyMessage(-1);
				} finally {
					try {
						if (is != null) is.close();
						if (fos != null) fos.close();
					} catch (Exception e) {
					}
				}
			}
		}.start();
	}

	/**
	 * 打开下载好的apk进行安装
	 */
	public void installUpdateApk(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// NEW_TASK is added so the package installer opens as its own task; the MIME type is what
		// routes the intent to the installer.
		intent.setDataAndType(Uri.fromFile(getFile()), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
