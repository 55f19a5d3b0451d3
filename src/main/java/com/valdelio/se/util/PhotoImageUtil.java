/*
 * Fetches image bitmaps over HTTP and either shows them in an ImageView through the shared
 * CacheManager, or writes them as PNG files into folders under external storage and has the media
 * scanner index them. Single loads run in BitmapDownloaderTask: its doInBackground fetches and
 * caches the bitmap, and its onPostExecute runs on the UI thread and picks a target by the type
 * code TO_CACHE or TO_SDCARD. A view is tied to its pending task by a DownloadDrawable that holds
 * the task weakly, so a newer request for the same view can find and cancel the older one. Batch
 * loads run in BitmapsDownloaderTask and report the ready URLs to a Handler.
 */
package com.valdelio.se.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valdelio.se.R;
import com.valdelio.se.com.CacheManager;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 图片下载工具类:
 * 1.图片下载到内存;
 * 2.图片下载到SD卡;
 * 3.图片下载到SD卡对应目录中;
 * 4.图片下载到SD卡临时对应目录中;
 * 5.图片插入到系统的相册;
 * 
 * @ClassName: PhotoImageUtil 
 * 
 * @Description: 图片下载工具类
 */
public class PhotoImageUtil {
	/** 完美大片存放地址 */
	public final static String ALBUM_PIC_DIR = "/.com.valdelio.se/ValdeLioSe";
	/** 临时大片存放地址 */
	public final static String TEMP_PIC_DIR = "/.com.valdelio.se/temp_pic/";
	
	/**
	 * Type codes passed as the fourth execute argument; onPostExecute switches on them to decide
	 * whether the result is shown in the view or written to a file.
	 */
	private static final int TO_CACHE = 1;
	private static final int TO_SDCARD = 2;
	private static String url;
	
