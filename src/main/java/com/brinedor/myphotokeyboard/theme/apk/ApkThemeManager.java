/*
 * Holds the one APKRescourceUtil for the theme package in use and exposes static helpers that read
 * from it. setResourceUtil switches themes and records the choice in PreferenceHelper,
 * clearResourceUtil releases the held instance, and reload rebuilds it from the stored package
 * name. While no theme is held, each lookup helper returns null or 0. The button and image helpers
 * then fall back to the caller's default resource id.
 */
package com.brinedor.myphotokeyboard.theme.apk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;

public class ApkThemeManager {

    private APKRescourceUtil resourceUtil = null;

    /**
     * When the id has more than four digits, this keeps the first digit and replaces the second to
     * fourth digits with zeros. For example, 12345 becomes "10005" and so 10005, while 1234 stays
     * 1234.
     */
    public static int toBaseThemeId(int themeId) {
        StringBuffer idDigits = new StringBuffer(String.valueOf(themeId));
        if (idDigits.length() > 4) {
            idDigits.replace(1, 4, "000");
        }

        return Integer.parseInt(idDigits.toString());
    }

    /**
     * The name of the theme with this id: a template skin is named by its id (SkinConfig).
     */
    public static String getThemeName(int themeId) {
        return String.valueOf(themeId);
    }

    public static ApkThemeManager getInstance(){
         return ApkThemeManagerHolder.instance;
    }

    public APKRescourceUtil getResourceUtil() {
        return resourceUtil;
    }

    /**
     * Passing null only drops the reference: the old instance is not released and no preference
     * changes. For a new instance, the layout preference gets the package's foto_theme_id, or ""
     * when the package has none, and "0" is kept only if reading throws. The package name is
     * stored and the DIY background path is cleared.
     */
    public void setResourceUtil(APKRescourceUtil resourceUtil) {
        this.resourceUtil = resourceUtil;
        if(this.resourceUtil != null){
            String themeId = "0";
            try {
                // The getter returns the field set just above, so this reads the new instance.
                themeId = ApkThemeManager.getInstance().getResourceUtil().getThemeId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            PreferenceHelper.setKeyboardLayout(themeId);
            PreferenceHelper.setCurrentThemePackageName(this.resourceUtil.getPackageName());
            PreferenceHelper.setDiyBackgroundPath("");
        }
    }

    public void clearResourceUtil() {
        if(resourceUtil != null) {
            resourceUtil.release();
            resourceUtil = null;
        }
        // The stored package name is cleared even when nothing is held, so reload will not rebuild
        // a theme afterwards.
        PreferenceHelper.setCurrentThemePackageName("");
    }

    /**
     * Reads the current theme package's drawables again. When none is held, as in a new process, it
     * rebuilds them from the stored theme package if that is installed.
     */
    public void reload() {
        String packageName = PreferenceHelper.getCurrentThemePackageName();
        if (resourceUtil != null) {
            resourceUtil.loadDrawables();
        } else if (!TextUtils.isEmpty(packageName)) {
            // When getPackageContext returns null, no theme is held after this call.
            Context themeContext = ThemeUtils.getPackageContext(packageName);
            if (themeContext != null) {
                resourceUtil = new APKRescourceUtil(themeContext);
            }
        }
    }

    public static Drawable getDrawable(int index) {
        APKRescourceUtil resourceUtil =  ApkThemeManager.getInstance().getResourceUtil();
        return resourceUtil == null ? null : resourceUtil.getDrawable(index);
    }

    public static StateListDrawable getFeedbackDrawable() {
        APKRescourceUtil resourceUtil =  ApkThemeManager.getInstance().getResourceUtil();
        return resourceUtil == null ? null : resourceUtil.getFeedbackDrawable();
    }

    /**
     * The int overloads read a preloaded drawable by its index in APKRescourceUtil.resourceNames,
     * while the Drawable overloads take one the caller has already resolved, for example through
     * getDrawableByName.
     */
    public static void setButtonImage(ImageButton button, int defalutResId, int index) {
        Drawable drawable = ApkThemeManager.getDrawable(index);
        if (drawable == null)
            button.setImageResource(defalutResId);
        else
            button.setImageDrawable(drawable);
    }

    public static void setButtonImage(ImageButton button, int defalutResId, Drawable drawable) {

        if (drawable == null)
            button.setImageResource(defalutResId);
        else
            button.setImageDrawable(drawable);
    }

    public static void setImageViewImage(ImageView imageView, int defalutResId, int index) {
        Drawable drawable = ApkThemeManager.getDrawable(index);
        if (drawable == null)
            imageView.setImageResource(defalutResId);
        else
            imageView.setImageDrawable(drawable);
    }

    public static void setImageViewImage(ImageView imageView, int defalutResId, Drawable drawable) {

        if (drawable == null)
            imageView.setImageResource(defalutResId);
        else
            imageView.setImageDrawable(drawable);
    }

    /**
     * Unlike getDrawable, this loads the drawable again on every call instead of using the
     * preloaded array.
     */
    public static Drawable getDrawableByName(String name) {
        APKRescourceUtil resourceUtil =  ApkThemeManager.getInstance().getResourceUtil();
        return resourceUtil == null ? null : resourceUtil.loadDrawable(name);
    }

    public static int getColorByName(String name) {
        APKRescourceUtil resourceUtil =  ApkThemeManager.getInstance().getResourceUtil();
        return resourceUtil == null ? 0 : resourceUtil.getColorByName(name);
    }

    private static class ApkThemeManagerHolder {
        public static final ApkThemeManager instance = new ApkThemeManager();
    }
}
