/*
 * Holds the current keyboard theme in static fields, stores them in default SharedPreferences as
 * one "*"-joined string, and reads them back. It also turns those fields into drawables: a view
 * background (plain, blurred, or with a black-and-white overlay) and pressed/unpressed key state
 * lists built from resources named after keyStyle. Applying a skin copies a SkinConfig into the
 * fields through applySkinSettings, in some cases after a resource download and unzip. One of two
 * commit methods then copies skin_backup.png to skin.png, saves the theme id, refreshes the
 * keyboard, broadcasts a theme update and logs the event. createKeyStateDrawable and
 * applyBackgroundStyle read the shared fields, so applySkinSettings or loadTheme has to run before
 * them.
 */
package com.brinedor.myphotokeyboard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.brinedor.myphotokeyboard.FotoApplication;
import com.brinedor.myphotokeyboard.PreviewKeyboardActivity;
import com.brinedor.myphotokeyboard.PreviewKeyboardAfterGetBgActivity;
import com.brinedor.myphotokeyboard.network.ThemeAdLoader;
import com.brinedor.myphotokeyboard.skin.SkinActionListener;
import com.brinedor.myphotokeyboard.skin.model.SkinConfig;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.theme.apk.ApkThemeManager;
import com.brinedor.myphotokeyboard.ui.KeyboardPipInfoWindowActivity;
import com.brinedor.myphotokeyboard.ui.KeyboardRefresher;
import com.brinedor.wallpaperkeyboard.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 当前主题管理类
 *
 */
public class ThemeManager {
	
	/**
	 * The fields below make up the current theme; saveTheme joins them in this order, except that
	 * blurLevel goes last, after backgroundPath.
	 */
	public static int backgroundColor = 0;
	public static int backgroundAlpha = 0;
	public static int keyAlpha = 0;
	/**
	 * Suffix for the key drawable resource names in createKeyStateDrawable; for example, 3 gives
	 * custom_choose_key_bg_on_3.
	 */
	public static int keyStyle = 0;
	/**
	 * Only the value 1 changes anything: it makes createKeyStateDrawable blur the ordinary key
	 * drawables.
	 */
	public static int blurLevel = 0;
	public static String imageName = "";
	/**
	 * applyBackgroundStyle uses this as the blur radius for status 1, and uses 9.5 when it is 0.
	 */
	public static int imageScale = 0;

	/**
	 * Unlike the other fields it starts as null; resetTheme sets it to the empty string.
	 */
	public static String backgroundPath;
	
	/**
	 * Returns every field to the zero/empty state that loadTheme requires before it will load
	 * anything.
	 */
	public static void resetTheme(){
		
		backgroundColor = 0;
		backgroundAlpha = 0;
		keyAlpha = 0;
		keyStyle = 0;
		blurLevel = 0;
		imageName = "";
		imageScale = 0;
		backgroundPath = "";
	}
	
	/**
	 * Uses the application instance as context, so callers need no Context; apply() writes
	 * asynchronously.
	 */
	public static void saveTheme() {
		Context context = FotoApplication.getInstance();
		
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		
		String strTheme = backgroundColor + "*" + backgroundAlpha + "*" + keyAlpha + "*" + keyStyle + "*" + imageName + "*" + imageScale + "*" + backgroundPath + "*" + blurLevel;
		prefs.edit().putString("current_theme", strTheme).apply();

	}
	
