/*
 * Runs data requests on background threads and reports each result to the UI as a broadcast whose
 * action is the caller's intent action. A client in the same process binds, gets the service
 * through LocalBinder and calls sendRequest. That method builds a DataPackage with the lazily
 * created DataResolveInterface and hands it to an AsyncThread, which sends it through Network and
 * broadcasts the request ID, state, resolved data and a refresh flag. Packages kept per action in
 * refreshCache are resent every few seconds by one Timer at a time while isTimerRun is set, with
 * mLock guarding the cache. Destroying the service cancels the timer and drops the cache.
 */
package com.valdelio.se.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.valdelio.se.R;
import com.valdelio.se.activity.base.BaseActivity;
import com.valdelio.se.com.ApplicationException;
import com.valdelio.se.com.ResourceManagerUtils;
import com.valdelio.se.data.request.DataPackage;
import com.valdelio.se.data.resolver.DataResolveInterface;
import com.valdelio.se.data.resolver.DataResolveInterfaceFactory;
import com.valdelio.se.network.Network;
import com.valdelio.se.request.ActivityRequestContext;
import com.valdelio.se.ui.SplashActivity;
import com.valdelio.se.util.LogUtils;
import com.valdelio.se.util.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Base Class of Local Service.
 */
public class BasicLocalDataService extends Service {

	/**
	 * Returned from onBind, so a bound client in this process gets this very instance through
	 * getService.
	 */
	private final IBinder localBinder = new LocalBinder();
	
	/**
	 * define the stop refresh
	 */
	private static final int STOP_REFRESH = 1;
	
	//This HashTable contains the operation that need to exclude when refreshing data.
	private static final HashMap<Integer,Integer> refreshExclude = new HashMap<Integer,Integer>();
	
	//This HashTable stores the refresh request, the refresh thread will send it periodically.
	private HashMap<String,ArrayList<DataPackage>> refreshCache;
	
	/**
	 * Only one timer and task pair runs at a time, because startRefresh does nothing while
	 * isTimerRun is true.
	 */
	private Timer refreshTimer;
	private RefreshTimerTask refreshTimerTask;
	
	/**
	 * Set by startRefresh and cleared by stopRefresh and stopTimer; the timer task and
	 * removeExcludeRequest also check it.
	 */
	private boolean isTimerRun;
	
	/**
	 * Created on first use by getDataResolveInterface; it stays null if the factory throws.
	 */
	private DataResolveInterface dataResolveInterface;
	
	/**
	 * Held around reads and changes of refreshCache that can race between caller threads and the
	 * timer thread.
	 */
	private final Object mLock = new Object();
	
	public class LocalBinder extends Binder {
		public BasicLocalDataService getService(){
			return BasicLocalDataService.this;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		this.softupdate();
		return this.localBinder;
	}
	
	private void softupdate(){
	}
	
	@Override
	public void onDestroy() {
		// Cancels the timer and clears the cache first, so no refresh task keeps firing after
		// teardown.
		this.stopTimer();
		super.onDestroy();
		super.stopSelf();
	}
	
	/**
	 * Use it to send one request with intent name and its Activity's request context.
	 * @param intentAction intentName
	 * @param requestContext  request context
	 */
	public void sendRequest(String intentAction,ActivityRequestContext requestContext){
		// A null package means no request was built for this context, so no thread is started.
		DataPackage pack = this.getDataResolveInterface().getRequestPackage(requestContext);
		if(pack != null){
			// isRefresh is false here so receivers can tell a one-off reply from a periodic
			// refresh reply.
			new AsyncThread(intentAction,pack,false).start();
			this.removeExcludeRequest(intentAction, pack.getRequestID());
		}
	}
	
	/**
	 * Send Broadcast to UI, notify it to refresh the UI.
	 * @param intentAction
	 * @param requestId
	 * @param state
	 * @param dataList
	 * @param isRefresh
	 */
	private void sendBroadCast(String intentAction,int requestId,int state,ArrayList<?> dataList,boolean isRefresh){
		// The extras keys "requestID", "state", "isRefresh" and "content" must match the keys read
		// in RefreshDataBroadcastReceiver.onReceive.
		Intent intent = new Intent(intentAction);
		Bundle dataBundle = new Bundle();
		dataBundle.putInt("requestID", requestId);
		dataBundle.putInt("state", state);
		dataBundle.putBoolean("isRefresh", isRefresh);
		// The raw cast lets any list compile here, but its elements must be Parcelable once the
		// bundle is written.
		dataBundle.putParcelableArrayList("content", (ArrayList) dataList);
		intent.putExtras(dataBundle);
		super.sendBroadcast(intent);
	}
	
