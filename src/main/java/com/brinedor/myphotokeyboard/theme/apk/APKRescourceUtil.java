/*
 * Looks up drawables, colors and strings by resource name inside the package of the Context it is
 * given, which ApkThemeManager builds from an installed theme package. The constructor loads one
 * drawable for each entry of resourceNames into a parallel array, which callers read by index
 * through getDrawable. The other lookups resolve their name on each call. Each lookup returns
 * null, or 0 for colors, when the name is absent or the lookup throws. release drops the cached
 * drawables and the context, after which the lookups return null or 0.
 */
package com.brinedor.myphotokeyboard.theme.apk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.brinedor.wallpaperkeyboard.R;

public class APKRescourceUtil {
    /**
     * Each name's position is its index for getDrawable and for ApkThemeManager's index-based
     * helpers, so inserting or reordering names shifts every index after it.
     */
    private static final String[] resourceNames = {
        "btn_keyboard_key", "btn_keyboard_key_functional", "btn_keyboard_key_popup",
        "btn_keyboard_key_space", "keyboard_popup_panel_background",
        "foto_close_keyboard", "foto_delete_icon", "foto_enter_icon",
        "foto_shift_off_icon", "foto_shift_on_icon",
        "foto_theme_background", "foto_more_bg_icon",
        "foto_line_vertical",
        "foto_smile_on_icon", "foto_smile_off_icon",
        "foto_facekeyboard_off_face", "foto_facekeyboard_on_face",
        "foto_heart_on_icon", "foto_heart_off_icon",
        "foto_pic_normal_on_icon", "foto_pic_normal_off_icon",
        "foto_ads_icon", "foto_ads_normal_icon",
        "fun_line_vertical","close_candidate_icon",
        "foto_background_tab", "foto_language_switch_key",
        "sym_keyboard_zwnj", "sym_keyboard_zwj",
        "sym_keyboard_search", "sym_keyboard_smiley",
        "sym_keyboard_tab",

        "setting_index_theme","setting_index_language","setting_index_rate_us","setting_index_setting",
        "setting_index_theme_back"
    };

    private Context context;
    /**
     * Sized from resourceNames and filled in the same order; a slot stays null when the package
     * has no drawable of that name.
     */
    protected Drawable[] drawables = new Drawable[resourceNames.length];

    private StateListDrawable feedbackDrawable;

    public APKRescourceUtil(Context ctx) {
        context = ctx;
        loadDrawables();
    }

    /**
     * Public so that a held instance can re-read its drawables, as ApkThemeManager.reload does,
     * without building a new instance.
     */
    public void loadDrawables() {
        for (int i = 0; i < resourceNames.length; i++) {
            drawables[i] = loadDrawable(resourceNames[i]);
        }
    }

    public Drawable loadDrawable(String name) {
        Drawable drawable = null;
        if (context == null || name == null) {
            return drawable;
        }

        try {
    	    // getResourcesForApplication with the context's own package name yields that package's
    	    // Resources, so names resolve in whatever package the context belongs to.
    	    Resources resources = context.getPackageManager().getResourcesForApplication(context.getPackageName());
    	    int resourceId = resources.getIdentifier(name, "drawable", context.getPackageName());
    	    // getIdentifier returns 0 when no drawable has this name, and the drawable then stays
    	    // null.
    	    if (resourceId == 0) {

    	    } else {
    	        drawable = resources.getDrawable(resourceId);
    	    }
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return drawable;
    }

    public int getColorByName(String name) {
        // A missing color yields 0, the same value as fully transparent black, so callers cannot
        // tell the two apart.
        int color = 0;
        if (context == null || name == null) {
            return color;
        }

        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(context.getPackageName());
            int resourceId = resources.getIdentifier(name, "color", context.getPackageName());
            if (resourceId == 0) {

            } else {
                color = resources.getColor(resourceId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return color;
    }

    /**
     * An out-of-range index gives null, as does a slot whose drawable failed to load.
     */
    public Drawable getDrawable(int index) {
        if (index < 0 || index >= resourceNames.length)
            return null;
        return drawables[index];
    }

    /**
     * Built once and then cached, even if no state was added. Each pair of states is added only
     * when both of its drawables exist. A StateListDrawable uses the first state set that matches,
     * so each edge-plus-more-keys set comes before its edge-only set. The empty set matches any
     * state, so it comes last as the fallback.
     */
    public StateListDrawable getFeedbackDrawable() {
    	// After release the context is null, so null is returned even when a drawable was cached
    	// earlier.
    	if (context == null) return null;
        if (feedbackDrawable != null) {
            return feedbackDrawable;
        }

        feedbackDrawable = new StateListDrawable();
        Drawable nKeyFeedbackLeft = null;
        nKeyFeedbackLeft = loadDrawable("keyboard_key_feedback_left_background");
        Drawable nKeyFeedbackLeft_morekeys = null;
        nKeyFeedbackLeft_morekeys = loadDrawable("keyboard_key_feedback_left_more_background");
        Drawable nKeyFeedbackRight_morekeys = null;
        nKeyFeedbackRight_morekeys = loadDrawable("keyboard_key_feedback_right_more_background");
        Drawable nKeyFeedbackRight = null;
        nKeyFeedbackRight = loadDrawable("keyboard_key_feedback_right_background");

        Drawable nKeyFeedback = null;
        nKeyFeedback = loadDrawable("keyboard_key_feedback_background");
        Drawable nKeyFeedback_morekeys = null;
        nKeyFeedback_morekeys = loadDrawable("keyboard_key_feedback_more_background");

        if (nKeyFeedbackLeft != null && nKeyFeedbackLeft_morekeys != null) {
          feedbackDrawable.addState(new int[] { R.attr.state_left_edge, R.attr.state_has_morekeys },
        		  nKeyFeedbackLeft_morekeys);
          feedbackDrawable.addState(new int[] { R.attr.state_left_edge },
        		  nKeyFeedbackLeft);
        }
        if (nKeyFeedbackRight_morekeys != null && nKeyFeedbackRight != null) {
          feedbackDrawable.addState(new int[] { R.attr.state_right_edge, R.attr.state_has_morekeys },
        		  nKeyFeedbackRight_morekeys);
          feedbackDrawable.addState(new int[] { R.attr.state_right_edge },
        		  nKeyFeedbackRight);
        }
        if (nKeyFeedback_morekeys != null && nKeyFeedback != null) {
          feedbackDrawable.addState(new int[] { R.attr.state_has_morekeys },
        		  nKeyFeedback_morekeys);
          feedbackDrawable.addState(new int[] {},
        		  nKeyFeedback);
        }

    	return feedbackDrawable;
    }

    public String getPackageName() {
        if (context == null) return null;
        return context.getPackageName();
    }

    public String getStringByName(String name) {
        String s = null;
        if (context == null || name == null) {
            return s;
        }

        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(context.getPackageName());
            int resourceId = resources.getIdentifier(name, "string", context.getPackageName());
            if (resourceId == 0) {

            } else {
                s = resources.getString(resourceId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    public Drawable getThemePreviewIcon() {
        return loadDrawable("theme_preview_icon");
    }

    /**
     * A package without a foto_theme_id string gives an empty string, never null.
     */
    public String getThemeId() {
        String s = getStringByName("foto_theme_id");
        if (s == null)
            s = "";
        return s;
    }

    /**
     * After this, getDrawable returns null for every index and the name-based lookups return null
     * or 0.
     */
    public void release() {
        for (int i = 0; i < drawables.length; i++) {
            drawables[i] = null;
        }
        context = null;
    }
}