	/**
	 * Does nothing unless the layout version pref is set and is at least 1000000, and every field
	 * is still in its reset state, so a theme already in memory is never overwritten. A
	 * non-numeric version makes parseInt throw here; getKeyboardLayoutVersion catches that case
	 * instead.
	 */
	public static void loadTheme(SharedPreferences prefs ) {
		String currentVersion = prefs.getString("pref_keyboard_layout_20110916", "");
		if ("".equals(currentVersion)) {
			return;
		}
		if (Integer.parseInt(currentVersion) < 1000000) {
			return;
		}
		
		// The empty branch is the only path that continues; any non-default field returns at once.
		if (backgroundColor==0&&
		backgroundAlpha==0&&
		keyAlpha==0&&
		imageScale==0&&
		TextUtils.isEmpty(imageName)&&
		keyStyle==0&&
		TextUtils.isEmpty(backgroundPath)&&
		blurLevel==0
				) {
			
		}else{
			return;
		}
		
		String strTheme = prefs.getString("current_theme", "");
		
		if ("".equals(strTheme)) {
			return;
		}

		// A stored string without "*" is not treated as a saved theme.
		if (!strTheme.contains("*")) {
			return;
		}

		// split keeps empty strings in the middle, so "0*0*0*0**0**0" gives 8 fields with
		// fields[4] and fields[6] empty. The length checks let a shorter string fill only its
		// leading fields and leave the rest unchanged.
		String[] fields = strTheme.split("\\*");
		if (fields.length > 0) {
			backgroundColor = Integer.parseInt(fields[0]);
		}
		if (fields.length > 1) {
			backgroundAlpha = Integer.parseInt(fields[1]);
		}
		if (fields.length > 2) {
			keyAlpha = Integer.parseInt(fields[2]);
		}
		if (fields.length > 3) {
			keyStyle = Integer.parseInt(fields[3]);
		}
		if (fields.length > 4) {
			imageName = fields[4];
		}
		if (fields.length > 5) {
			imageScale = Integer.parseInt(fields[5]);
		}
		if (fields.length > 6) {
			backgroundPath = fields[6];
		}
		
		if (fields.length > 7) {
			blurLevel = Integer.parseInt(fields[7]);
		}
		
		strTheme = backgroundColor + "*" + backgroundAlpha + "*" + keyAlpha + "*" + keyStyle + "*" + imageName + "*" + imageScale + "*" + backgroundPath + "*" + blurLevel;
	}
	
	/**
	 * Copies colour, alphas, key style, image name and scale from the skin; backgroundPath and
	 * blurLevel are left alone. A null colour becomes 0, and Color.parseColor throws
	 * IllegalArgumentException on text it cannot parse.
	 */
	public static void applySkinSettings(SkinConfig currentSkin){
		if (currentSkin.getBackgroundColor() != null ) {
			backgroundColor = Color.parseColor(currentSkin.getBackgroundColor());
		}else {
			backgroundColor = 0;
		}
		backgroundAlpha = currentSkin.getBackgroundAlpha();
		keyAlpha = currentSkin.getKeyAlpha();
		keyStyle = currentSkin.getKeyStyle();
		imageName = currentSkin.getImageName();
		imageScale = currentSkin.getImageScale();
	
	}
	
	/**
	 * A missing pref reads as "0", and any text Integer.valueOf rejects also yields 0.
	 */
	public static int getKeyboardLayoutVersion(SharedPreferences prefs){
		int result = 0;
		
		String strForCurrentVersion = prefs.getString("pref_keyboard_layout_20110916", "0");
		try{
			result = Integer.valueOf(strForCurrentVersion);
		}catch(Exception e){
		}
		
		return result;
	}
	
	/**
	 * 是否开启悬浮窗口权限申请
	 * @param context
	 * @return 是否需要开启悬浮窗口权限
	 */
	public static boolean showPipInfoIfNeeded(Context context) {
		// The info screen opens only when the keyboard is not active and the permission has not
		// been granted. The return value reflects the flag alone, not whether the screen was shown.
		if (!Constants.keyboardActivated && !PipPermissionChecker.isGranted()) {
			// The intent has no FLAG_ACTIVITY_NEW_TASK, so context needs to be an Activity for
			// startActivity to succeed.
			Intent intent = new Intent(context, KeyboardPipInfoWindowActivity.class);
			context.startActivity(intent);
		}
		return Constants.keyboardActivated;
	}
	
