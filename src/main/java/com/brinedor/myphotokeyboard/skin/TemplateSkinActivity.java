/*
 * Shows one template skin's background choices in a grid, previews the chosen background and
 * applies it as the keyboard theme. onCreate reads the skin id and URL, then either parses the
 * cached skin JSON or downloads and caches it first; parsing runs on a worker thread and hands off
 * to bindSkinView on the UI thread. Taps, background downloads and errors all end in messages to
 * the handler, which updates the preview and applies the skin. The fields currentSkinPath,
 * currentSkinName, selectedIndex, previewDrawable and skinInfo are written from worker threads and
 * read by the handler, carrying the selection between these steps.
 */
package com.brinedor.myphotokeyboard.skin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.android.inputmethod.keyboard.KeyboardSettings;
import com.android.inputmethod.latin.utils.LeakGuardHandlerWrapper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.adloadhelper.ads.AdLoadListener;
import com.brinedor.adloadhelper.ads.NativeAdViewLayout;
import com.brinedor.adloadhelper.ads.NativeAdViewManager;
import com.brinedor.adloadhelper.ads.model.LoadedAd;
import com.brinedor.myphotokeyboard.FotoApplication;
import com.brinedor.myphotokeyboard.adapter.SkinBackgroundAdapter;
import com.brinedor.myphotokeyboard.ads.BannerAdViewCommon;
import com.brinedor.myphotokeyboard.network.HttpUtils;
import com.brinedor.myphotokeyboard.model.SkinBackgroundItem;
import com.brinedor.myphotokeyboard.skin.downloader.SkinDownloader;
import com.brinedor.myphotokeyboard.skin.model.SkinConfig;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.utils.NetworkUtils;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.myphotokeyboard.utils.SharedAdHolder;
import com.brinedor.myphotokeyboard.utils.ThemeManager;
import com.brinedor.wallpaperkeyboard.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TemplateSkinActivity extends Activity implements OnClickListener,
		SkinActionListener {

	/**
	 * Static, so it holds the key of the most recently created instance; readIntentExtras sets it
	 * before any load or save uses it.
	 */
	public static String configKey = "";
	private RelativeLayout networkExceptionLayout;
	private RelativeLayout adContainer;
	private GridView templateGridView;
	
	private SimpleDraweeView previewOne;
	private SimpleDraweeView previewTwo;
	private SkinBackgroundAdapter adapter;
	private Drawable previewDrawable;
	/**
	 * Replaced as a whole by the parsed config's list; each item's selected flag drives the grid's
	 * highlight.
	 */
	private List<SkinBackgroundItem> skinItems = new ArrayList<SkinBackgroundItem>();
	
	private SkinConfig skinInfo;
	private ImageView backButton;
	private LinearLayout contentLayout;
	private TextView refreshButton;
	private String resourceUrl;
	private int skinId;
	private String currentSkinPath = "";
	private String currentSkinName = "";
	
	private String tag = getClass().getSimpleName();
	
	/**
	 * loadResource handles only mode 0, which saves the response and then parses it.
	 */
	private final int requestType = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "TemplateSkinActivity-->>onCreate");
		setContentView(R.layout.template_skin_activity);
		initViews();

		readIntentExtras();
		
		setupAd();

		// This flag is set under this id once the detail JSON has been saved, so the cached copy
		// under configKey can be parsed without a request.
		if (PreferenceHelper.hasSkinDetailDownload(String.valueOf(skinId))) {
			loadSkinInBackground();
		} else {
			loadResource(resourceUrl, requestType);
		}
	}
	
	/**
	 * There are three cases. An ad view already shared from earlier is reloaded and shown.
	 * Otherwise, if the manager already holds a loaded ad, a new view is built and shown at once.
	 * Otherwise a view is built with a listener that shows it on load and hides the container on
	 * failure.
	 */
	private void setupAd() {
		if (SharedAdHolder.adView != null) {
			SharedAdHolder.adView.reloadAd();
			showAd();
		} else if (NativeAdViewManager.getInstance().hasLoadedAd("YOUR_FACEBOOK_PLACEMENT_ID")) {
			SharedAdHolder.adView = new NativeAdViewLayout(getApplicationContext(), new BannerAdViewCommon(getApplicationContext()), "YOUR_FACEBOOK_PLACEMENT_ID", true);
			showAd();
		} else {
			SharedAdHolder.adView = new NativeAdViewLayout(getApplicationContext(), new BannerAdViewCommon(getApplicationContext()), "YOUR_FACEBOOK_PLACEMENT_ID", new AdLoadListener() {
				
				@Override
				public void onAdLoaded(LoadedAd ad) {
					showAd();
				}		

				@Override
				public void onAdFailed(LoadedAd ad) {
					adContainer.setVisibility(View.GONE);
				}
				
				@Override
				public void onAdClicked(LoadedAd ad) {
				}
			});
		}
	}
	
	private void showAd() {
		// The shared view may still sit in another screen's container, and Android refuses to add
		// a view that already has a parent, so it is detached first.
		ViewGroup parentView = (ViewGroup) SharedAdHolder.adView.getParent();
		if (parentView != null) {
			parentView.removeAllViews();
		}
		
		adContainer.removeAllViews();
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		adContainer.addView(SharedAdHolder.adView, params);
		
		adContainer.setVisibility(View.VISIBLE);
	}
	
	private void loadResource(String url, final int mode) {
		// A null URL does nothing, leaving both the content and error views as they are. A missing
		// network or a failed request shows the error view, whose refresh button calls back here.
		if (url != null) {
			if (NetworkUtils.isNetworkAvailable(TemplateSkinActivity.this)) {
				HttpUtils.send(url, null, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						switch (mode) {
						case 0:
							saveAndApply(responseBody);
							break;
						default:
							break;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						showError();
					}
				});
			} else {
				showError();
			}
		}
	}

	private void saveAndApply(byte[] responseBody) {
		String json = new String(responseBody, Charset.defaultCharset());
		
		// Saved under configKey so that loadSkinInBackground, which reads the same key, parses
		// this response.
		ThemeUtils.saveThemeJson(configKey, json);
		loadSkinInBackground();
		try {
			if(skinInfo != null){
				PreferenceHelper.setSkinDetailHasDownload(skinInfo.getSkinName(), true);
			}
		}
		catch (Exception e) {
			getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE ).edit().putBoolean("ime_skin_detail_has_download" + skinInfo.getSkinName(), true).apply();
		}
	}

	private void loadSkinInBackground() {
		new Thread() {

			@Override
			public void run() {
				super.run();
				// Runs off the UI thread, so results reach the screen only through runOnUiThread
				// or handler messages.
				String json = ThemeUtils.readThemeJson(
						TemplateSkinActivity.this, configKey);
				SkinConfig tempSkinInfo = ThemeUtils.parseThemeJson(json);
				if (tempSkinInfo != null) {
					skinInfo = tempSkinInfo;
					
					Log.i(tag, skinInfo.toString());
					
					skinItems = skinInfo.getSkinItems();
					
					// An empty background list counts as an error, because the selection code
					// below indexes item 0.
					if (skinItems.size() == 0) {
						showError();
						return;
					}
					
					// Marks the background saved for this skin as selected, or else the first one.
					// Example: if the saved name matches the second of three items, the first is
					// cleared, the second is set, and the loop stops, so the third keeps its old
					// flag.
					boolean hasSelected = false;
					String selectedBackground = PreferenceHelper.getSkinBackground(skinInfo.getSkinName());
					for (SkinBackgroundItem item : skinItems) {
						if (selectedBackground.equals(item.getName())) {
							item.setSelected(true);
							hasSelected = true;
							
							currentSkinName = selectedBackground;
							currentSkinPath = ThemeManager.rewriteBackgroundPath(skinInfo.getBasePath(), selectedBackground);
							
							break;
						} else {
							item.setSelected(false);
						}
					}
					if (!hasSelected) {
						skinItems.get(0).setSelected(true);
						currentSkinName = skinItems.get(0).getName();
						currentSkinPath = ThemeManager.rewriteBackgroundPath(skinInfo.getBasePath(), skinItems.get(0).getName());
					}
					// Views are touched only on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							bindSkinView();
						}
					});
				} else {
					showError();
				}
			}
		}.start();

	}

	private int selectedIndex = 0;
	
	private void bindSkinView() {
		if (skinInfo != null) {
			// The resource is found by building a drawable name from the skin name.
			int resId = ThemeUtils.getDrawableResId(TemplateSkinActivity.this, "custom_theme_src_bg_" + skinInfo.getSkinName());
			previewTwo.setImageResource(resId);
			
			// Position 0 is the bundled first background; other positions load a stored copy named
			// after the background file.
			selectedIndex = PreferenceHelper.getSkinBackgroundPosition(skinInfo.getSkinName());
			
			if (selectedIndex == 0) {
				String firstBgName = "theme_first_bg_" + skinInfo.getSkinName();
				int firstBgResid = ThemeUtils.getDrawableResId(TemplateSkinActivity.this, firstBgName);
				// getDrawableResId yields 0 when no resource has that name, so a fixed bundled
				// background is used instead.
				if (firstBgResid == 0) {
					Log.e("error", "firstBg not found-->>" + firstBgName);
					firstBgResid = R.drawable.theme_first_bg_1000000;
				}
				previewDrawable = getResources().getDrawable(firstBgResid);
			} else {
				// Takes the file name after the last slash and cuts it at the first dot, e.g. a
				// path ending in /bg/blue.png gives blue. With no slash, lastIndexOf is -1 and the
				// whole path is used.
				int startIndex = currentSkinPath.lastIndexOf("/");
				String currentPreviewName = currentSkinPath.substring(startIndex + 1, currentSkinPath.length()).split("\\.")[0];
				previewDrawable = ThemeUtils.loadBackupDrawable(skinInfo.getSkinName(), selectedIndex, currentPreviewName);
			}

			// With no local copy yet, the background is downloaded in mode 0, whose message 1
			// loads it and applies the skin.
			if (previewDrawable == null) {
				downloadSkin(selectedIndex, 0);
			} else {
				ThemeManager.applyBackgroundStyle(TemplateSkinActivity.this, previewOne, previewDrawable, skinInfo.getBasePath());
			}
			
			adapter = new SkinBackgroundAdapter(TemplateSkinActivity.this, skinInfo, skinItems);
			templateGridView.setAdapter(adapter);
			
			templateGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					selectedIndex = position;
					
					// Clears every item, then selects the tapped one; since it was just cleared,
					// the toggle always sets it.
					for (SkinBackgroundItem item : skinItems) {
						item.setSelected(false);
					}
					skinItems.get(position).setSelected(!skinItems.get(position).isSelected());
					adapter.notifyDataSetChanged();
					
					String backgroundName = skinItems.get(position).getName();
					currentSkinName = backgroundName;
					currentSkinPath = ThemeManager.rewriteBackgroundPath(skinInfo.getBasePath(), backgroundName);
					
					// Position 0 needs no file, so message 2 is sent right away on the UI thread;
					// other positions load the stored copy on a worker thread first.
					if (position == 0) {
						String firstBgName = "theme_first_bg_" + skinInfo.getSkinName();
						int firstBgResId = ThemeUtils.getDrawableResId(TemplateSkinActivity.this, firstBgName);
						if (firstBgResId == 0) {
							firstBgResId = R.drawable.theme_first_bg_1000000;
						}
						previewDrawable = getResources().getDrawable(firstBgResId);
						handler.sendEmptyMessage(2);
					} else {
						new Thread() {
							public void run() {
								super.run();
								int startIndex = currentSkinPath.lastIndexOf("/");
								String currentPreivewPath = currentSkinPath.substring(startIndex + 1, currentSkinPath.length());
								String currentPreivewName = currentPreivewPath.split("\\.")[0];
								previewDrawable = ThemeUtils.loadBackupDrawable(skinInfo.getSkinName(), position, currentPreivewName); 
								handler.sendEmptyMessage(2);
							}
						}.start();
					}
				}
			});
			
			// Logged each time the content is bound, with the skin id as the event value.
			HashMap<String, String> eventDict = new HashMap<String, String>();
			eventDict.put("previewSkin", String.valueOf(skinId));
			FlurryAgent.logEvent("SKIN_KEYBOARD", eventDict);
			
			showContent();
		}
	}
	
	/**
	 * mode 1 answers with message 3, any other value with message 1; a failed download shows the
	 * network error, whose refresh button loads the skin again.
	 */
	private void downloadSkin(final int bgPositionID, final int mode) {
		// The downloader runs on a worker thread and uses currentSkinPath as it stands when the
		// thread runs.
		new Thread() {
			public void run() {
				super.run();
				SkinDownloader.getInstance().download(TemplateSkinActivity.this, currentSkinPath, skinInfo.getSkinName(), bgPositionID, new SkinDownloader.DownloadCallback() {
					
					@Override
					public void onSuccess() {
						
						// The theme name is stored in the default shared preferences before the
						// message is posted.
						KeyboardSettings.saveKeyboardTheme(skinInfo.getSkinName(), PreferenceManager.getDefaultSharedPreferences(FotoApplication.getInstance()));
						
						if (mode == 1) {
							handler.sendEmptyMessage(3);
						} else {
							handler.sendEmptyMessage(1);	
						}						
					}
					
					@Override
					public void onFailure() {
						showError();
					}
				});
			}
		}.start();
	}

	private void showContent() {
		
		networkExceptionLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		backButton.setFocusable(true);
		adapter.notifyDataSetChanged();
	}

	private void showError() {
		// Called from worker threads and HTTP callbacks, so it posts message 0 rather than
		// changing views directly.
		handler.sendEmptyMessage(0);
	}

	private void readIntentExtras() {
		// Without extras, skinId stays 0 and resourceUrl null, giving the key
		// template_skin_config_0, and a null URL makes loadResource do nothing.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			skinId = extras.getInt("json_id");
			resourceUrl = extras.getString("resource_url");
		}
		
		configKey = "template_skin_config_" + skinId;
	}

	private void initViews() {
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.colorPrimary));
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);
		
		contentLayout = (LinearLayout) findViewById(R.id.sv_content);
				
		previewOne = (SimpleDraweeView) findViewById(R.id.preview_one);
		previewTwo = (SimpleDraweeView) findViewById(R.id.preview_two);

		networkExceptionLayout = (RelativeLayout) findViewById(R.id.network_exception);
		refreshButton = (TextView) findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this);
		
		templateGridView = (GridView) findViewById(R.id.template_gridview);
		
		adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
	}

	private void showNetworkError() {
		networkExceptionLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		refreshButton.setClickable(true);
	}

	protected void onDestroy() {
		super.onDestroy();
		// ThemeManager.saveTheme runs on every destroy, whether or not a skin was applied.
		ThemeManager.saveTheme();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.refresh:
			// Refresh always goes to the network, even when a cached copy exists.
			loadResource(resourceUrl, requestType);
			break;

		default:
			break;
		}
	}
	
	private Handler handler = new LeakGuardHandlerWrapper<TemplateSkinActivity>(this) {

		@Override
		public void handleMessage(Message msg) {
			
			// Once the activity has been released the wrapper has no owner, and the message is
			// dropped.
			if (this.getOwnerInstance() == null) {
				return;
			}
			switch (msg.what) {
			// 0 shows the network error view.
			case 0:
				
				showNetworkError();
				
				break;
				
			// 1 means a mode-0 download finished. It reloads the downloaded background, refreshes
			// the grid and applies the skin even if the drawable could not be loaded.
			case 1:
				
				int startIndex = currentSkinPath.lastIndexOf("/");
				String currentPreivewPath = currentSkinPath.substring(startIndex + 1, currentSkinPath.length());
				String currentPreivewName = currentPreivewPath.split("\\.")[0];
				
				previewDrawable = ThemeUtils.loadBackupDrawable(skinInfo.getSkinName(), selectedIndex, currentPreivewName);
				
				if (previewDrawable != null) {
					ThemeManager.applyBackgroundStyle(TemplateSkinActivity.this, previewOne, previewDrawable, skinInfo.getBasePath());
				}
				adapter.notifyDataSetChanged();
				
				applySkin();
				
				Log.d("TemplateSkinActivity", "   1");
				
				break;
				
			// 2 means a grid tap has prepared previewDrawable. Null means there is no local copy,
			// so it starts the preview keyboard and downloads in mode 1, which comes back as
			// message 3; otherwise it previews and applies at once. The skin is marked applied in
			// both branches.
			case 2:
				
				if (previewDrawable == null) {
					ThemeManager.startPreviewKeyboardAfterBg(TemplateSkinActivity.this, 0, 0);
					downloadSkin(selectedIndex, 1);
				} else {
					ThemeManager.applyBackgroundStyle(TemplateSkinActivity.this, previewOne, previewDrawable, skinInfo.getBasePath());
					adapter.notifyDataSetChanged();
					
					Log.d("TemplateSkinActivity", "   2");
					
					applySkin();
				}
				
				skinInfo.setApplied(true);
				
				break;
				
			// 3 means a mode-1 download finished. Unlike message 1, the skin is applied only when
			// the drawable loads, and through applySkinAndNotify.
			case 3:
				
				int startIndex1 = currentSkinPath.lastIndexOf("/");
				String currentPreivewPath1 = currentSkinPath.substring(startIndex1 + 1, currentSkinPath.length());
				String currentPreivewName1 = currentPreivewPath1.split("\\.")[0];
				
				previewDrawable = ThemeUtils.loadBackupDrawable(skinInfo.getSkinName(), selectedIndex, currentPreivewName1);
				
				if (previewDrawable != null) {
					ThemeManager.applyBackgroundStyle(TemplateSkinActivity.this, previewOne, previewDrawable, skinInfo.getBasePath());
					adapter.notifyDataSetChanged();
					applySkinAndNotify();
				}
				
				break;
			}
		}};
	
	/**
	 * Stores the background's name, position and file base name for this skin, which
	 * loadSkinInBackground and bindSkinView read on the next visit to restore the choice. It then
	 * applies the skin with its preview and raises the rate-dialog counter by one.
	 */
	private void applySkin() {
		PreferenceHelper.setSkinBackground(skinInfo.getSkinName(), currentSkinName);
		PreferenceHelper.setSkinBackgroundPosition(skinInfo.getSkinName(), selectedIndex);
		
		int startIndex = currentSkinPath.lastIndexOf("/");
		String currentPreivewPath = currentSkinPath.substring(startIndex + 1, currentSkinPath.length());
		String currentPreivewName = currentPreivewPath.split("\\.")[0];
		PreferenceHelper.setSkinBackgroundLastName(skinInfo.getSkinName(), currentPreivewName);

		
		ThemeManager.applySkinWithPreview(this, skinInfo, null);
		
		PreferenceHelper.setRateDialogLater(PreferenceHelper.getRateDialogLater() + 1);
	}
	
	/**
	 * Stores the same values as applySkin but passes the skin to
	 * ThemeManager.applySkinAfterBackground.
	 */
	private void applySkinAndNotify() {
		PreferenceHelper.setSkinBackground(skinInfo.getSkinName(), currentSkinName);
		PreferenceHelper.setSkinBackgroundPosition(skinInfo.getSkinName(), selectedIndex);
		
		int startIndex = currentSkinPath.lastIndexOf("/");
		String currentPreivewPath = currentSkinPath.substring(startIndex + 1, currentSkinPath.length());
		String currentPreivewName = currentPreivewPath.split("\\.")[0];
		PreferenceHelper.setSkinBackgroundLastName(skinInfo.getSkinName(), currentPreivewName);
		
		ThemeManager.applySkinAfterBackground(this, skinInfo, null);
		PreferenceHelper.setRateDialogLater(PreferenceHelper.getRateDialogLater() + 1);
	}

	/**
	 * Both listener callbacks pass the current skinInfo on to ThemeManager; it is null if parsing
	 * has not finished.
	 */
	@Override
	public void onApplySkin() {
		ThemeManager.applySkinNoReset(skinInfo);
	}

	@Override
	public void onResetKeyAlpha() {
		ThemeManager.applySkinResetKeyAlpha(skinInfo);
	}
}