	/**
	 * 下载图片到缓存
	 * @param context  上下文
	 * @param url 		图片地址
	 * @param imageView  imageView
	 * @param taskType  任务类型
	 * @param bar	进度条
	 */
	public static void downloadToCache(Context context, String url, ImageView imageView,
			int taskType, ProgressBar bar) {
		// A cache hit finishes at once on the calling thread, and no task is created.
		CacheManager instance = CacheManager.getInstance();
		if(instance.existsDrawable(url)){
			Bitmap cacheBitmap = instance.getDrawableFromCache(url);
			if(cacheBitmap != null){
				imageView.setImageBitmap(cacheBitmap);
				// The bar is hidden only when one was passed and it is still visible.
				if(bar != null && bar.getVisibility() == View.VISIBLE){ 
					bar.setVisibility(View.INVISIBLE); 
				}
			}
		}else{
			// False means the view already carries a live task for this same URL, so the duplicate
			// request is dropped rather than starting a second download.
			if (cancelPotentialBitmapDownload(url, imageView)) {
				BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
				// onPostExecute sets the bitmap only while this drawable is on the view.
				imageView.setImageDrawable(new DownloadDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null), task));
				// The argument order must match the casts in doInBackground: context, url, folder
				// (null because nothing is written), type code, task type, and the bar at index 5
				// so that onPostExecute can hide it.
				task.execute(context, url, null, TO_CACHE, taskType, bar);
			}
		}
	}

	/**
	 * 下载图片到SDCARD对应目录中
	 * @param context 上下文
	 * @param url 图片地址
	 */
	public static void downloadToLocal(Context context,String url) {
		// A null or empty URL fails at once with a toast, before any lookup.
		if(url == null || url.length() == 0){
			ToastBasic.showToast("下载失败!");
			return;
		}
		CacheManager instance = CacheManager.getInstance();
		// This is the same folder getBitmapFromSDK reads, so a file saved here is found by the
		// first check on a later call.
		String rootPath = Environment.getExternalStorageDirectory().toString()+ALBUM_PIC_DIR;
		File imageDir = new File(rootPath);
		// Lookup order is album folder, memory cache, temp folder, then network. A hit in the
		// album folder only reports success; every later source writes the bitmap into the album
		// folder.
		Bitmap bm = getBitmapFromSDK(url);
		if(bm != null){  //相册中
			LogUtils.e("downBitmap", "相册");
			ToastBasic.showToast(R.string.photo_down_local_success);
		}else{
			if(instance.existsDrawable(url)){ //缓存中
				LogUtils.e("downBitmap", "缓存");
				bm = instance.getDrawableFromCache(url);
				storeBitmapToSdcard(context, bm, imageDir, url);
			}else{   //临时缓存中
				bm = getBitmapFromTempSDK(url);
				if(bm != null){
					LogUtils.e("downBitmap", "临时缓存");
					storeBitmapToSdcard(context, bm, imageDir, url);
				}else{								//网络中
					if(Utility.checkNetwork(context)){
						LogUtils.e("downBitmap", "网络请求");
						// The task has no view and type TO_SDCARD with task type 3, so its
						// onPostExecute saves the result into imageDir instead of showing it.
						BitmapDownloaderTask task = new BitmapDownloaderTask(null);
						task.execute(context, url, imageDir, TO_SDCARD, 3);
					}else{
						ToastBasic.showToast(R.string.no_active_net);
					}
				}
			}
		}
	}

	/**
	 * <br>功能简述:方法用于图片下载到SDCARD
	 * @param context 上下文
	 * @param bm 
	 * @param rootPath
	 * @param url 
	 */
	public static void storeBitmapToSdcard(Context context, Bitmap bm, File rootPath, String url) {
		// A null bitmap does nothing: no file and no toast. Otherwise the whole image is encoded
		// as PNG in memory before the file is opened.
		if (bm != null) {   
			ByteArrayOutputStream baos = null;
			FileOutputStream fileOutputStream = null;   
			try {
				baos = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  //压缩位图  
				byte[] byteArray = baos.toByteArray();              // 创建byte数组  
				// Util.getFileNameFromUrl gives the same name that getBitmapFromSDK and
				// getBitmapFromTempSDK look up. A file already there under that name is
				// overwritten.
				String fileName = Util.getFileNameFromUrl(url);			// 文件名称
				// The mkdirs result is not checked; if the folder cannot be made, the
				// FileOutputStream constructor throws and the inner catch shows the failure toast.
				if (!rootPath.exists()) {  
					rootPath.mkdirs();  
				} 
				File mFile = new File(rootPath, fileName);  
				try {
					fileOutputStream = new FileOutputStream(mFile); // 创建文件流指向该文件 
					fileOutputStream.write(byteArray); // 写入文件  
					fileOutputStream.flush();
					ToastBasic.showToast(R.string.photo_down_local_success);
					// The scan request is sent only after the write and flush succeed, so the
					// gallery can list the new file.
					Uri data = Uri.fromFile(mFile);   // 通知图库更新  
					Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);  
					context.sendBroadcast(scannerIntent);
				} catch (Exception e) {  
					ToastBasic.showToast(R.string.photo_down_local_failed);
				}
			} finally{
				// Closing the ByteArrayOutputStream has no effect; closing the file stream
				// releases its descriptor.
				try {
					if (baos != null) {
						baos.close();
					}
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * <br>功能简述:方法用于插入系统相册
	 * @param context
	 * @param bm
	 * @param rootPath
	 * @param url
	 */
	public static void storeBitmapToAlbum(Context context, Bitmap bm, File rootPath, String url){
		// Inserts one row into the external images table, with only its title set to the name
		// derived from the URL.
		String fileName = Util.getFileNameFromUrl(url);			// 文件名称
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, fileName);
		context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
	
	/**
	 * <br>功能简述:方法用于把该图片储存到本地并得到图片文件
	 */
	public static File getBitmapFile(Bitmap bitmap, String url) {  
		// Writes the bitmap as PNG into a fixed folder directly under the external storage root
		// and returns that file. A failed write returns null. The storage state is not checked
		// first, so an unmounted card shows up as that null.
		ByteArrayOutputStream	baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos); // 压缩位图
		byte[] byteArray = baos.toByteArray(); // 创建byte数组
	    File file = Environment.getExternalStorageDirectory();
	    String fileName = Util.getFileNameFromUrl(url);// 文件名称
	    File mFile = new File(file + "/HeXun");
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
      File myCaptureFile = new File(mFile, fileName); 

      FileOutputStream fileOutputStream = null;
      try {
          fileOutputStream = new FileOutputStream(myCaptureFile); // 创建文件流指向该文件 
          fileOutputStream.write(byteArray); // 写入文件  
          fileOutputStream.flush();
   	 } catch (Exception e) {  
          myCaptureFile = null;
      } finally {
          try {
              if (fileOutputStream != null) {
                  fileOutputStream.close();
              }
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
	  return myCaptureFile;  
	}  
	 
	
	/**
	 * 下载线程开始前取消潜在的工作
	 * true:需要开始新的下载
	 * false:同一地址已在下载
	 */
	private static boolean cancelPotentialBitmapDownload(String url, ImageView imageView) {
		// A null view, or a view whose drawable is not a DownloadDrawable, has no task, so this
		// returns true.
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloadTask(imageView);
		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			// Example: the view's task loads a.png. A request for b.png stops and interrupts that
			// task and returns true; a second request for a.png returns false and leaves it
			// running.
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.stopDownBitmap();
				bitmapDownloaderTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * 得到当前下载任务
	 * @param imageView
	 * @return
	 */
	private static BitmapDownloaderTask getBitmapDownloadTask(ImageView imageView) {
		// Once onPostExecute calls setImageBitmap the DownloadDrawable is gone, so a finished load
		// no longer blocks or gets cancelled. A cleared weak reference also gives null.
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof DownloadDrawable) {
				DownloadDrawable downloadDrawable = (DownloadDrawable) drawable;
				return downloadDrawable.getBitmapDownloadTask();
			}
		}
		return null;
	}

	
	/**
	 * 根据网络图片路径,得到Bitmap图片
	 */
	public static Bitmap getImageFromUrl(String url) {
		// Only a 200 response is decoded; any other status returns null without reading the body.
		Bitmap bitmap = null;
		if (url == null)
			return null;
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				if(httpEntity == null ){
					return null;
				}
				InputStream is = null;
				try{
					is = httpEntity.getContent();
					BitmapFactory.Options o = new BitmapFactory.Options();
					// inPurgeable lets the system reclaim the decoded pixel memory when it needs
					// room.
					o.inPurgeable = true;
					// The whole body is buffered before decoding; decodeByteArray returns null for
					// bytes it cannot decode.
					byte[]  bitmapByte = getByteFromStream(is);
					bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, o);
				}finally{
					if(is != null){
						is.close();
					}
					// consumeContent releases whatever entity data is left.
					httpEntity.consumeContent();
				}
				
			}
		} catch (ClientProtocolException e) {
			httpRequest.abort();
			bitmap = null;
		} catch (UnknownHostException e){
			httpRequest.abort();
			bitmap = null;
		} catch (SocketTimeoutException e) { 
			httpRequest.abort();
			bitmap = null;
		} catch (IOException e) { 
			httpRequest.abort();
			bitmap = null;
		} catch (Exception e) {
			httpRequest.abort();
			bitmap = null;
		} catch (OutOfMemoryError e) {
			httpRequest.abort();
			bitmap = null;
		} finally {
			httpRequest.abort();
		}
		return bitmap;
	}
	
	
	
	/**
	 * 根据网络图片路径,得到Bitmap图片
	 */
	public static Bitmap getImageFromUrls(String url, Context context) {
		// Uses HttpURLConnection with 10-second connect and read timeouts, redirects followed and
		// caching off. A timeout also shows a toast; other failures are only logged. Each failure
		// returns null.
		Bitmap bitmap = null;
		if (url == null){
			return null;
		}
		InputStream is = null;
		try {
			URL urlPath = new URL(url);
			LogUtils.e("imageUtiles", url);
			HttpURLConnection conn = (HttpURLConnection) urlPath.openConnection();
			conn.setDoInput(true);	
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestMethod("GET");
			// getResponseCode sends the request; a status other than 200 returns null without
			// reading.
			if (200 == conn.getResponseCode()) {  
		        try {
		        	is = conn.getInputStream();
		        	BitmapFactory.Options o = new BitmapFactory.Options();
					o.inPurgeable = true;
					byte[]  bitmapByte = getByteFromStream(is);
					bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, o);
		        } finally {  
		            if(is != null){
		            	is.close();
		            }
		        }  
			} 
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			ToastBasic.showToast("数据请求超时,请重新加载");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return bitmap;
	}
	
	/**
	 * 根据网络图片路径,得到Bitmap图片
	 */
	public static Bitmap getImageFromUrls(String url) {
		// Sets only a 5-second connect timeout and does no status check. getInputStream throws for
		// error statuses, and the catches turn that into null.
		Bitmap bitmap = null;
		if (url == null){
			return null;
		}
		InputStream is = null;
		try {
			URL urlPath = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) urlPath.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
		        try {
		        	is = conn.getInputStream();
		        	BitmapFactory.Options o = new BitmapFactory.Options();
					o.inPurgeable = true;
					byte[]  bitmapByte = getByteFromStream(is);
					bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length, o);
		        } finally {  
		            if(is != null){
		            	is.close();
		            }
		        }  
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (EOFException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return bitmap;
	}

	/**
	 * 使用Stream以Byte[]形式取Head、Gallery等图像
	 * */
	public static byte[] getByteFromStream(InputStream in) throws IOException {
		// Reads in 1024-byte chunks until read returns -1. A 2500-byte body may arrive as 1024,
		// 1024 and 452 bytes. The stream is closed here, so a caller's own close later is a second
		// close.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		while (true) {
			int len = in.read(buffer);
			if (len == -1){
				break;
			}
			baos.write(buffer, 0, len);
		}
		in.close();
		return baos.toByteArray();
	}

	/**
	 * 下载多个图片到缓存中
	 * @param urls 图片的urls
	 * 注意:进入该方法之前,确保urls不能为空
	 * 如果网络图片或者网络有问题,该方法无任何响应!
	 */
	public static void downloadBitmapsToCache(String[] urls, Handler mHandler) {
		// Both lists are made lazily and stay null when nothing falls into them.
		CacheManager instance = CacheManager.getInstance();
		ArrayList<String> cacheUrls = null;
		ArrayList<String> downUrls = null;
		int len = urls.length;
		String url = null;
		for (int i = 0; i < len; i++) {
			url = urls[i];
			// Index 0 is never cached or fetched, so a one-element array leaves both lists null
			// and returns at the empty check below.
			if(i == 0){   //跳过第一张图片
				continue;
			}
			if(instance.existsDrawable(url)){ //缓存中已存在,无需重新下载
				if(cacheUrls == null){
					cacheUrls = new ArrayList<String>();
				}
				cacheUrls.add(url);
			}else{
				if(downUrls == null){
					downUrls = new ArrayList<String>();
				}
				downUrls.add(url);
			}
		}
		//不在缓存中的url去下载到缓存
		if(downUrls == null || downUrls.isEmpty()){
			return;
		}
		BitmapsDownloaderTask task = new BitmapsDownloaderTask();
		// The order must match the casts in doInBackground: download list, handler, then the
		// cached list, which may be null.
		task.execute(downUrls, mHandler, cacheUrls);
	}

	/**
	 * 下载多个任务
	 */
	static class BitmapsDownloaderTask extends AsyncTask<Object, Void, ArrayList<String>> {
		/**
		 * These fields are set in doInBackground and read in onPostExecute; AsyncTask makes the
		 * background writes visible on the UI thread.
		 */
		private ArrayList<String> urls;
		private Handler mHandler;
		private ArrayList<String> cacheUrls;
		private ArrayList<String> downloadUrls;
		
		@Override
		protected ArrayList<String> doInBackground(Object... params) {
			urls = (ArrayList<String>) params[0];
			mHandler = (Handler) params[1];
			cacheUrls = (ArrayList<String>) params[2];
			// The list is made only for a non-empty input; downloadBitmapsToCache always passes a
			// non-empty one.
			if(urls != null && urls.size() > 0){
				downloadUrls = new ArrayList<String>(urls.size());
			}
			CacheManager instance = CacheManager.getInstance();
			Bitmap bitmap;
			String url;
			int len = urls.size();
			for (int i = 0; i < len; i++) {
				url = urls.get(i);
				// The downloads run one after another on the background thread. A failed one is
				// neither cached nor returned.
				bitmap = getImageFromUrl(url);  
				if (bitmap != null) {  
					downloadUrls.add(url);
					instance.cacheDrawable(url, bitmap);
				}
			}
			// The result holds the new downloads first, in input order, then the cached URLs.
			// Example: downloads [b, c] where c fails, and cached [d], give [b, d].
			if(cacheUrls != null){
				downloadUrls.addAll(cacheUrls);
			}
			return downloadUrls;
		}

		@Override
		protected void onPostExecute(ArrayList<String> downSuccessUrls) {
			// An empty result sends no message.
			if(downSuccessUrls == null || downSuccessUrls.size() == 0){
				return;
			}
			Message msg = mHandler.obtainMessage();
			// what = 1 with obj as the list of URLs now in the cache; the receiving Handler must
			// check for this code.
			msg.what = 1;
			msg.obj = downSuccessUrls;
			mHandler.sendMessage(msg);
			super.onPostExecute(downSuccessUrls);
		}
	}

	/**
	 * 下载单个图片任务
	 */
	static class BitmapDownloaderTask extends AsyncTask<Object, Void, Bitmap> {
		private String url;
		/**
		 * Held weakly so that a pending download does not keep a discarded view alive; for tasks
		 * started from downloadToLocal it holds null.
		 */
		private final WeakReference<ImageView> imageViewReference;
		/**
		 * Set on the UI thread by cancelPotentialBitmapDownload and checked just before
		 * setImageBitmap, so a replaced request never overwrites the view.
		 */
		private boolean stopDown;
		private Context context;
		private File imageDir;
		private int type;
		private ProgressBar bar;
		private int taskType;
		private CacheManager cacheManager;
		
		public BitmapDownloaderTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			cacheManager = CacheManager.getInstance();
		}

		@Override
		protected Bitmap doInBackground(Object... params) {
			// The casts depend on the exact order of the execute arguments; a missing type or
			// taskType throws when the Integer is unboxed.
			context = (Context) params[0];
			url = (String) params[1];
			imageDir = (File) params[2];
			type = (Integer) params[3];
			taskType = (Integer) params[4];
			Bitmap bmp = PhotoImageUtil.getImageFromUrl(url);  
			// 下载到SD卡时不传进度条
			bar = params.length > 5 ? (ProgressBar) params[5] : null;
			// The result is cached under its URL for both type codes, so a later call for the same
			// URL finds it in the cache.
			cacheManager.cacheDrawable(url, bmp);
			return bmp;
		}

		public void stopDownBitmap() {
			stopDown = true;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {  
			// A cancelled task is treated as having no result.
			if (isCancelled()) {
				bitmap = null;
			}
			switch (type) {
			// The bitmap is shown only while the view is still alive and still carries a
			// DownloadDrawable, meaning no other bitmap has been set on it.
			case TO_CACHE:
				if(imageViewReference != null){
					ImageView imageView = imageViewReference.get();
					if (bitmap != null && imageView != null) {
						Drawable drawable = imageView.getDrawable();
						if (drawable != null && drawable instanceof DownloadDrawable) {
							// Task types 1 and 2 hide the bar on success; on failure only type 2
							// hides it, below. Type 3 never touches the bar.
							if((taskType == 2 || taskType == 1) && bar != null && bar.getVisibility() == View.VISIBLE){
								bar.setVisibility(View.INVISIBLE);
							}
							if (!stopDown) {
								imageView.setImageBitmap(bitmap);
							}
						}
					} else {
						if(bitmap == null && taskType == 2 && bar != null){
							bar.setVisibility(View.INVISIBLE);
						}
					}
				}
				break;

			case TO_SDCARD:
				// storeBitmapToSdcard does nothing with a null bitmap, so a failed network load
				// ends here with no message.
				storeBitmapToSdcard(context, bitmap, imageDir, url);
				break;

			default:
				break;
			}

		} 
	}

	/**
	 * DownloadDrawable:获取当前下载的ImageView得到当前Drawable
	 */
	public static class DownloadDrawable extends BitmapDrawable {
		/**
		 * Held weakly so that the drawable left on a view does not keep a finished task in memory.
		 */
		private final WeakReference<BitmapDownloaderTask> reference;

		public DownloadDrawable(BitmapDrawable bitmapDrawable, BitmapDownloaderTask bitmapDownloaderTask) {
			// downloadToCache passes a BitmapDrawable with a null bitmap, so the placeholder draws
			// nothing while the load runs.
			super(bitmapDrawable.getBitmap());
			reference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloadTask() {
			return reference.get();
		}
	}
	
	/**
	 * <br>功能简述:方法用于把图片存储到「.com.valdelio.se」的「temp_pic」目录下
	 * @param url
	 */
	public static void storeTempPicToSDK(String url, Bitmap bm){
		// Writes only when external storage is mounted. Unlike storeBitmapToSdcard, it shows no
		// toast and sends no scan request.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { 
			if(bm == null){
				return;
			}
			ByteArrayOutputStream	baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos); // 压缩位图
			byte[] byteArray = baos.toByteArray(); // 创建byte数组
			String path = Environment.getExternalStorageDirectory().toString()
					+ TEMP_PIC_DIR;
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fos = null;
			// The name comes from the same Util call that getBitmapFromTempSDK uses, so it can
			// read the file back.
			File saveFile = new File(dir, Util.getFileNameFromUrl(url));
			try {
				fos = new FileOutputStream(saveFile);
				fos.write(byteArray);
				fos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				try {
					if(baos != null){
						baos.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * <br>功能简述:方法用于从临时存储目录中拿到bitmap
	 * @param url
	 * @return
	 */
	public static Bitmap getBitmapFromTempSDK(String url){
		// A missing file is caught and gives null; decodeStream also returns null for content it
		// cannot decode.
		String path = Environment.getExternalStorageDirectory().toString()
				+ TEMP_PIC_DIR;
		FileInputStream fis = null;
		Bitmap bitmap = null;
		try {
			fis = new FileInputStream(new File(path, Util.getFileNameFromUrl(url)));
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * <br>功能简述:方法用于从相册目录中拿到bitmap
	 * @param url
	 * @return
	 */
	public static Bitmap getBitmapFromSDK(String url){
		// downloadToLocal calls this first, so a file already saved to the album folder stops a
		// second save.
		String filePath = Environment.getExternalStorageDirectory().toString()
				+ ALBUM_PIC_DIR;
		FileInputStream fis = null;
		File file = null;
		Bitmap bitmap = null;
		try {
			file = new File(filePath, Util.getFileNameFromUrl(url));
			fis = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
	
	/**
	 * <br>功能简述:方法用于判断缓存中的图片高度是否不小于屏幕高度
	 * @param url	
	 * @return
	 */
	public static boolean isBigBitmap(String url){
		// False when the URL has no cache entry or the cached bitmap is null. Example: a cached
		// height of 1920 with Utility.screenHeight 1920 gives true; 1919 gives false.
		CacheManager instance = CacheManager.getInstance();
		boolean isBigBitMap = false;
		if(instance.existsDrawable(url)){
			Bitmap cacheBitmap = instance.getDrawableFromCache(url);
			if(cacheBitmap != null){
				int height = cacheBitmap.getHeight(); 
				if(height >= Utility.screenHeight){
					isBigBitMap = true;
				}
			}
		}
		return isBigBitMap;
	}
}
