/*
 * Single background thread that fetches images by URL and hands the results to callbacks through a
 * Handler created by the first getInstance caller. downloadWithCache tries CacheManager, then a
 * copy stored by PhotoImageUtil, and queues a download only when both miss; downloadWithoutCache
 * always queues. addDownloadItem pushes onto the front of a small shared queue and notifies run(),
 * which drains it newest first, caches and stores each fetched image, and posts the item with a
 * Res to its callback. stopThread clears the queue and resets the singleton, which ends the loop.
 */
package com.valdelio.se.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.valdelio.se.util.PhotoImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片下载线程类
 */
public class ImageDownThread extends Thread {
	/**
	 * Queue cap: once more than 3 items wait, the last one is dropped before a new one goes in
	 * front, so at most 4 wait at a time. For example, at size 4 an add removes one and inserts
	 * one, leaving the size at 4.
	 */
	private final static int TASK_COUNTS = 3;
	/**
	 * 回调接口，当下载完成后会通过它更新UI
	 */
	public interface ImageDownloadCallback {
		public void update(Res res);
	}
	
	private List<ImageDownloadItem> queue = null;
	private Handler handler;
	private static ImageDownThread imageDownloadThread = null;
	private static Context mContext;
	
	public class Res {
		private String id;
		private String url;
		private Bitmap bitmap;
		
		private boolean isLoadView;
		
		/**
		 * isLoadView is true only for items that had no URL.
		 */
		Res(String id, String url, Bitmap bitmap, boolean isLoadView) {
			this.id = id;
			this.url = url;
			this.bitmap = bitmap;
			
			this.isLoadView = isLoadView;
		}
		
		public String getId() {
			return id;
		}
		
		public void setId(String id) {
			this.id = id;
		}
		
		public String getUrl() {
			return url;
		}
		
		public void setUrl(String url) {
			this.url = url;
		}
		
		public Bitmap getBitmap() {
			return bitmap;
		}
		
		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		
		public boolean isLoadView() {
			return isLoadView;
		}
		
		public void setLoadView(boolean isLoadView) {
			this.isLoadView = isLoadView;
		}
		
	}
	
	public static class ImageDownloadItem {
		public String id;
		public String imageUrl;
		public Res cacheBitmap;
		public ImageDownloadCallback callback;
	}
	
	private ImageDownThread() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ImageDownloadItem item = (ImageDownloadItem) msg.obj;
				Res res = item.cacheBitmap;
				item.callback.update(res);
			}
		};
	}
	
	/**
	 * Creates and starts the thread only on the first call, or after stopThread. The context from
	 * that call is used for all downloads, and later contexts are ignored.
	 */
	public static ImageDownThread getInstance(Context context) {
		if (imageDownloadThread == null) {
			imageDownloadThread = new ImageDownThread();
			imageDownloadThread.start();
			mContext = context;
		}
		return imageDownloadThread;
	}
	
	public boolean isDownload(String imageUrl) {
		boolean result = false;
		
		if (CacheManager.getInstance().existsDrawable(imageUrl)) {
			result = true;
		}
		
		return result;
	}
	
	public Bitmap downloadWithCache(ImageDownloadItem item) {
		
		Bitmap result = null;
		
		// Returns a bitmap at once on a memory hit, or on a stored-copy hit, which is also put
		// into memory. On a miss it returns null, and the callback later receives the result.
		if (CacheManager.getInstance().existsDrawable(item.imageUrl)) {
			result = CacheManager.getInstance().getDrawableFromCache(item.imageUrl);
		} else {
			Bitmap bitmap = PhotoImageUtil
					.getBitmapFromTempSDK(item.imageUrl);
			if (bitmap != null) {
				result = bitmap;
				CacheManager.getInstance().cacheDrawable(item.imageUrl, bitmap);
			} else {
				addDownloadItem(item);
			}
		}
		
		return result;
	}
	
	public void downloadWithoutCache(ImageDownloadItem item) {
		
		addDownloadItem(item);
	}
	
	/**
	 * Synchronized: run() takes items and waits under the same lock, and notify() wakes it.
	 */
	private synchronized void addDownloadItem(ImageDownloadItem item) {
		if (queue == null) {
			queue = new ArrayList<ImageDownloadItem>(2);
		} else {
			if (queue.size() > TASK_COUNTS) {
				queue.remove(queue.size() - 1);
			}
		}
		
		// Inserting at index 0, and taking from index 0 in run(), makes the most recent request
		// load first, while trimming drops the oldest waiting one.
		queue.add(0, item);
		notify();
	}
	
	@Override
	public void run() {
		
		Thread thisThread = Thread.currentThread();
		
		// The loop checks this after every wait. After stopThread, it ends the next time it is
		// woken or finds the queue not empty.
		while (thisThread == imageDownloadThread) {
			
			Bitmap image = null;
			
			while (true) {
				ImageDownloadItem param;
				synchronized (this) {
					// Only taking an item is locked; the download runs outside the lock, so
					// addDownloadItem is not blocked by it.
					if (queue == null || queue.isEmpty()) {
						break;
					}
					param = queue.remove(0);
				}
				
				if (param.imageUrl != null) {
					image = PhotoImageUtil.getImageFromUrls(param.imageUrl,
							mContext);
					// flag stays 0, so the Res carries image, which is null when the fetch failed;
					// the callback still runs, which tells the caller about the failure.
					int flag = 0;
					Bitmap scaleImage = null;

					if (image != null) {
						CacheManager.getInstance().cacheDrawable(param.imageUrl, image);
						PhotoImageUtil.storeTempPicToSDK(param.imageUrl, image);
					}
						if (param.callback != null) {
							Res res = new Res(param.id,
									param.imageUrl, (flag == 0) ? image
											: scaleImage,
									false);
							param.cacheBitmap = res;
							handlerMessage(param);
						}
					

				} else {
					if (param.callback != null) {
						// Items without a URL still reach their callback, with a Res that has no
						// bitmap and isLoadView set to true.
						Res res = new Res(param.id, null, null, true);
						param.cacheBitmap = res;
						handlerMessage(param);
					}
				}
			}
			
			try {
				synchronized (this) {
					// Waits only if nothing was queued after draining ended. Checking under the
					// lock keeps a notify sent between the drain and this wait from being lost.
					if (queue == null || queue.isEmpty()) {
						wait();
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the bitmap it was given, unchanged.
	 */
	private Bitmap dealExceedScreenImg(String url, Bitmap image) {
		return image;
	}
	
	/**
	 * Rewrites the URL's scheme prefix to the thumbnail host and inserts _WIDTHxHEIGHT before
	 * .jpg; for example, width 100 and height 80 turn a.jpg into a_100x80.jpg.
	 */
	private String getScaleImgUrl(String baseUrl, int width, int height) {
		baseUrl = baseUrl.replace("http://",
				"http://minimg.hexun.com/");
		baseUrl = baseUrl
				.replace(".jpg", "_" + width + "x" + height + ".jpg");
		return baseUrl;
	}
	
	/**
	 * Posts the item to the handler so that callback.update runs on the handler's thread rather
	 * than the download thread.
	 */
	private void handlerMessage(ImageDownloadItem item) {
		Message msg = handler.obtainMessage();
		msg.obj = item;
		handler.sendMessage(msg);
	}
	
	/**
	 * Discards queued items; a later getInstance starts a new thread.
	 */
	public synchronized void stopThread() {
		if (queue != null) {
			queue.clear();
		}
		imageDownloadThread = null;
	}
	
}
