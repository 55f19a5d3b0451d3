/*
 * Works out whether the server is reachable over direct HTTP or through a fixed proxy address by
 * racing two probe threads. The first probe that gets HTTP 200 sets the shared over flag and
 * records its mode in Utility.systemConnection. startCheckNetwork waits until over is set or 45
 * seconds pass, and on timeout it shows a notice.
 */
package com.valdelio.se.network;

import android.widget.Toast;

import com.valdelio.se.R;
import com.valdelio.se.com.ResourceManagerUtils;
import com.valdelio.se.util.Utility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CheckNetwork {
	/**
	 * httpUrl地址：用于检测是否能通过http直连的。
	 */
	private String httpUrl = "http://api.example/version?pid=1011";
	/**
	 * wapUrl地址：用于检测是否能通过cmwap代理连的。
	 */
	private String wapUrl = "http://10.0.0.172/version?pid=1011";
	/**
	 * over属性：标示连接方式检测是否已经结束。
	 */
	private boolean over;

	/**
	 * 设置检测连接方式是否已经结束。
	 * 
	 * @param over
	 *            true:检测已结束。false:设置检测未完成
	 */
	public synchronized void setOver(boolean over) {
		// Synchronized together with isOver, so both probe threads and the waiting loop see the
		// same flag value.
		this.over = over;
	}

	public synchronized boolean isOver() {
		return over;

	}

	/**
	 * 检测是否可以用httpUrl直接连接。
	 */
	public void checkHttpConn() {

		HttpURLConnection connection = null;

		try {
			try {
				URL url = new URL(httpUrl);

				connection = (HttpURLConnection) url.openConnection();

				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.setInstanceFollowRedirects(true);
				connection.setRequestProperty("Accept", "*/*");
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestMethod("GET");

				// getResponseCode blocks until a reply arrives, and the flag is checked only
				// afterwards, so a probe that finishes after over is set leaves the recorded mode
				// alone.
				int responseCode = connection.getResponseCode();
				// 如果另一个线程已经标记了结束，则直接返回。
				if (isOver()) {
					return;
				}

				if (HttpURLConnection.HTTP_OK == responseCode) {
					this.setOver(true);
					Utility.systemConnection = Utility.OPTION_NET_HTTP;
					return;
				}
			} catch (MalformedURLException e) {
				// A malformed address ends the whole check at once, with no mode recorded.
				this.setOver(true);
				return;
			} catch (IOException e) {
				// An I/O failure does not end the check, so the other probe can still record its
				// mode.
			}
		} finally {

			if (connection != null)
				connection.disconnect();
		}

	}

	/**
	 * 检测是否可以通过wapUrl代理连接。
	 */
	public void checkWapConn() {

		HttpURLConnection connection = null;

		try {
			try {
				URL url = new URL(wapUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.setInstanceFollowRedirects(true);
				// The proxy probe sends the soft-update command URL from Network.getUrl as the
				// X-Online-Host header.
				connection.setRequestProperty("X-Online-Host", Network.getUrl(R.string.COMMAND_SOFT_UPDATE));
				connection.setRequestProperty("Accept", "*/*");
				connection.setRequestProperty("Content-type",
						"application/x-www-form-urlencoded");
				connection.setRequestMethod("GET");
				int responseCode = connection.getResponseCode();
				// 如果另一个线程已经标记了结束，则直接返回。
				if (isOver()) {
					return;
				}

				if (HttpURLConnection.HTTP_OK == responseCode) {
					this.setOver(true);
					Utility.systemConnection = Utility.OPTION_NET_CMWAP_PROXY;
					return;
				}
			} catch (MalformedURLException e) {

				this.setOver(true);
				return;
			} catch (IOException e) {
			}
		} finally {
			if (connection != null)
				connection.disconnect();
		}

	}

	/**
	 * 程序启动后，启动线程检测连接方式。
	 */
	public void startCheckNetwork() {
		new Thread(new Runnable() {
			public void run() {
				checkHttpConn();
			}

		}).start();

		new Thread(new Runnable() {
			public void run() {
				checkWapConn();
			}

		}).start();
		// Spins on the calling thread without sleeping until a probe sets over or 45000 ms pass;
		// if both probes fail with I/O errors, only the timeout ends the loop.
		long st = System.currentTimeMillis();
		while (true) {

			if (isOver())
				break;
			// Setting over on timeout makes late probes return without recording a mode, and the
			// notice appears only if a current activity exists.
			if (System.currentTimeMillis() - st > 45000) {
				this.setOver(true);
				if (ResourceManagerUtils.getActivity() != null)
					Utility.showInfo(
							ResourceManagerUtils.getActivity(),
							ResourceManagerUtils.getActivity()
									.getText(R.string.networkInfo).toString(),
							Toast.LENGTH_LONG);
				break;
			}
		}

	}

}
