/*
 * Shows a named group of themes in a two-column grid and switches the keyboard theme when one is
 * tapped. The list and title arrive as intent extras; an ad placeholder is inserted at index 4,
 * which the layout manager stretches across both columns and the adapter renders with the ad
 * container layout. Built-in themes (type 0) are switched by saving their id to the keyboard
 * preferences, installed APK themes (type 3) by loading their resources into ApkThemeManager; both
 * then refresh the keyboard and grid, log SWITCH_THEMES and open the preview. Window focus changes
 * keep Constants.keyboardActivated in step with whether this keyboard is enabled and selected.
 */
package com.brinedor.myphotokeyboard.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.theme.apk.APKRescourceUtil;
import com.brinedor.myphotokeyboard.theme.apk.ApkThemeManager;
import com.brinedor.myphotokeyboard.theme.bean.CustomThemeItem;
import com.brinedor.myphotokeyboard.utils.Constants;
import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.brinedor.myphotokeyboard.utils.PackageUtils;
import com.brinedor.myphotokeyboard.utils.PipHelper;
import com.brinedor.myphotokeyboard.utils.PipPermissionChecker;
import com.brinedor.myphotokeyboard.utils.PreviewLauncher;
import com.brinedor.myphotokeyboard.utils.ThemeManager;
import com.brinedor.wallpaperkeyboard.R;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThemeMoreActivity extends Activity {

    private Context context;
    private LinearLayout rootView;
    private ImageView backButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private ArrayList<CustomThemeItem> themeItems;
    private String groupName;
    private ThemeAdapter adapter;
    /**
     * Id of the theme in use, read from the keyboard preferences at start and overwritten on each
     * applied theme tap; updateItemState compares it to mark the in-use card.
     */
    private int currentThemeId;
    private InputMethodManager inputMethodManager;
    private SharedPreferences prefs;
    private SharedPreferences appPrefs;
    /**
     * When true, tapping the theme already in use clears this flag instead of opening the preview.
     */
    private boolean skipNextSwitch = false;

    /**
     * Created on the UI thread along with the activity, so its posted runnables run on the main
     * looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A custom title must be requested before the content view is set, and its layout assigned
        // with setFeatureInt only afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_theme_more);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.foto_theme_more_title);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.bkcolor));
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Keyboard settings live in the default preferences; this separate file holds the
        // first_setup_is_over flag read in onWindowFocusChanged.
        appPrefs = getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE);
        currentThemeId = ThemeManager.getKeyboardLayoutVersion(prefs);
        Intent intent = getIntent();
        groupName = intent.getStringExtra("groupName");

        // May be null if the extra is missing; the ad insertion in initViews checks for that.
        themeItems = intent.getParcelableArrayListExtra("themes");

        initViews();
        setListeners();
    }

    private void initViews() {
        rootView = (LinearLayout) findViewById(R.id.ll_foto_theme_more_root_view);
        backButton = (ImageView) findViewById(R.id.iv_foto_theme_more_back);
        titleView = (TextView) findViewById(R.id.tv_foto_theme_more_title);
        if(groupName == null) {
            groupName = "Theme More";
        }
        titleView.setText(groupName);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_foto_theme_more);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // Position 4 takes both spans so the ad row is full width; e.g. items 0-3 fill two rows,
        // item 4 a row of its own, and items from 5 on resume two per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 4) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);


        // Requires at least four items, since add at an index beyond the size throws; with exactly
        // four, the placeholder is appended at the end. The empty type-5 item is never bound,
        // because getItemViewType picks the ad layout for position 4 by position alone.
        if (themeItems != null && themeItems.size() >= 4) {
            // add ad view
            themeItems.add(4, new CustomThemeItem("","","",5,0,0));
        }


        updateAdapter();
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Creates the adapter on the first call and only notifies it afterwards; the adapter holds the
     * same themeItems list reference, so changes to it show after a notify.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new ThemeAdapter(themeItems);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds every card after a theme switch so the in-use badge moves to the new currentThemeId;
     * does nothing before the adapter exists.
     */
    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on every focus change, such as returning from the system input settings. Enabled and
     * selected sets keyboardActivated true; every other case sets it false. When enabled but not
     * selected right after first setup, the flag is cleared before posting, so
     * PipHelper.onSetupFinished is scheduled only once, 100 ms later.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        boolean isEnabled = InputMethodUtils.isImeEnabled(this, inputMethodManager);
        boolean isSelected = InputMethodUtils.isImeSelected(this, inputMethodManager);

        if (isEnabled) {
            if (isSelected) {
                Constants.keyboardActivated = true;
            } else {
                //是否是第一次设置(设置完成之后的回调)
                if (appPrefs.getBoolean("first_setup_is_over", false)) {
                    //将标记改为false
                    appPrefs.edit().putBoolean("first_setup_is_over", false).apply();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PipHelper.onSetupFinished(ThemeMoreActivity.this, appPrefs, inputMethodManager);
                        }
                    }, 100);
                }
                Constants.keyboardActivated = false;
            }
        } else {
            Constants.keyboardActivated = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        /**
         * Theme cards use -1 and the ad slot 0; the holder stores its type so bindHolder and the
         * holder constructor know which views exist.
         */
        private final int THEME_VIEW_TYPE = -1;
        private final int AD_VIEW_TYPE = 0;

        private LayoutInflater inflater;
        private List<CustomThemeItem> items;


        public ThemeAdapter(List<CustomThemeItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            switch (viewType) {
                case THEME_VIEW_TYPE:
                    v = inflater.inflate(R.layout.foto_resource_list_item, parent, false);
                    break;
                case AD_VIEW_TYPE:
                    v = inflater.inflate(R.layout.foto_theme_ad_container, parent, false);
                    break;
            }

            return new ThemeViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            bindHolder(holder, position);
        }

        /**
         * Chooses by position alone: position 4 is always the ad slot, matching the placeholder
         * inserted in initViews, whatever item sits there.
         */
        @Override
        public int getItemViewType(int position) {
            if (items != null) {
                if (position == 4) {
                    // ad index
                    return AD_VIEW_TYPE;
                } else {
                    return THEME_VIEW_TYPE;
                }
            }
            return THEME_VIEW_TYPE;
        }

        /**
         * Ad slots get no data or click listener; theme cards get their state icons, preview
         * image, name and a click handler that calls handleItemClick with that item.
         */
        public void bindHolder(final ThemeViewHolder holder, int position) {
            if (holder.viewType == THEME_VIEW_TYPE) {
                // assign data
                final CustomThemeItem item = items.get(position);

                updateItemState(holder, item);

                if (item.getPreviewPhotoPath().startsWith("http://")) {
                    holder.imageView.setImageURI(Uri.parse(item.getPreviewPhotoPath()));
                } else {
                    int drawableId = ThemeUtils.getDrawableResId(ThemeMoreActivity.this.context, item.getPreviewPhotoPath());
                    holder.imageView.setImageURI(Uri.parse("res:///" + drawableId));
                }

                // name
                holder.nameView.setText(item.getThemeName());

                // click
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleItemClick(item);
                    }
                });
            } else if (holder.viewType == AD_VIEW_TYPE) {
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private int computeImageHeight() {
            // Card width is the screen minus 44 dp, split over two columns, and the height is
            // 71.028...% of that; e.g. a 1080 px screen with dpToPx giving 132 yields 948 / 2 =
            // 474, and 474 × 71.028 / 100 ≈ 336 px.
            int screenWidth = EventLogger.getScreenWidth(ThemeMoreActivity.this.context);
            return (int) ((screenWidth - EventLogger.dpToPx(ThemeMoreActivity.this.context, 44.0F)) / 2 * 71.02803738317758 / 100);
        }

        /**
         * 根据状态更新图标
         *
         * @param holder
         * @param item
         */
        private void updateItemState(ThemeViewHolder holder, CustomThemeItem item) {

            // Each branch sets both icons' visibility explicitly, since recycled holders would
            // otherwise keep badges from a previous item. The in-use check comes before the
            // install check, so a current theme that is not type 4 never shows the download icon;
            // type 0 and installed APK themes show no type icon.
            int type = item.getType();
            if (type == 4) {//ADV
                holder.adIcon.setVisibility(View.VISIBLE);
                holder.adIcon.setImageResource(R.drawable.foto_ad_choice);
                holder.typeIcon.setVisibility(View.GONE);

            } else {

                holder.adIcon.setVisibility(View.GONE);
                if (item.getThemeId() == currentThemeId) {// current
                    holder.typeIcon.setVisibility(View.GONE);
                    holder.adIcon.setVisibility(View.VISIBLE);
                    holder.adIcon.setImageResource(R.drawable.res_theme_using);
                } else {

                    if (type == 0) {// internal
                        holder.typeIcon.setVisibility(View.GONE);
                    } else {
                        if (PackageUtils.isPackageInstalled(ThemeMoreActivity.this.context, item.getThemePackageName())) {
                            holder.typeIcon.setVisibility(View.GONE);
                        } else {
                            holder.typeIcon.setImageResource(R.drawable.foto_theme_item_download);
                            holder.typeIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        }

        /**
         * Item click event
         *
         * @param item
         */
        private void handleItemClick(CustomThemeItem item) {
            if(item.getType() == 0) {// 系统自带的theme
                if (!ThemeManager.showPipInfoIfNeeded(ThemeMoreActivity.this.context)) {
                    return;
                }

                // Tapping the theme already in use saves nothing again: it only opens the preview,
                // or consumes skipNextSwitch instead.
                int lastThemeId = ThemeMoreActivity.this.currentThemeId;
                ThemeMoreActivity.this.currentThemeId = item.getThemeId();
                if (lastThemeId == currentThemeId) {

                    if(skipNextSwitch) {
                        skipNextSwitch = false;
                    } else {
                        PreviewLauncher.startPreviewActivity(ThemeMoreActivity.this.context);
                    }
                    return;
                }
                // The id is stored as a string. Clearing diy_background_path and the APK resource
                // holder drops any custom photo background path and any loaded APK theme resources
                // along with the switch.
                com.android.inputmethod.keyboard.KeyboardSettings.saveKeyboardTheme("" + currentThemeId, prefs);
                KeyboardRefresher.getInstance().refresh();
                refreshAdapter();
                KeyboardRefresher.getInstance().refresh();
                prefs.edit().putString("diy_background_path", "").apply();
                ApkThemeManager.getInstance().clearResourceUtil();

                HashMap<String, String> logData = new HashMap<>();
                // Both ids are logged offset by 1000, e.g. a switch from id 2 to id 5 logs "1002"
                // and "1005".
                logData.put("lastThemeId", "" + (lastThemeId + 1000));
                logData.put("currentThemeId", "" + (currentThemeId + 1000));
                FlurryAgent.logEvent("SWITCH_THEMES", logData);
                if (Fabric.isInitialized()) {
                    CustomEvent switchEvent = new CustomEvent("SWITCH_THEMES")
                            .putCustomAttribute("lastThemeId", "" + (lastThemeId + 1000))
                            .putCustomAttribute("currentThemeId", "" + (currentThemeId + 1000));
                    Answers.getInstance().logCustom(switchEvent);

                }
                PreviewLauncher.startPreviewActivity(ThemeMoreActivity.this.context);
            }else if(item.getType() == 4){// ads
                EventLogger.logEvent("FEATURE_OTHER_APP");
                ThemeUtils.openWebUrlWithFallback(ThemeMoreActivity.this.context,item.getDownloadUrl());
            } else if (item.getType() == 1 || item.getType() == 2) {
                // ads themes: nothing to do
            } else if(item.getType() == 3){
                // Only installed APK themes can be applied; an uninstalled one is handed to
                // PipPermissionChecker, and showPipInfoIfNeeded must return true before anything
                // changes.
                if (PackageUtils.isPackageInstalled(ThemeMoreActivity.this.context, item.getThemePackageName())) {
                    if (ThemeManager.showPipInfoIfNeeded(ThemeMoreActivity.this.context)) {

                        int lastThemeId = ThemeMoreActivity.this.currentThemeId;
                        ThemeMoreActivity.this.currentThemeId = item.getThemeId();
                        // With the same id and resources already loaded, the tap at most opens the
                        // preview and returns; if no resources are loaded yet, it falls through
                        // and loads them even though the id is unchanged.
                        if (lastThemeId == currentThemeId) {
                            if(skipNextSwitch) {
                                skipNextSwitch = false;
                            } else if (ApkThemeManager.getInstance().getResourceUtil() != null) {
                                PreviewLauncher.startPreviewActivity(ThemeMoreActivity.this.context);
                            }

                            if (ApkThemeManager.getInstance().getResourceUtil() != null) {
                                return;
                            }
                        }

                        // If the theme package's context cannot be obtained, nothing below runs.
                        Context themeContext = ThemeUtils.getPackageContext(item.getThemePackageName());
                        if (themeContext != null) {
                            if (ApkThemeManager.getInstance().getResourceUtil() != null) {
                                // The previous APK theme's resources are released before the new
                                // holder replaces them.
                                ApkThemeManager.getInstance().getResourceUtil().release();
                            }

                            prefs.edit().putString("diy_background_path", "").apply();
                            ApkThemeManager.getInstance().setResourceUtil(new APKRescourceUtil(themeContext));
                            KeyboardRefresher.getInstance().refresh();
                            refreshAdapter();
                            KeyboardRefresher.getInstance().refresh();

                            // Broadcasts the theme-update action so anything registered for it can
                            // react to the new theme.
                            context.sendBroadcast(new Intent("com.brinedor.wallpaperkeyboard.update.theme.action"));

                            HashMap<String, String> logData = new HashMap<>();
                            logData.put("lastThemeId", "" + (lastThemeId + 1000));
                            logData.put("currentThemeId", "" + (currentThemeId + 1000));
                            FlurryAgent.logEvent("SWITCH_THEMES", logData);
                            if (Fabric.isInitialized()) {
                                CustomEvent switchEvent = new CustomEvent("SWITCH_THEMES")
                                        .putCustomAttribute("lastThemeId", "" + (lastThemeId + 1000))
                                        .putCustomAttribute("currentThemeId", "" + (currentThemeId + 1000));
                                Answers.getInstance().logCustom(switchEvent);

                            }

                            PreviewLauncher.startPreviewActivity(ThemeMoreActivity.this.context);
                        }
                    }
                } else {
                    PipPermissionChecker.handleThemeNotInstalled(ThemeMoreActivity.this.context, item);

                }
            }
        }

        /**
         * Looks up only the views for its type: ad holders get adContainer, theme holders the
         * image, both icons and the name; the other fields stay null.
         */
        public class ThemeViewHolder extends RecyclerView.ViewHolder {

            int viewType;

            // AD
            ViewGroup adContainer;

            // THEME
            SimpleDraweeView imageView;
            ImageView typeIcon;
            ImageView adIcon;
            TextView nameView;

            public ThemeViewHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
                if (this.viewType == AD_VIEW_TYPE) {
                    // init ad view
                    adContainer = (ViewGroup) itemView.findViewById(R.id.foto_bottom_adview);
                } else if (this.viewType == THEME_VIEW_TYPE) {
                    // init theme view
                    imageView = (SimpleDraweeView) itemView.findViewById(R.id.res_theme_center_ic);
              
                    // If setting the placeholder drawable fails, even with OutOfMemoryError, a
                    // ColorDrawable from a fixed color is used instead.
                    try {
                        imageView.getHierarchy().setPlaceholderImage(R.drawable.foto_image_loading);
                    }catch (Exception | OutOfMemoryError e){
                        imageView.getHierarchy().setPlaceholderImage(new ColorDrawable(Color.parseColor("#b3767676")));
                    }
                    // Every card image gets the same fixed height from computeImageHeight,
                    // whatever the image's own size, so the rows line up.
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, computeImageHeight());
                    imageView.setLayoutParams(linearParams);
                    typeIcon = (ImageView) itemView.findViewById(R.id.iv_foto_theme_type);
                    adIcon = (ImageView) itemView.findViewById(R.id.iv_foto_resource_item_type_ad);
                    nameView = (TextView) itemView.findViewById(R.id.res_theme_name);
                }
            }
        }

    }

}
