/*
 * Lets the user take or pick a photo, crop it to the keyboard's shape, choose a blur band and a
 * lighten-or-darken overlay, and save the result as the active custom keyboard theme. A photo tap
 * starts the camera or gallery, and onActivityResult routes each returned request code into a crop
 * step. The cropped image lands in the static BackgroundState.bgBitmap, and refreshBackground then
 * blurs it into currentBitmap. The two seek bars work apart: one swaps the blurred bitmap shown as
 * the preview's background, the other sets a translucent colour drawn above it. The use button,
 * once enableUseButton has run, saves on a worker thread through saveCustomThemeItem, which
 * renders 321x228 bitmaps from currentBitmap and the overlay, stores them and selects the theme in
 * preferences.
 */
package com.brinedor.myphotokeyboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.inputmethod.custom.BackgroundState;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.brinedor.myphotokeyboard.theme.ThemeItemManager;
import com.brinedor.myphotokeyboard.theme.apk.ApkThemeManager;
import com.brinedor.myphotokeyboard.theme.bean.CustomThemeItem;
import com.brinedor.myphotokeyboard.ui.KeyboardRefresher;
import com.brinedor.myphotokeyboard.ui.LoadingDialog;
import com.brinedor.myphotokeyboard.utils.BitmapBlur;
import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.wallpaperkeyboard.R;
import com.soundcloud.android.crop.Crop;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CustomThemeActivity extends Activity implements
		android.view.View.OnClickListener {
	private RelativeLayout rootLayout;
	/**
	 * Shows the photo as its background drawable and the brightness overlay as its image drawable,
	 * so the two layers stack on screen.
	 */
	private ImageView contentView;
	private SeekBar brightnessBar;
	private RelativeLayout chooseAgainButton;
	private RelativeLayout useBgButton;
	private RelativeLayout adsLayout;
	private TextView brightnessText;
	private TextView userTextColorLabel;
	private LinearLayout photoButton;
	private LinearLayout albumButton;
	private LinearLayout infoLayout;
	private TextView infoText;
	/**
	 * Set only by enableUseButton and never cleared; the use button does nothing until it is true.
	 */
	private boolean bgChosen;
	/**
	 * Request code for the crop started after a camera shot; its result is decoded in the matching
	 * onActivityResult branch rather than by handleCropResult.
	 */
	private final int PICK_IMAGE_REQUEST_CODE = 2;
	/**
	 * Request code for the camera capture; a successful result goes straight on to
	 * cropCapturedPhoto.
	 */
	private final int CAMERA_IMAGE_REQUEST_CODE = 3;
	private LoadingDialog loadingDialog = null;
	private SharedPreferences prefs;
	
	//blur image brightness control view fields
	private RelativeLayout blurControlLayout;
	private TextView blurBrightnessText;
	private SeekBar blurBrightnessBar;
	private ImageView blurPreviewView;
	//
	private final int zeroProgress = 0;
	/**
	 * Brightness progress runs from 0 to 510 with 255 as the midpoint: values above it lighten
	 * with translucent white, values below darken with translucent black, and the distance from
	 * 255 becomes the overlay alpha.
	 */
	private final int maxProgress = 510;
	private final int neutralProgress = 255;
	private final String zeroText = "0";
	/**
	 * Converted to pixels by getCropHeight; crops use screen width by this height as both their
	 * aspect and their maximum size.
	 */
	private final float cropHeightDp = 259.0F;
	 //brightness value	
	private int brightnessProgress = neutralProgress;     // min value is 0;
	private String brightnessValueText = "";
	
	/**
	 * Levels 0 to 15 give a single hex digit, so progressToColor pads them with a leading zero to
	 * keep the alpha two digits long.
	 */
	private final int hexPadLimit = 15;
	private final String blackHex = "000000";
	private final String whiteHex = "FFFFFF";
	
	/**
	 * Unblurred source captured by refreshBackground; blur band 0 shows it without recomputing.
	 */
	private Bitmap originalBitmap;
	
	/**
	 * Blurred results for bands 1 to 3, filled lazily by blurListener and set to null by
	 * refreshBackground so a new photo is not shown with the old photo's blur.
	 */
	private Bitmap cachedBitmap1;
	private Bitmap cachedBitmap2;
	private Bitmap cachedBitmap3;
	
	/**
	 * What the preview shows and what saveCustomThemeItem renders; it must be non-null when
	 * saving, or the save throws and the activity finishes without a result.
	 */
	private Bitmap currentBitmap;
	
	/**
	 * Blur band from 0 to 3 last chosen on the blur bar; refreshBackground reapplies it to each
	 * new photo.
	 */
	private int bgMode = 0;
	
	/**
	 * convert brightness progress to color value
	 */
	private String progressToColor(int progress) {
		// Builds an ARGB string whose alpha is the distance from the midpoint: progress 300 gives
		// level 45, hex 2d and #2dFFFFFF; progress 250 gives level 5, padded to 05, and #05000000;
		// progress 255 gives a fully transparent #00FFFFFF. Input outside 0 to 510 falls through
		// to an empty string.
		int colorLevel = 0;
		//brighter part
		if (progress >= neutralProgress && progress <= maxProgress) {
			colorLevel = progress - neutralProgress;
			String newAlph;
			if (colorLevel >= 0 && colorLevel <= hexPadLimit)
				newAlph = "0" + Integer.toHexString(colorLevel);
			else
				newAlph = Integer.toHexString(colorLevel);
			return "#" + newAlph + whiteHex;
		} else if (progress < neutralProgress && progress >= zeroProgress) {
			//darker part
			colorLevel = neutralProgress - progress;
			String newAlph;
			if (colorLevel >= 0 && colorLevel <= hexPadLimit)
				newAlph = "0" + Integer.toHexString(colorLevel);
			else
				newAlph = Integer.toHexString(colorLevel);
			return "#" + newAlph + blackHex;
		}
		else return "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView; the custom title layout is then
		// set once the content exists.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_theme_activity);
		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_theme_show);
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.bkcolor));
		
		rootLayout = (RelativeLayout) findViewById(R.id.custom_theme_rl);
		rootLayout.setOnClickListener(this);
		
		contentView = (ImageView) findViewById(R.id.custom_theme_content_view);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		adsLayout = (RelativeLayout) findViewById(R.id.custom_theme_ads);
		
		brightnessBar = (SeekBar) findViewById(R.id.bg_brightness_seekbar);
		brightnessBar.setOnSeekBarChangeListener(brightnessListener);
		
		brightnessText = (TextView) findViewById(R.id.custom_theme_bright_num);
		
		chooseAgainButton = (RelativeLayout) findViewById(R.id.custom_theme_choose_bg_again);
		chooseAgainButton.setOnClickListener(this);
		
		useBgButton = (RelativeLayout) findViewById(R.id.custom_theme_choose_bg_use);
		useBgButton.setOnClickListener(this);
		
		userTextColorLabel = (TextView) findViewById(R.id.custom_theme_user_txt_color);
		
		photoButton = (LinearLayout) findViewById(R.id.custom_theme_photo);
		albumButton = (LinearLayout) findViewById(R.id.custom_theme_album);
		
		// for hint info
		infoLayout = (LinearLayout) findViewById(R.id.custom_ll_info);
		infoText = (TextView) findViewById(R.id.custom_tv_info);
		
		// find all the blur bar control view here
		blurControlLayout = (RelativeLayout) findViewById(R.id.custom_theme_seekbar_bg_blur);
		blurPreviewView = (ImageView) findViewById(R.id.brighness_item_imageview_bg_blur);
		blurBrightnessText = (TextView) findViewById(R.id.custom_theme_bright_num_bg_blur);
		blurBrightnessBar = (SeekBar) findViewById(R.id.bg_brightness_seekbar_bg_blur);
		blurBrightnessBar.setOnSeekBarChangeListener(blurListener);
		
		photoButton.setOnClickListener(this);
		albumButton.setOnClickListener(this);
		
		infoLayout.setOnClickListener(this);
		infoText.setOnClickListener(this);
		
		// load background from last modify
		String bgPath = prefs.getString("diy_background_path", "");
		// Restores the background saved by the last successful saveCustomThemeItem, so the use
		// button works with it even before a new photo is chosen; if decoding runs out of memory
		// the preview stays empty and the button stays disabled.
		if (!TextUtils.isEmpty(bgPath)) {
			try {
				currentBitmap = EventLogger.loadBitmap(bgPath);
				contentView.setBackgroundDrawable(new BitmapDrawable(currentBitmap));
				enableUseButton();	
			} catch (OutOfMemoryError e) {
				
			}
		}
		
		// Replaces the restored preview only when BackgroundState already holds a valid photo, for
		// example one picked earlier in this process.
		refreshBackground();
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed only when the activity is finishing, which also covers a failed
		// save that finished without dismissing it.
		if(loadingDialog!=null && this.isFinishing()){
			loadingDialog.dismiss();	
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The flag is written when the user taps the hint, so the hint shows until its first
		// dismissal.
		if (prefs.getBoolean("custom_first_reminder_info", false)) {
			infoLayout.setVisibility(View.GONE);
			infoText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_theme_rl:
			// Tapping outside the controls reports the same success extra as a completed save,
			// then closes.
			Intent result = new Intent();
			result.putExtra("custom_theme_result", true);
			setResult(RESULT_OK, result);
			finish();
			break;

		case R.id.custom_theme_photo:
			// Each new capture or pick starts from a fresh empty custom.jpg and drops the shared
			// bitmap reference.
			resetCustomImageFile();
			openCamera();
			FlurryAgent.logEvent("Custom_OpenCamera");
			break;
		case R.id.custom_theme_album:
			resetCustomImageFile();
			openAlbum();
			FlurryAgent.logEvent("Custom_OpenPicture");
			break;
		case R.id.custom_theme_choose_bg_again:
			// Resets only the brightness overlay to neutral and clears it from the preview; the
			// chosen photo and blur stay.
			brightnessProgress = neutralProgress;
			brightnessBar.setProgress(brightnessProgress);
			brightnessText.setText(zeroText);
			contentView.setImageDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			break;
		case R.id.custom_theme_choose_bg_use:
			//save Custom Button is clicked.
			if (bgChosen) {
				// Ignored until a background has been chosen or restored.
				applyCustomTheme();
			} 
			break;

		case R.id.custom_ll_info:
		case R.id.custom_tv_info:
			infoLayout.setVisibility(View.GONE);
			infoText.setVisibility(View.GONE);
			// Remembers the dismissal so onStart hides the hint on later launches.
			prefs.edit().putBoolean("custom_first_reminder_info", true).apply();
			break;
		}
	}
	/**
	 * Ensures an empty custom.jpg exists at a fixed external-storage path, deleting an old one
	 * first; if a plain file sits where the folder should be, it is replaced by the folder.
	 * Creation failures are only logged through Answers when Fabric is initialized, and the method
	 * carries on.
	 */
	private void resetCustomImageFile(){
		File targetFile = new File(
				"/mnt/sdcard/com.brinedor.wallpaperkeyboard/files/share/custom/custom.jpg");
		if (!targetFile.exists()) {
			File dir = new File(
					"/mnt/sdcard/com.brinedor.wallpaperkeyboard/files/share/custom");
			if (!dir.exists()) {
				dir.mkdirs();
			} else if (!dir.isDirectory()) {
				dir.delete();
				dir.mkdirs();
			}
			try {
				targetFile.createNewFile();
			} catch (IOException e) {
				if (Fabric.isInitialized())
					Answers.getInstance()
							.logCustom(
									new CustomEvent(
											"one IOException:/mnt/sdcard/com.brinedor.wallpaperkeyboard/files/share/custom"));
			}
		}else{
			targetFile.delete();
			try {
				targetFile.createNewFile();
			} catch (IOException e) {
				if (Fabric.isInitialized())
					Answers.getInstance()
							.logCustom(
									new CustomEvent(
											"two IOException:/mnt/sdcard/com.brinedor.wallpaperkeyboard/files/share/custom"));
			}
		}
		// Drops the static source reference without recycling it; hasValidBg keeps its value.
		BackgroundState.bgBitmap = null;
	}
	
	private void openCamera() {
		// Asks the camera app to write the full-size shot into custom.jpg via EXTRA_OUTPUT; with
		// no camera app the failure is only logged and nothing else happens.
		Intent openCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		File targetFile = new File(
				"/mnt/sdcard/com.brinedor.wallpaperkeyboard/files/share/custom/custom.jpg");
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(targetFile));
		try {
			startActivityForResult(openCameraIntent, CAMERA_IMAGE_REQUEST_CODE);
		} catch (android.content.ActivityNotFoundException e) {
			if (Fabric.isInitialized())
				Answers.getInstance().logCustom(
						new CustomEvent("ActivityNotFoundException:"
								+ MediaStore.ACTION_IMAGE_CAPTURE));
		}
	}
	
	private int getScreenWidth() {
		// A negative value marks the static width as not yet measured; the first call fills it
		// from the default display and later calls reuse it.
		if (BackgroundState.screenWidth < 0) {
			WindowManager wm = (WindowManager) getApplicationContext()
					.getSystemService(Context.WINDOW_SERVICE);
			BackgroundState.screenWidth = wm.getDefaultDisplay().getWidth();
		}
		return BackgroundState.screenWidth;
	}
	
	private int getCropHeight() {
		return EventLogger.dpToPx(getApplicationContext(), cropHeightDp);
	}
	
	private void openAlbum() {
		// Crop.pickImage opens the gallery with Crop.REQUEST_PICK, so the answer arrives in that
		// branch of onActivityResult.
		Crop.pickImage(this);
	}
	
	private void cropCapturedPhoto() {
		try {
			// The crop output goes to a new temporary file each time, with a "corp" prefix in the
			// default temp folder, and is read back by loadBitmapFromCrop.
			Uri toUri = Uri.fromFile(File.createTempFile("corp", ".jpg"));
			Uri sourceUri = BackgroundState.mImageFileUri;

			Crop cropper = Crop.of(sourceUri, toUri);
			cropper.withAspect(getScreenWidth(), getCropHeight());
			cropper.withMaxSize(getScreenWidth(), getCropHeight());
			// Started with PICK_IMAGE_REQUEST_CODE, not Crop.REQUEST_CROP, so onActivityResult
			// decodes this result in its first branch instead of handleCropResult. A failure to
			// create the temp file skips the crop and is only logged.
			cropper.start(this, PICK_IMAGE_REQUEST_CODE);
		} catch (IOException e) {
			if (Fabric.isInitialized())
				Answers.getInstance().logCustom(
						new CustomEvent("ActivityNotFoundException:CROP"));
		}
	}
	
	private Bitmap loadBitmapFromCrop(Intent intent) {
		// Returns null when the intent or its crop output is missing, or when reading or decoding
		// fails, including running out of memory; callers must check for null.
		Bitmap b = null;
		if (intent != null) {
			Uri uri = Crop.getOutput(intent);
			if (null != uri) {
				InputStream is;
				try {
					is = getApplicationContext().getContentResolver()
							.openInputStream(uri);
					b = BitmapFactory.decodeStream(is);
					is.close();
				} catch (IOException e) {

				} catch (OutOfMemoryError e) {

				}
			}
		}
		return b;
	}
	
	private void refreshBackground() {
		// Does nothing until a cropped photo has been installed as BackgroundState.bgBitmap.
		if (BackgroundState.hasValidBg) {
			enableUseButton();
			// The caches hold blurs of the previous photo, so they are dropped before the new one
			// is shown.
			cachedBitmap1 = null;
			cachedBitmap2 = null;
			cachedBitmap3 = null;
			originalBitmap = BackgroundState.bgBitmap;
			
			// 191 lies in band 1 (127 to 253). If this changes the bar, blurListener runs at once,
			// sets bgMode to 1 and fills cachedBitmap1; if the bar already sits at 191 no callback
			// fires and bgMode keeps its old band.
			blurBrightnessBar.setProgress(191);
			applyBlurLevel(bgMode);
		}
	}
	private void applyBlurLevel(int blurLevel) {
		if(BackgroundState.hasValidBg)
		{
			  // Each call blurs from the shared unblurred source, not from an earlier blur, so
			  // levels do not stack.
			  currentBitmap = BackgroundState.bgBitmap;
			  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					// On API 17 and later the band is scaled with integer math, 1, 2 and 3
					// becoming 8, 16 and 25, and 0 staying 0; older devices get the band number
					// itself.
					currentBitmap = BitmapBlur.blur(BackgroundState.bgBitmap,contentView, 
								this, blurLevel * 25/3);
				} else {
					currentBitmap = BitmapBlur.blur(BackgroundState.bgBitmap,contentView,
								this, blurLevel);
				}
		}
	}

	private void startCrop(Uri uri) {
		// Crop output overwrites the single "cropped" file in the app cache; cropper.start(this)
		// uses Crop's own request code, which onActivityResult routes to handleCropResult.
		Crop cropper = Crop.of(uri,
				Uri.fromFile(new File(getCacheDir(), "cropped")));
		cropper.withAspect(getScreenWidth(), getCropHeight());
		cropper.withMaxSize(getScreenWidth(), getCropHeight());
		cropper.start(this);
	}

	private void handleCropResult(int resultCode, Intent result) {
		// Any result other than success or Crop.RESULT_ERROR, such as a cancel, leaves everything
		// as it was.
		if (resultCode == RESULT_OK) {
			Uri outputUri = Crop.getOutput(result);
			Bitmap b = null;
			try {
				// Loads the crop output at full size; if this throws, the three lines after it are
				// skipped, so the old source and hasValidBg stay, and refreshBackground below
				// re-blurs whatever source exists.
				b = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
					outputUri);

				// The old source is recycled only after the new bitmap has decoded, so a failed
				// load here leaves the previous source in place.
				BackgroundState.hasValidBg = true;
				recycleSourceBitmap();
				BackgroundState.bgBitmap = b;
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (OutOfMemoryError e){
				
			}
			catch(SecurityException e){
				
			}
			
			refreshBackground();
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void recycleSourceBitmap() {
		// Frees the pixels of the shared source and clears the reference; callers install the
		// replacement and call refreshBackground right after, which also replaces originalBitmap.
		if (BackgroundState.bgBitmap != null && !BackgroundState.bgBitmap.isRecycled()) {
			BackgroundState.bgBitmap.recycle();
			BackgroundState.bgBitmap = null;
			System.gc();
		}
	}
	private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

			// Stored so createColorBitmap can rebuild the same overlay when saving.
			brightnessProgress = progress;
			try{
				// The overlay is set as the image drawable, on top of the photo background; for
				// example progress 300 draws white at alpha 45.
				ColorDrawable drawable = new ColorDrawable(
						Color.parseColor(progressToColor(progress)));
				contentView.setImageDrawable(drawable);
			} catch (IllegalArgumentException e) {
				Log.i("wrong_color", "color");
			}

			// The label is a signed percentage of full strength in integer math: progress 383
			// gives (383 - 255) * 100 / 255 = 50, shown as +50, and progress 0 gives -100.
			if (progress > neutralProgress) {
				brightnessValueText = "+"
						+ Integer.toString((progress - neutralProgress) * 100 / 255);
				
			} else if (progress < neutralProgress) {
				brightnessValueText = "-"
						+ Integer.toString((neutralProgress - progress) * 100 / 255);
			} else {
				brightnessValueText = "0";
			}

			brightnessText.setText(brightnessValueText);
		}
	};
	
	private SeekBar.OnSeekBarChangeListener blurListener = new SeekBar.OnSeekBarChangeListener(){

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		 
			// The bar (0 to 508) is split into four bands of 127 steps each; each band starts at
			// its lower bound, so 0 shows the photo unblurred and 127 is the first blurred step.
			if(progress >= 0 && progress < 127)
			{
				//blur 0
				bgMode = 0;
				// Band 0 reuses the unblurred source; if none has been captured yet, currentBitmap
				// keeps its earlier value.
				if(originalBitmap != null)
				{
					currentBitmap = originalBitmap;
				}
				
			}
			else if(progress >= 127 && progress < 254)
			{
				//blur 1
				bgMode = 1;
				// Only the first visit to a band after refreshBackground pays for the blur; later
				// visits reuse the cached bitmap. applyBlurLevel changes currentBitmap only when a
				// valid photo exists, so without one the cache takes whatever currentBitmap
				// already holds.
				if(cachedBitmap1 == null)
				{
					
					// Each band blurs at its own level, as refreshBackground does. Each result is
					// cached until refreshBackground clears the caches.
					applyBlurLevel(bgMode);
					cachedBitmap1 = currentBitmap;
				}
				else
				{
					currentBitmap = cachedBitmap1;
				}
				
			}
			else if(progress >= 254 && progress < 381)
			{
				//blur 2
				bgMode = 2;
				if(cachedBitmap2 == null)
				{
					applyBlurLevel(bgMode);
					cachedBitmap2 = currentBitmap;
				}
				else
				{
					currentBitmap = cachedBitmap2;
				}
				
			}
			else
			{
				//blur 3
				bgMode = 3;
				if(cachedBitmap3 == null)
				{
					applyBlurLevel(bgMode);
					cachedBitmap3 = currentBitmap;
				}
				else
				{
					currentBitmap = cachedBitmap3;
				}
			}
			
			// Setting the bar to the value it already has does not call this listener again.
			blurBrightnessBar.setProgress(progress);
			// The blurred bitmap replaces the preview's background while the brightness overlay,
			// the image drawable, stays in place.
			contentView.setBackgroundDrawable(new BitmapDrawable(
					currentBitmap));
		}};

	private void applyCustomTheme() {
		// The dialog stays up while the save runs on a new thread, keeping bitmap decoding,
		// scaling and file writes off the main thread.
		loadingDialog = new LoadingDialog(this, R.string.foto_custom_theme_using, R.anim.frame);
		loadingDialog.show();
		new Thread(){
			public void run() {
				super.run();
				try{
				saveCustomThemeItem();
				// The dialog is dismissed through dismissHandler, which runs on the main thread it
				// was created on, since this code runs on the worker thread.
				dismissHandler.sendEmptyMessage(0);
				Intent result = new Intent();
				result.putExtra("custom_theme_result", true);
				setResult(RESULT_OK, result);
				CustomThemeActivity.this.finish();
				
				ApkThemeManager.getInstance().clearResourceUtil();
				KeyboardRefresher.getInstance().refresh();
				}
				catch(Exception e)
				{
					// Any failure, including the RuntimeExceptions thrown by saveCustomThemeItem,
					// closes the activity without a result and without dismissing the dialog;
					// onDestroy dismisses it then.
					e.printStackTrace();
					CustomThemeActivity.this.finish();
				}
				
			}
			}.start();
	}
	
	private Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			try {
				// dismiss can throw IllegalArgumentException, which is caught and printed so the
				// message handler does not crash.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			
		}
	};
	
	private Bitmap createColorBitmap(){
		//create a mutable color bitmap 
		Bitmap colorBitmap = Bitmap.createBitmap(321, 228, currentBitmap.getConfig());
		// Same 321x228 size and pixel config as the rendered background, so it can be drawn over
		// it at the origin; at progress 255 the fill is fully transparent.
		Canvas canvas = new Canvas(colorBitmap);
		ColorDrawable bgColor = new ColorDrawable(Color.parseColor(progressToColor(brightnessProgress)));
		bgColor.setBounds(0, 0, 321, 228);
		bgColor.draw(canvas);
		return colorBitmap;
	}
	
	private Bitmap createBlendedBitmap(){
		 // Same steps as the first half of saveCustomThemeItem but without the key art, giving the
		 // plain tinted background; returns null on running out of memory, after freeing what it
		 // made.
		 Bitmap blendedBitmap;
		 ArrayList<Bitmap> unsavedBitmap = new ArrayList<Bitmap> ();
		try {
			 
			blendedBitmap = Bitmap.createBitmap(321, 228, currentBitmap.getConfig());
			Canvas canvas = new Canvas(blendedBitmap);
			// scale the background to 321*228
			float scaleWidth = ((float) 321) / currentBitmap.getWidth();
			float scaleHeight = ((float) 228) / currentBitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap backgroundResized = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(),
					currentBitmap.getHeight(), matrix, true);
			unsavedBitmap.add(backgroundResized);
			canvas.drawBitmap(backgroundResized, new Matrix(), null);
			
			Bitmap colorBitmap = createColorBitmap();
			unsavedBitmap.add(colorBitmap);
			canvas.drawBitmap(colorBitmap, new Matrix(), null);
		} catch (OutOfMemoryError e) {
			recycleBitmaps(unsavedBitmap);
			if (Fabric.isInitialized())
				Answers.getInstance().logCustom(
						new CustomEvent("insertCustomTheme:OutOfMemoryError"));
			return null;
		}
		// Only the intermediates are recycled; the returned bitmap belongs to the caller.
		recycleBitmaps(unsavedBitmap);
		return blendedBitmap;
	}

	private void recycleBitmaps(ArrayList<Bitmap> bitmaps) {
		// Null or empty lists are skipped; null entries and already-recycled bitmaps are passed
		// over.
		if (bitmaps != null && bitmaps.size() > 0) {
			for (Bitmap bitmap : bitmaps) {
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			System.gc();
		}
	}
	
	/**
	 * Builds the thumbnail (background, then overlay, then key art, all 321x228) and the blended
	 * background. Both are saved under id 20001, and the item is registered as the active DIY
	 * theme. Any failure to allocate or save throws before any preference changes, so the caller
	 * finishes without reporting success or refreshing the keyboard.
	 */
	private void saveCustomThemeItem() {
		// Every bitmap made here is added to unsavedBitmap so each exit path can free them in one
		// call.
		String thumnailPath = "";
		Bitmap previewBitmap = null;
		Bitmap blendedBitmap = null;
		String backgroudPath = "";
		ArrayList<Bitmap> unsavedBitmap = new ArrayList<Bitmap> ();
		
		try {
			// Layers are drawn in order onto this canvas: scaled photo, brightness overlay, then
			// key art, so the keys end up on top.
			previewBitmap = Bitmap.createBitmap(321, 228, currentBitmap.getConfig());
			unsavedBitmap.add(previewBitmap);
			Canvas canvas = new Canvas(previewBitmap);
			// scale the background to 321*228
			float scaleWidth = ((float) 321) / currentBitmap.getWidth();
			float scaleHeight = ((float) 228) / currentBitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap backgroundResized = Bitmap.createBitmap(currentBitmap, 0, 0, currentBitmap.getWidth(),
					currentBitmap.getHeight(), matrix, true);
			unsavedBitmap.add(backgroundResized);
			canvas.drawBitmap(backgroundResized, new Matrix(), null);
			
			Bitmap colorBitmap = createColorBitmap();
			unsavedBitmap.add(colorBitmap);
			canvas.drawBitmap(colorBitmap, new Matrix(), null);
			
			// The key art is stretched to 321x228 the same way as the photo, independently in
			// width and height.
			Bitmap keys_normal = BitmapFactory.decodeResource(getResources(),
					R.drawable.custom_theme_src_0);
			unsavedBitmap.add(keys_normal);
			scaleWidth = ((float) 321) / keys_normal.getWidth();
			scaleHeight = ((float) 228) / keys_normal.getHeight();
			Matrix matrix1 = new Matrix();
			matrix1.postScale(scaleWidth, scaleHeight);
			Bitmap keys_normalResized = Bitmap.createBitmap(keys_normal, 0, 0, keys_normal.getWidth(),
					keys_normal.getHeight(), matrix1, true);
			unsavedBitmap.add(keys_normalResized);
			canvas.drawBitmap(keys_normalResized, new Matrix(), null);

		} catch (OutOfMemoryError e) {
			recycleBitmaps(unsavedBitmap);
			if (Fabric.isInitialized())
				Answers.getInstance().logCustom(
						new CustomEvent("insertCustomTheme:OutOfMemoryError"));
			throw new RuntimeException(e);
		}
		
		try{
			// The thumbnail and the background are saved under the same id 20001, told apart by
			// name, 20001 and 20001_bg.
			thumnailPath = EventLogger.saveBitmap(getApplicationContext(), previewBitmap,
					20001, Integer.toString(20001));
			blendedBitmap = createBlendedBitmap();
			unsavedBitmap.add(blendedBitmap);
			// A null blended bitmap, from running out of memory, only skips saving the background;
			// the theme is still registered with its background path left at its initial value.
			if(blendedBitmap !=null)
				backgroudPath = EventLogger
					.saveBitmap(getApplicationContext(),
							blendedBitmap,
							20001,
							Integer.toString(20001)+"_bg");
			
		} catch (IOException e) {
			
			recycleBitmaps(unsavedBitmap);
			if (Fabric.isInitialized())
				Answers.getInstance().logCustom(
						new CustomEvent("saveCustomBgFile:IOException"));
			throw new RuntimeException(e);
		}
		
		CustomThemeItem customItem = new CustomThemeItem(thumnailPath, thumnailPath,
				this.getString(R.string.foto_theme_customize),
				2,
				20001,
				5);
		
		// This background path is what onCreate later reloads through diy_background_path.
		customItem.setBackgroundPhotoPath(backgroudPath);
		PreferenceHelper.setCustomShow(true);
		// Adds one to the rate-dialog-later counter for each saved custom theme.
		PreferenceHelper.setRateDialogLater(PreferenceHelper.getRateDialogLater() + 1);
		ThemeItemManager.getInstance().addDiyTheme(customItem);
		// Selects the new theme by storing its id, as a string, in the keyboard layout preference.
		prefs.edit().putString("pref_keyboard_layout_20110916", "" + customItem.getThemeId()).apply();
		prefs.edit().putString("diy_background_path", customItem.getBackgroundPhotoPath()).apply();
		
		KeyboardRefresher.getInstance().refresh();
		// The broadcast tells other components that the theme changed.
		sendBroadcast(new Intent("com.brinedor.wallpaperkeyboard.update.theme.action"));
		// All intermediates, together with the saved thumbnail and background bitmaps, are freed
		// here once written.
		recycleBitmaps(unsavedBitmap);
		// delete the temp camera image if it exists
		File targetFile = new File(
				"/mnt/sdcard/com.brinedor.wallpaperkeyboard/files/share/custom/custom.jpg");
		// The camera capture target is removed once the theme is saved; resetCustomImageFile
		// recreates it before the next capture or pick.
		if (targetFile.exists()) {
			targetFile.delete();
		}

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		switch (requestCode) {
		// Result of the crop started by cropCapturedPhoto. The use button is enabled even if
		// decoding fails; the new bitmap is accepted only if non-null, not the current source, and
		// no taller than the screen is wide.
		case PICK_IMAGE_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				enableUseButton();
				Bitmap b = loadBitmapFromCrop(result);
				if (b != null && !b.equals(BackgroundState.bgBitmap) && b.getHeight() <= getScreenWidth()) {
					BackgroundState.hasValidBg = true;
					recycleSourceBitmap();
					BackgroundState.bgBitmap = b;
					refreshBackground();
				}
			}
			break;
		// Gallery result; a null intent skips the crop.
		case Crop.REQUEST_PICK:
			if (result != null) {
				startCrop(result.getData());
			}
			break;
		// handleCropResult also receives error results, so the result code is passed through.
		case Crop.REQUEST_CROP:
			if (result != null) {
				handleCropResult(resultCode, result);
			}
			break;
		// A successful camera shot is sent on to cropping; any other result is ignored.
		case CAMERA_IMAGE_REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				cropCapturedPhoto();
			}
			break;
		}
	}
	
	/**
	 * Marks the use button as active and arms it; nothing in this class disables it again.
	 */
	public void enableUseButton(){
		useBgButton.setBackgroundResource(R.drawable.custom_theme_user_bg);
		bgChosen = true;
	}
	
	
}
