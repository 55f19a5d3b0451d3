/*
 * Helpers for external storage and local image files. Each method first checks that external
 * storage is MEDIA_MOUNTED and otherwise gives up with false, null or a toast. The delete helpers
 * walk a directory tree removing files, getFileSize walks it summing lengths, and
 * getBitmapFileFromPath decodes an image in two passes to get a scaled-down bitmap.
 */
package com.valdelio.se.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.valdelio.se.R;
import com.valdelio.se.ui.HomeActivity;

import java.io.File;

/**
 * sdcard管理
 * 
 */
public class FileUtils {

	/**
	 * 判断sdcard是否被挂载
	 * 
	 * @return
	 */
	public static boolean isSDCardMounted() {
		// Any exception while reading the storage state counts as not mounted.
		try {
			boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
			if (sdCardExist) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/*****************************************************************************
	 * 删除目录下的文件
	 * 
	 * @param file
	 *            File 要清空的目录
	 * @return boolean
	 */

	public static boolean delSDFile(Context context, File file) {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				if (file.exists()) {
					// listFiles gives null when file is not a directory, so the loop throws and
					// the catch returns false. Only files are deleted: subdirectories are emptied
					// through the one-argument overload but kept.
					File[] fileList = file.listFiles();
					for (int i = 0; i < fileList.length; i++) {
						if (fileList[i].isDirectory()) {
							delSDFile(fileList[i]);
						} else {
							fileList[i].delete();
							LogUtils.d("filepath", fileList[i].getPath() + "删除！");
						}
					}
				}
				// True whenever storage is mounted, even if the path is missing or a delete
				// returns false.
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean delSDFile(File file) {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				if (file.exists()) {
					File[] fileList = file.listFiles();
					for (int i = 0; i < fileList.length; i++) {
						if (fileList[i].isDirectory()) {
							delSDFile(fileList[i]);
						} else {
							fileList[i].delete();
							LogUtils.d("filepath", fileList[i].getPath() + "删除！");
						}
					}
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 下载到本地SDCard
	 * 
	 * @param context
	 */
	public static void downloadToLocal(Context context) {
		if ((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {
			// When isBigBitmap returns true for the current url, only the success toast is shown;
			// otherwise PhotoImageUtil does the download.
			if (PhotoImageUtil.isBigBitmap(HomeActivity.currentDownUrl)) {
				ToastBasic.showToast(R.string.photo_down_local_success);
			} else {
				PhotoImageUtil.downloadToLocal(context, HomeActivity.currentDownUrl);
			}
		} else {
			ToastBasic.showToast(context.getString(R.string.no_sdcard));
		}
	}

	/**
	 * 根据传入的图片存放路径获取转化为bitmap图片
	 * 
	 * @param picPath
	 *            String 图片存放路径
	 * @param imageHeight
	 *            int 缩放图片的高（因缩放的时候，缩放系数是根据高设定，所以只需要传入传入高即可）
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFileFromPath(String picPath, int imageHeight) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}

		File file = new File(picPath);

		if (!file.exists()) {
			return null;
		}

		Bitmap original = null;

		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass only reads the size into opts and allocates no pixels.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picPath, opts);
			// 获得缩放系数
			opts.inJustDecodeBounds = false;
			// The sample size is the height ratio, truncated: outHeight 1000 with imageHeight 300
			// gives 3.33, so 3. A source shorter than imageHeight gives 0, which is raised to 1 so
			// the image decodes at full size.
			int be = (int) ((float) opts.outHeight / imageHeight);
			LogUtils.d("recycle", "options.outHeight=" + opts.outHeight + "be=" + be + "imageHeight=" + imageHeight);
			if (be <= 0) {
				be = 1;
			}
			opts.inSampleSize = be;
			// If decoding fails or throws, the result stays null.
			original = BitmapFactory.decodeFile(picPath, opts);
		} catch (Exception e) {
		}

		return original;
	}

	/**
	 * 取得文件大小
	 * 
	 * @param f
	 * @return
	 * @throws Exception
	 */
	public static long getFileSize(File f) throws Exception {
		long size = 0;
		if (!f.exists()) {

		}
		// Recurses into subdirectories and adds up file lengths. A plain file or a missing path
		// has no listing, so it returns 0 and not its own length.
		File flist[] = f.listFiles();
		if (flist != null) {
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
			return size;
		} else {
			return 0;
		}

	}
}