	/**
	 * matches() requires the whole string to be ASCII digits, at least one: "12" passes, while
	 * "-1", "1.5" and "" fail. A null str throws.
	 */
	public static boolean isNumeric (String str) {
		Pattern pattern = Pattern.compile("[0-9]{1,}"); 
		Matcher matcher = pattern.matcher(str);
		if (matcher.matches()) {
		    return true;
		} else {
		    return false;
		}
	}
	/**
	 * Returns true on every path. d must be a BitmapDrawable, because every branch casts it. A
	 * null drawable or bitmap only shows a toast. Status 0 sets d as is, 1 blurs it and 2 adds an
	 * overlay; any other number or non-numeric text falls through to the plain background.
	 */
	@SuppressWarnings("deprecation")
	public static boolean applyBackgroundStyle(Context context,View rootView, Drawable d, String bgBlurStatus) {
		if (d == null) {
			Toast.makeText(context, context.getString(R.string.set_bg_try_again), Toast.LENGTH_SHORT).show();
			return true;
		}else if(((BitmapDrawable)d).getBitmap() == null){
			Toast.makeText(context, context.getString(R.string.set_bg_try_again), Toast.LENGTH_SHORT).show();
			return true;
		}
		if(TextUtils.isEmpty(bgBlurStatus)){
			bgBlurStatus = String.valueOf(0);
		}
		if (isNumeric(bgBlurStatus)) {
			switch (Integer.parseInt(bgBlurStatus)) {
			case 0:
				rootView.setBackgroundDrawable(d);
				return true;
			case 1:
				// imageScale doubles as the blur radius here; the value 0 is replaced by 9.5.
				float blurRadius = ThemeManager.imageScale;
				if (ThemeManager.imageScale == 0) {
					blurRadius = 9.5f;
				}
				// Only the API 17+ path takes the radius; the compat call gets none.
				if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
					BitmapBlur.blurToView(((BitmapDrawable)d).getBitmap(),rootView,context,blurRadius);
				}else {
					BitmapBlur.blurToViewCompat(((BitmapDrawable)d).getBitmap(),rootView,context);
				}
				
				return true;
			case 2:
				//黑白风格
				Bitmap originalBitmap = ((BitmapDrawable)d).getBitmap();
				// Draws into a new bitmap of the same size and config, so the source bitmap is not
				// changed.
				Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), originalBitmap.getConfig());
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(originalBitmap, new Matrix(), null);
            
