/*
 * Keeps local copies of the theme config and each listed skin's detail JSON refreshed in the
 * background. Once registered, a time receiver calls checkUpdateInterval on each tick or clock
 * change. When enough time has passed, it fetches the config, saves it, then reads it back and
 * starts one download per theme item, each saved under a key built from the theme id. The
 * registered flag and lastUpdateTime are the only state, shared between the lifecycle callbacks
 * and the receiver.
 */
package com.brinedor.myphotokeyboard.skin;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import cz.msebera.android.httpclient.Header;

import com.brinedor.myphotokeyboard.FotoApplication;
import com.brinedor.myphotokeyboard.network.HttpUtils;
import com.brinedor.myphotokeyboard.theme.GroupThemeItem;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.theme.bean.CustomThemeItem;
import com.brinedor.myphotokeyboard.utils.NetworkUtils;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class DownloadSkinDetailService extends Service {

	/**
	 * Kept so onDestroy can unregister the same instance that was registered.
	 */
	private UpdateIntervalTimeReceiver updateTimeReceiver;
	private boolean registered;
	/**
	 * Starts at 0, so the first check after creation always fetches, because currentTimeMillis
	 * minus 0 is far above the 1200000 ms limit. It lives only in memory, so a recreated service
	 * fetches again at once.
	 */
	private long lastUpdateTime;

	@Override
	public void onCreate() {
		super.onCreate();
		registerTimeReceiver();
		Log.i("ddd", "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("ddd", "onStartCommand");
		// onCreate has already registered, so the registered flag makes this repeat call do
		// nothing unless onDestroy has cleared it.
		registerTimeReceiver();
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void fetchSkinConfig() {
		Log.i("ddd", "updateConfig");
		// Without a network nothing is sent, but checkUpdateInterval still records the time, so
		// the next try waits out the full interval.
		if (NetworkUtils.isNetworkAvailable(DownloadSkinDetailService.this)) {
			HttpUtils.send("https://cdn.example/themes/keyboard_new_app_skin_config_v100.json", null, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						final byte[] responseBody) {
					// Saving and parsing move to a worker thread, and all the per-skin downloads
					// below are started from that thread.
					new Thread() {
						@Override
						public void run() {
							super.run();
							try {
								//配置表数据保存
								ThemeUtils.saveThemeJson(
										"keyboard_theme_config",
										new String(responseBody, Charset
												.defaultCharset()));
								// The flag is set only after the config has been written, and
								// before any per-skin download starts.
								PreferenceHelper
										.setThemeHasDownload(true);
								// 解析并批量下载所有皮肤详情
								downloadThemeSkins();
							} catch (Exception e) {

								e.printStackTrace();
							}
						}

					}.start();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}
			});
		}
	}

	/**
	 * Parses the copy just saved rather than the response itself. A null or empty group list
	 * starts no downloads.
	 */
	private void downloadThemeSkins() {
		ArrayList<GroupThemeItem> groups = ThemeUtils
				.parseThemeLabels(ThemeUtils
						.readThemeJson(FotoApplication.getInstance(),
								"keyboard_theme_config"));
		if (groups != null && groups.size() > 0) {
			for (GroupThemeItem group : groups) {
				ArrayList<CustomThemeItem> customThemeItems = group
						.getCustomThemeItems();
				// Each item gets its own request; a failed one is dropped silently and that skin's
				// downloaded flag stays unset.
				for (CustomThemeItem item : customThemeItems) {
					downloadSkin(item.getDownloadUrl(), item);
				}
			}
		}
	}

	private void downloadSkin(String url, final CustomThemeItem item) {
		// Items without a download URL are skipped.
		if (url != null) {
			Log.i("ddd", "url=" + url);
			if (NetworkUtils.isNetworkAvailable(DownloadSkinDetailService.this)) {
				HttpUtils.send(url, null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							final byte[] responseBody) {
						new Thread() {
							public void run() {
								super.run();
								saveTemplateSkin(responseBody, item);
							}
						}.start();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
			}
		}
	}

	private void saveTemplateSkin(byte[] responseBody, CustomThemeItem item) {
		String json = new String(responseBody, Charset.defaultCharset());
		// This is the same key TemplateSkinActivity reads as its configKey, e.g. theme id 42 gives
		// template_skin_config_42. The flag stored under the id lets that screen parse this copy
		// without a request.
		String fileName = "template_skin_config_" + item.getThemeId();
		Log.i("ddd", "fileName=" + fileName);
		if (!"".equals(fileName)) {
			ThemeUtils.saveThemeJson(fileName, json);
			PreferenceHelper.setSkinDetailHasDownload(
					String.valueOf(item.getThemeId()), true);
		}
	}

	/**
	 * Checks once right away, then relies on ACTION_TIME_TICK, which is sent each minute, plus
	 * clock and zone changes to check again, so the 20-minute gate is tested about once a minute.
	 */
	private void registerTimeReceiver() {
		if (!registered) {
			checkUpdateInterval(); // 检查是否有更新
			updateTimeReceiver = new UpdateIntervalTimeReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			registerReceiver(updateTimeReceiver, filter);
			registered = true;
		}
	}

	public class UpdateIntervalTimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			checkUpdateInterval();
		}
	}

	/**
	 * Example: after a fetch at time t, a tick at t+19 min gives 1,140,000 ms and nothing happens;
	 * at t+21 min, 1,260,000 ms exceeds the limit and a fetch starts.
	 */
	private void checkUpdateInterval() {
		long current = System.currentTimeMillis();
		long elapseTime = current - lastUpdateTime;
		// refresh the config at most every 20 minutes
		if (elapseTime > 1200000L) {
			fetchSkinConfig();
			lastUpdateTime = current;
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering only when registered avoids the IllegalArgumentException Android throws
		// for a receiver it does not know.
		if (registered) {
			unregisterReceiver(updateTimeReceiver);
			registered = false;
		}
		super.onDestroy();
		Log.i("ddd", "onDestroy");
	}
}