	/**
	 * Create Resource Resolve Interface 
	 * @return  DataResolveInterface.
	 */
	public DataResolveInterface getDataResolveInterface(){
		// A factory exception is swallowed, so null is returned and the next call tries the
		// factory again.
		if(dataResolveInterface == null){
			try {
				dataResolveInterface = (DataResolveInterface)DataResolveInterfaceFactory.getConverterInterface();
			} catch (Exception e) {
			}
		}
		return dataResolveInterface;
	}
	
	class AsyncThread extends Thread {
		String intentAction;
		DataPackage dataPackage;
		boolean isRefreshThread = false;
		public AsyncThread(String intentAction,DataPackage dataPackage,boolean  isRefresh) {
			this.intentAction = intentAction;
			this.dataPackage = dataPackage;
			this.isRefreshThread = isRefresh;
		}	
		@Override
		public void run(){
			try {
				// The state and data broadcast below are read from this same package object after
				// the call.
				Network.processPackage(this.dataPackage);
			} catch (ApplicationException e) {
				// On ApplicationException the periodic refresh is stopped and the method returns
				// without broadcasting.
				stopRefresh(this.intentAction);
				// Clearing Utility.ISCONNECTED means only the first failure seen while it is true
				// closes the dialog and shows the network message.
				if(Utility.ISCONNECTED && ResourceManagerUtils.getActivity() != null){
					Utility.ISCONNECTED = false;
					ConnectivityManager mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
					if(mNetworkInfo !=null&&mNetworkInfo.isAvailable()){
						SplashActivity.isCheckNetwork = true;
					}else{
						SplashActivity.isCheckNetwork = false;
					}
					activity = (BaseActivity)ResourceManagerUtils.getActivity();
					
					activity.closeDialog(0);
					
					Utility.showInfo(ResourceManagerUtils.getActivity(), BasicLocalDataService.this.getText(R.string.networkInfo).toString(), Toast.LENGTH_LONG);
				}
				return;
			}catch(Exception e){
				// Other exceptions are only logged, and control falls through to the broadcast;
				// request ID 26 logs as "0x1a".
				LogUtils.e("Network", e.getMessage()+" requestID 0x"+Integer.toHexString(this.dataPackage.getRequestID()));
			}
			BasicLocalDataService.this.sendBroadCast(this.intentAction, 
					this.dataPackage.getRequestID(), 
					this.dataPackage.getState(), 
					BasicLocalDataService.this.getDataResolveInterface().getData(this.dataPackage),
					this.isRefreshThread);
		}
	}
	
	/**
	 * Start refresh service.
	 */
	public void startRefresh(String intentName){
		// Does nothing if a timer already runs, even for another action, or if no packages are
		// cached for this action.
		if(!isTimerRun && refreshCache != null && !refreshCache.isEmpty() && refreshCache.containsKey(intentName)){
			refreshTimer = new Timer();
			refreshTimerTask = new RefreshTimerTask(intentName);
			// First run after 1000 ms, then every getRefreshTime ms, so at 1 s, 4 s, 7 s and so on
			// with 3000 ms.
			refreshTimer.schedule(refreshTimerTask, 1000, this.getRefreshTime(intentName));
			isTimerRun = true;
			LogUtils.i("开始刷新", "start refresh "+intentName);
		}
	}
	
	/**
	 * Return the refresh Interval time for different intent request.
	 * @param intentName
	 * @return
	 */
	private long getRefreshTime(String intentName){
		// Every action gets the same 3000 ms interval.
		return 3000;
	}
	
	/**
	 * Stop refresh service.
	 */
	public void stopRefresh(String intentName){
		// intentName is only logged, so this stops the running refresh whatever action started it;
		// the fields keep their cancelled objects until replaced.
		if(isTimerRun){
			if(refreshTimer != null){
				refreshTimer.cancel();
			}
			if(refreshTimerTask != null){
				refreshTimerTask.cancel();
			}
			isTimerRun = false;
			LogUtils.i("停止刷新", "stop refresh "+intentName);
		}
	}
	
	/**
	 * Stop Refresh Timer
	 */
	private void stopTimer(){
		if(refreshTimer != null){
			refreshTimer.cancel();
			refreshTimer = null;
		}
		if(refreshTimerTask != null){
			refreshTimerTask.cancel();
			refreshTimerTask = null;
		}
		// The cache is cleared and nulled under the lock, so a running task sees either null or
		// the whole map.
		synchronized (mLock) {
			if(refreshCache != null){
				refreshCache.clear();
				refreshCache = null;
			}
		}
		isTimerRun = false;
		LogUtils.d("Destroy Timer","......................");
	}
	