                Bitmap layer = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.black_and_white_layer)).getBitmap();
                // The source and destination rects stretch the whole overlay over the whole
                // bitmap; for example, a 100x50 layer covers all of a 1080x600 background.
                canvas.drawBitmap(layer, new Rect(0,0,layer.getWidth(),layer.getHeight()), new Rect(0,0,bitmap.getWidth(),bitmap.getHeight()),
                		new android.graphics.Paint());
				rootView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
				return true;
				
			default:
				break;
			}
		}
		rootView.setBackgroundDrawable(d);
		return true;
	}
	
	/*
	 * 解压缩files目录下的资源zip文件
	 */
	private static void unzipResourceArchive(){
		// Extracts files/resource.zip into the files directory itself; the unzip variants call
		// this before applying the skin.
		File zipFile = new File(FotoApplication.getInstance().getFilesDir(),"resource.zip");
		ThemeUtils.unzipFile(zipFile, FotoApplication.getInstance().getFilesDir());
		
	}


	/**
	 * Only paths containing Constants.themeDir change. Status "0" replaces the last two
	 * directories with pure_color: "/a/b/c/d/x.png" becomes "/a/b/pure_color/x.png". Status "1"
	 * replaces the last one with nomal, giving "/a/b/c/nomal/x.png". Any other status uses its own
	 * text, so "5" gives "/a/b/c/5/x.png". A matching path needs enough "/" separators, or
	 * substring throws.
	 */
	@SuppressWarnings("deprecation")
	public static String rewriteBackgroundPath(String bgBlurStatus,String bgPath){
		if ("0".equals(bgBlurStatus)||"1".equals(bgBlurStatus)) {
			if ("0".equals(bgBlurStatus)) {
				/**
				 * 纯色背景
				 */
				if (bgPath.contains(Constants.themeDir)) {
					int lastIndex = bgPath.lastIndexOf("/");
					String path = bgPath.substring(0, lastIndex);
					String name = bgPath.substring(lastIndex,bgPath.length() );
					int secondlastIndex = path.lastIndexOf("/");
					path = path.substring(0, secondlastIndex);
					int thirdlastIndex = path.lastIndexOf("/");
					path = path.substring(0, thirdlastIndex);
					path = path + "/pure_color";
					bgPath = path + name;
				}
			}else if ("1".equals(bgBlurStatus)) {
				/**
				 * 普通背景
				 */
				if (bgPath.contains(Constants.themeDir)) {
					int lastIndex = bgPath.lastIndexOf("/");
					String path = bgPath.substring(0, lastIndex);
					String name = bgPath.substring(lastIndex,bgPath.length() );
					int secondlastIndex = path.lastIndexOf("/");
					path = path.substring(0, secondlastIndex);
					path = path + "/nomal";
					bgPath = path + name;
				}
			}

		}else {
			/**
			 * 其它状态，使用以状态值命名的目录
			 */
			if (bgPath.contains(Constants.themeDir)) {
				int lastIndex = bgPath.lastIndexOf("/");
				String path = bgPath.substring(0, lastIndex);
				String name = bgPath.substring(lastIndex,bgPath.length() );
				int secondlastIndex = path.lastIndexOf("/");
				path = path.substring(0, secondlastIndex);
				path = path + "/"+bgBlurStatus;
				bgPath = path + name;
			}

		}
		return bgPath;
	}
	
	/**
	 * The address of a background of a skin of this type: pure color skins (type "0") keep their
	 * backgrounds in pure_color, the others in nomal, as rewriteBackgroundPath places them for
	 * statuses "0" and "1".
	 */
	public static String getBackgroundUrl(String type, String bgPath) {
		return rewriteBackgroundPath("0".equals(type) ? "0" : "1", bgPath);
	}
	
	//keyType: 0 普通键, 1 功能键, 2 空格
	public static Drawable createKeyStateDrawable(Context context,int keyType){
		Drawable d = null;
		String nameOn = "custom_choose_key_bg_on_";
		String nameOff = "custom_choose_key_bg_off_";
		
		String nameOnFun = "custom_choose_fun_key_bg_on_";
		String nameOffFun = "custom_choose_fun_key_bg_off_";
		
		String nameOnSpace = "custom_choose_space_key_bg_on_";
		String nameOffSpace = "custom_choose_space_key_bg_off_";
		
		Drawable drawableOn = null;
		Drawable drawableOff = null;
		
		Drawable drawableOnFun = null;
		Drawable drawableOffFun = null;
		
		Drawable drawableOnSpace = null;
		Drawable drawableOffSpace = null;
		
		nameOn += keyStyle;
		nameOff += keyStyle;
		
		nameOnFun += keyStyle;
		nameOffFun += keyStyle;
		
		nameOnSpace += keyStyle;
		nameOffSpace +=keyStyle;
		
		if (!"".equals(nameOn)) {
			// Looks names up in the com.brinedor.wallpaperkeyboard package; getIdentifier returns
			// 0 for an unknown name.
			int idOn = context.getResources().getIdentifier(nameOn, "drawable", "com.brinedor.wallpaperkeyboard");
			int idOff = context.getResources().getIdentifier(nameOff, "drawable", "com.brinedor.wallpaperkeyboard");
			
			int idOnFun = context.getResources().getIdentifier(nameOnFun, "drawable", "com.brinedor.wallpaperkeyboard");
			int idOffFun = context.getResources().getIdentifier(nameOffFun, "drawable", "com.brinedor.wallpaperkeyboard");
			
			int idOnSpace = context.getResources().getIdentifier(nameOnSpace, "drawable", "com.brinedor.wallpaperkeyboard");
			int idOffSpace = context.getResources().getIdentifier(nameOffSpace, "drawable", "com.brinedor.wallpaperkeyboard");
			
			if (idOn!= 0&&idOff!=0) {
				drawableOn =  context.getResources().getDrawable(idOn);
				drawableOff = context.getResources().getDrawable(idOff);
				
				drawableOnFun = context.getResources().getDrawable(idOnFun);
				drawableOffFun = context.getResources().getDrawable(idOffFun);
				
				drawableOnSpace = context.getResources().getDrawable(idOnSpace);
				drawableOffSpace = context.getResources().getDrawable(idOffSpace);
			}
			
			if (drawableOn!=null&&drawableOff!=null) {
				// Blurring affects only the ordinary key drawables; function and space keys are
				// never blurred.
				switch (blurLevel) {
				case 0:
					
					break;
				case 1:
					// If toBitmap or blur fails partway, each drawable keeps whatever was assigned
					// to it before the failure.
					try {
						Bitmap tempOn = BitmapBlur.toBitmap(drawableOn);
						Bitmap tempOff = BitmapBlur.toBitmap(drawableOff);
						drawableOn = BitmapBlur.blur(tempOn, context,9.5f);
						drawableOff = BitmapBlur.blur(tempOff, context,9.5f);
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
				
				switch (keyType) {
				case 0: {
					// A StateListDrawable uses the first entry whose states all match, so the more
					// specific sets such as active+pressed must come before their shorter forms.
					StateListDrawable sd = new StateListDrawable();
			        sd.addState(new int[] {
			                android.R.attr.state_active , android.R.attr.state_pressed
			                }, drawableOn);
			        sd.addState(new int[] {
			                android.R.attr.state_active 
			                }, drawableOff);
			        sd.addState(new int[] {
			                android.R.attr.state_checkable , android.R.attr.state_checked , android.R.attr.state_pressed
			                }, drawableOn);
			        sd.addState(new int[] {
			                android.R.attr.state_checkable , android.R.attr.state_pressed
			                }, drawableOff);
			        sd.addState(new int[] {
			                android.R.attr.state_checkable , android.R.attr.state_checked
			                }, drawableOn);
			        sd.addState(new int[] {
			                android.R.attr.state_checkable 
			                }, drawableOff);
			        sd.addState(new int[] {
			                android.R.attr.state_empty 
			                }, context.getResources().getDrawable(android.R.color.transparent));
			        
			        sd.addState(new int[] {
			        		android.R.attr.state_pressed 
			        }, drawableOn);
			        // An empty state set matches any state, so it must stay last or it would hide
			        // every entry added after it.
			        sd.addState(new int[] {}, drawableOff);
					d = sd;
					break;
				}
				case 1: {
					//功能键
					StateListDrawable sd = new StateListDrawable();
			        // Function and space keys only tell pressed from not pressed.
			        sd.addState(new int[] {
			        		android.R.attr.state_pressed 
			        }, drawableOnFun);
			        sd.addState(new int[] {}, drawableOffFun);
					d = sd;
					break;
				}
				case 2: {
					//空格
					StateListDrawable sd = new StateListDrawable();
			        sd.addState(new int[] {
			        		android.R.attr.state_pressed 
			        }, drawableOnSpace);
			        sd.addState(new int[] {}, drawableOffSpace);
					d = sd;
					break;
				}
				default:
					break;
				}
			}
		}
		
		return d;
		
	}
	
	/**
	 * If the skin is neither available nor has a resource, this only opens the preview. A white or
	 * null colour, or no resource, is applied directly. Otherwise, with a network connection, the
	 * resource is downloaded; onApplySkin unzips and applies it. onResetKeyAlpha and the offline
	 * case go to applySkinResetAlpha, which clears backgroundColor.
	 */
	public static void applySkinWithPreview(final Context context,final SkinConfig config,Handler mHandler){
		if (config.isAvailable() || config.hasResource()) {
			if ("#FFFFFF".equals(config.getBackgroundColor()) || config.getBackgroundColor() == null || !config.hasResource()) {
				applySkinSettings(config);
				commitSkinAndBroadcast(config);
			}else{
				if (NetworkUtils.isNetworkAvailable(context)) {
					SkinActionListener callback = new SkinActionListener() {
						
						@Override
						public void onApplySkin() {
							ThemeManager.applySkinWithUnzip(config);
						}
						
						@Override
						public void onResetKeyAlpha() {
							ThemeManager.applySkinResetAlpha(config);
						}
					};
					
					ThemeAdLoader themeAdLoader = new ThemeAdLoader();
					themeAdLoader.downloadResource(config.getDownloadUrl(),config.getResourcesMd5(),callback,0);
				}else {
					ThemeManager.applySkinResetAlpha(config);
				}
			}
		}else {
			ThemeManager.startPreviewKeyboard(context, 0, 0);
		}
	}
	
	/**
	 * Follows the same decisions as applySkinWithPreview but commits through
	 * commitSkinAndToggleInput. An unavailable skin is still applied here rather than only
	 * previewed.
	 */
	public static void applySkinAfterBackground(final Context context,final SkinConfig config,Handler mHandler){
		if (config.isAvailable() || config.hasResource()) {
			if ("#FFFFFF".equals(config.getBackgroundColor()) || config.getBackgroundColor() == null || !config.hasResource()) {
				applySkinSettings(config);
				commitSkinAndToggleInput(config);
			}else{
				if (NetworkUtils.isNetworkAvailable(context)) {
					SkinActionListener callback = new SkinActionListener() {
						
						@Override
						public void onApplySkin() {
							ThemeManager.applySkinWithUnzipAndRefresh(config);
						}
						
						@Override
						public void onResetKeyAlpha() {
							ThemeManager.applySkinResetStyle(config);
						}
					};
					
					ThemeAdLoader themeAdLoader = new ThemeAdLoader();
					themeAdLoader.downloadResource(config.getDownloadUrl(),config.getResourcesMd5(),callback,0);

				}else {
					ThemeManager.applySkinResetStyle(config);
				}
			}
		}else {
			ThemeManager.applySkinSettings(config);
			ThemeManager.commitSkinAndToggleInput(config);
		}
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as the application
	 * instance that commitSkinAndBroadcast passes.
	 */
	public static void startPreviewKeyboard(Context context,int toggle_action,int toggle_extra){
		Intent intent = new Intent(context,PreviewKeyboardActivity.class);
		intent.putExtra("toggle_action", toggle_action);
		intent.putExtra("toggle_extra", toggle_extra);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void startPreviewKeyboardAfterBg(Context context,int toggle_action,int toggle_extra){
		Intent intent = new Intent(context,PreviewKeyboardAfterGetBgActivity.class);
		intent.putExtra("toggle_action", toggle_action);
		intent.putExtra("toggle_extra", toggle_extra);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Unzip comes first; the commit follows only after the settings are copied into the fields.
	 */
	public static void applySkinWithUnzip(final SkinConfig config){
		ThemeManager.unzipResourceArchive();
		applySkinSettings(config);
		commitSkinAndBroadcast(config);
	}
	
	public static void applySkinWithUnzipAndRefresh(final SkinConfig config){
		ThemeManager.unzipResourceArchive();
		applySkinSettings(config);
		commitSkinAndToggleInput(config);
	}
	
	/**
	 * Despite its name, this zeroes backgroundColor after the copy, so the skin commits with no
	 * background colour.
	 */
	public static void applySkinResetAlpha(final SkinConfig config){
		applySkinSettings(config);
		ThemeManager.backgroundColor = 0;
		commitSkinAndBroadcast(config);
	}
	
	/**
	 * Same as applySkinResetAlpha, but commits through the input-toggle path.
	 */
	public static void applySkinResetStyle(final SkinConfig config){
		applySkinSettings(config);
		ThemeManager.backgroundColor = 0;
		commitSkinAndToggleInput(config);
	}
	
	public static void applySkinNoReset(final SkinConfig config){
		applySkinSettings(config);
		commitSkinAndBroadcast(config);
	}
	
	/**
	 * This variant zeroes keyAlpha instead of the colour.
	 */
	public static void applySkinResetKeyAlpha(final SkinConfig config){
		applySkinSettings(config);
		ThemeManager.keyAlpha = 0;
		commitSkinAndBroadcast(config);
	}
	
	/**
	 * Restores skin.png from skin_backup.png, empties diy_background_path, saves the theme id and
	 * refreshes the keyboard. It then reloads APK themes, broadcasts the theme update action, logs
	 * the event with the theme id, marks the skin applied and opens the preview. The theme fields
	 * are not written to current_theme here; only saveTheme does that.
	 */
	private static void commitSkinAndBroadcast(final SkinConfig config){
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(FotoApplication.getInstance());

		File sourceFile = new File(FotoApplication.getInstance()
				.getFilesDir(), "skin_backup.png");
		File destFile = new File(
				FotoApplication.getInstance().getFilesDir(),
				"skin.png");

		ThemeUtils.copyFile(sourceFile, destFile);

		prefs.edit().putString("diy_background_path", "").apply();

		com.android.inputmethod.keyboard.KeyboardSettings.saveKeyboardTheme(config.getThemeId(), prefs);

		KeyboardRefresher.getInstance().refresh();
		KeyboardRefresher.getInstance().refresh();
		
		ApkThemeManager.getInstance().reload();
		
		FotoApplication.getInstance()
				.sendBroadcast(
						new Intent(
								"com.brinedor.wallpaperkeyboard.update.theme.action"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("ThemeId", config.getThemeId());
				
		FlurryAgent.logEvent("SKIN_KEYBOARD_APPLY",params);
		config.markApplied();
		startPreviewKeyboard(FotoApplication.getInstance(), 0, 0);
	}
	
	/**
	 * Runs the same steps as commitSkinAndBroadcast, but toggles the soft input with
	 * HIDE_NOT_ALWAYS instead of opening the preview. It is public and is called directly by
	 * applySkinAfterBackground.
	 */
	public static void commitSkinAndToggleInput(final SkinConfig config){
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(FotoApplication.getInstance());

		File sourceFile = new File(FotoApplication.getInstance()
				.getFilesDir(), "skin_backup.png");
		File destFile = new File(
				FotoApplication.getInstance().getFilesDir(),
				"skin.png");

		ThemeUtils.copyFile(sourceFile, destFile);

		prefs.edit().putString("diy_background_path", "").apply();

		com.android.inputmethod.keyboard.KeyboardSettings.saveKeyboardTheme(config.getThemeId(), prefs);

		KeyboardRefresher.getInstance().refresh();
		KeyboardRefresher.getInstance().refresh();
		
		ApkThemeManager.getInstance().reload();
		
		FotoApplication.getInstance()
				.sendBroadcast(
						new Intent(
								"com.brinedor.wallpaperkeyboard.update.theme.action"));
		InputMethodManager imeManager = (InputMethodManager) FotoApplication.getInstance()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imeManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("ThemeId", config.getThemeId());
		FlurryAgent.logEvent("SKIN_KEYBOARD_APPLY",params);
		config.markApplied();

	}
}