	private class RefreshTimerTask extends TimerTask{
		private String intentAction;
		public RefreshTimerTask(String intentAction){
			this.intentAction = intentAction;
		}
		@Override
		public void run(){
			// The check outside the lock is a quick exit; refreshCache is checked again inside
			// because stopTimer can null it in between.
			if(isTimerRun && refreshCache != null && !refreshCache.isEmpty()){
				synchronized (mLock) {
					ArrayList<DataPackage> refreshPack = refreshCache != null ? refreshCache.get(this.intentAction) : null;
					if(refreshPack != null){
						for(int i=0; i < refreshPack.size();i++){
							// Each cached package gets its own thread with isRefresh true, and the
							// same package objects are resent each cycle.
							new AsyncThread(this.intentAction,refreshPack.get(i),true).start();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Remove the intent's requests from the refreshCache, they are no longer sent.
	 */
	public void removeFromRefreshCache(String intentAction){
		// Removing the entry does not stop the timer; later ticks find no list for this action and
		// send nothing.
		if(refreshCache != null && !refreshCache.isEmpty() && refreshCache.containsKey(intentAction)){
			synchronized(mLock){
				refreshCache.remove(intentAction);
				LogUtils.i("取消缓存", "Clear "+intentAction+" refreshCache");
			}
		}
	}
	
	/**
	 * Add it to the Refresh cache
	 * @param intentAction
	 * @param requestPackage
	 */
	private void addToRefreshCache(String intentAction,DataPackage requestPackage){
		synchronized (mLock) {
			if(refreshCache == null){
				refreshCache = new HashMap<String,ArrayList<DataPackage>>();
			}
			// With an empty map the action gets a fresh one-element list.
			if(refreshCache.isEmpty()){
				ArrayList<DataPackage> packageList = new ArrayList<DataPackage>();
				packageList.add(requestPackage);
				refreshCache.put(intentAction, packageList);
				LogUtils.i("刷新缓存为空", "add 0x"+Integer.toHexString(requestPackage.getRequestID()) +" to "+intentAction);
			}else{
				ArrayList<DataPackage> packageList = refreshCache.get(intentAction);
				if( packageList!= null){
					int size = packageList.size();
					// Drops the first cached package with the same request ID before appending, so
					// [0x10, 0x20] plus a new 0x10 becomes [0x20, 0x10].
					for(int ii= 0; ii < size; ii++){
						DataPackage pack = packageList.get(ii);
						if(pack.getRequestID()==requestPackage.getRequestID()){
							packageList.remove(ii);
							LogUtils.i("删除刷新缓存中旧请求", Integer.toHexString(requestPackage.getRequestID()) +" to "+intentAction);
							break;
						}
					}
				}else{
					packageList = new ArrayList<DataPackage>();
				}
				packageList.add(requestPackage);
				refreshCache.put(intentAction, packageList);
				LogUtils.i("刷新缓存有数据", "add 0x"+Integer.toHexString(requestPackage.getRequestID()) +" to "+intentAction);
			}
		}
		// Called outside the lock; it starts a timer only if none is running.
		this.startRefresh(intentAction);
	}
	
	/**
	 * Operation Exclude, Delete it from the refreshCache.
	 * @param intentAction
	 * @param requestId
	 */
	private void removeExcludeRequest(String intentAction,int requestId){
		if(isTimerRun){
			synchronized (mLock) {
				if(refreshCache != null 
						&& !refreshCache.isEmpty()
						&& refreshCache.containsKey(intentAction) ){
						// Acts only when the sent ID is in refreshExclude, then removes the first
						// cached package whose ID is also in it, which need not be the same ID.
						boolean isExcludeRequest = refreshExclude.containsKey(requestId);
						if(isExcludeRequest){
							ArrayList<DataPackage> requestList = refreshCache.get(intentAction);
							int size = requestList.size();
							for(int ii= 0; ii < size; ii++){
								DataPackage pack = requestList.get(ii);
								if(refreshExclude.containsKey(pack.getRequestID()))
								{
									requestList.remove(ii);
									LogUtils.i("删除刷新缓存中的排斥请求", Integer.toHexString(requestId) +" to "+intentAction);
									break;
								}
							}
						}
				}
			}
		}
	}
	
	
	/**
	 * Removes the first package whose request ID equals requestCommand; breaking right after
	 * remove avoids skipping the shifted element.
	 */
	private void removeList(ArrayList<DataPackage> requestList,int requestCommand){
		for(int ii= 0; ii < requestList.size(); ii++){
			DataPackage pack = requestList.get(ii);
			if(pack.getRequestID()==requestCommand){
				requestList.remove(ii);
				break;
			}
		}
	}

	/**
	 * Assigned from ResourceManagerUtils in the AsyncThread failure path just before its dialog is
	 * closed.
	 */
	BaseActivity activity; 
	
}
