/*
 * Shows keyboard themes as a two-column sectioned grid and applies the theme a user taps. The
 * fragment keeps one list of theme groups and passes that same list to ThemeAdapter. Index 0 holds
 * a custom group built locally, and the other groups are parsed from a theme JSON that is read
 * from local storage and, until a download succeeds, fetched from the network and cached. The
 * adapter inserts an ad section as section 1 and maps every other section back onto the list. A
 * click dispatches on the item type to save and refresh the keyboard theme, open a customizing or
 * skin screen, or open a link, then usually logs the switch and opens the preview in MainActivity.
 */
package com.brinedor.myphotokeyboard.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.KeyboardSettings;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.adloadhelper.ads.AnimateNativeAdViewLayout;
import com.brinedor.adloadhelper.ads.NativeAdListener;
import com.brinedor.adloadhelper.ads.model.NativeAdModel;
import com.brinedor.myphotokeyboard.CustomThemeActivity;
import com.brinedor.myphotokeyboard.ads.BigAdViewCommon;
import com.brinedor.myphotokeyboard.adapter.SectionedGridAdapter;
import com.brinedor.myphotokeyboard.network.HttpUtils;
import com.brinedor.myphotokeyboard.skin.TemplateSkinActivity;
import com.brinedor.myphotokeyboard.theme.ThemeItemManager;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.theme.GroupThemeItem;
import com.brinedor.myphotokeyboard.theme.apk.ApkThemeManager;
import com.brinedor.myphotokeyboard.theme.apk.APKRescourceUtil;
import com.brinedor.myphotokeyboard.theme.bean.CustomThemeItem;
import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.brinedor.myphotokeyboard.utils.NetworkUtils;
import com.brinedor.myphotokeyboard.utils.PackageUtils;
import com.brinedor.myphotokeyboard.utils.PipPermissionChecker;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.myphotokeyboard.utils.ThemeManager;
import com.brinedor.wallpaperkeyboard.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import io.fabric.sdk.android.Fabric;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the state the adapter reads while binding: the group list, the applied theme id, the
 * thumbnail size factors and the keyboard-hidden flag set by the list's touch listener.
 */
public class ThemeListFragment extends Fragment {
    /**
     * Passed to the adapter by reference in setupRecyclerView, so in-place edits here (clear,
     * addAll, add or remove at 0) reach the adapter once it is notified. Assigning a new list to
     * this field after setupRecyclerView would leave the adapter on the old one.
     */
    private ArrayList<GroupThemeItem> themes;
    private ThemeAdapter adapter;
    private GridLayoutManager layoutManager;
    private Context context;
    private AnimateNativeAdViewLayout adView;
    /**
     * Base id of the applied theme, set by readCurrentTheme and by the click handlers.
     * bindThemeItem compares each item's id with it to show the in-use icon, and the click
     * handlers compare with it to tell a re-tap from a switch.
     */
    private int currentThemeId = 0;
    private SharedPreferences prefs;
    private String tag = ThemeListFragment.class.getSimpleName();
    /**
     * Both percentages are set in onCreate and read by the holder size helpers, so they must be
     * set before the first holder is created.
     */
    private double thumbWidthPercent;
    private double thumbHeightPercent;
    /**
     * Top and bottom padding in px for each item's skin image, computed from 6 dp in onCreate.
     */
    private int itemPadding;
    /**
     * Built once in onCreate; loadCachedThemes puts this same object back at index 0 after it
     * replaces the downloaded groups.
     */
    private GroupThemeItem customTheme;
    private ArrayList<CustomThemeItem> customItems;
    private boolean initialized = false;
    /**
     * Set when the list's touch listener hides the soft keyboard. The next tap on the theme that
     * is already applied clears it, and for a type 3 theme that tap then skips the preview.
     */
    private boolean keyboardHidden = false;
    private View rootView;

    /**
     * Maps the group list to sections: section 0 is the custom group, section 1 is the ad slot,
     * and section n from 2 up is group n - 1. Each item in a group section binds one
     * CustomThemeItem, and a tap on it goes through onThemeClicked.
     */
    public class ThemeAdapter extends SectionedGridAdapter {

        /**
         * View-type codes that inflateViewHolder switches on and ThemeViewHolder keeps;
         * getSectionItemViewType returns the ad code for section 1.
         */
        private static final int titleViewType = -2;
        private static final int itemViewType = -1;
        private static final int adViewType = 0;

        private List<GroupThemeItem> themes;

        public ThemeAdapter(List<GroupThemeItem> themes) {
            this.themes = themes;
        }

        /**
         * Puts the given group at index 0 in place of the current one. On a null or empty list it
         * does nothing, so the group is not inserted.
         */
        public void setCustomTheme(GroupThemeItem customTheme) {
            if (themes != null && themes.size() > 0) {
                themes.remove(0);
                themes.add(0, customTheme);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void bindSectionHeader(RecyclerView.ViewHolder holder, int position) {
            bindTitle((ThemeViewHolder) holder, position);
        }

        @Override
        public void bindSectionItem(RecyclerView.ViewHolder holder, int section, int itemPosition, int itemCount) {
            bindItem((ThemeViewHolder) holder, section, itemPosition, itemCount);
        }

        // One extra section is reserved for the ad slot
        @Override
        public int getSectionCount() {
            // For example, three groups give four sections, numbered 0 to 3, and a null list gives
            // none.
            return themes == null ? 0 : themes.size() + 1;
        }

        @Override
        public int getSectionItemCount(int section) {
            if (themes != null) {
                // Section 1 is the ad and always has exactly one item. Any other section reports
                // the size of its group, so an empty group gives a header with no items under it.
                if (section == 1) {
                    return 1;
                }
                GroupThemeItem group = locateSection(section);
                if (group != null) {
                    return group.getCustomThemeItems().size();
                }
            }
            return 0;
        }

        @Override
        public int getSectionItemViewType(int section, int relativePosition, int absolutePosition) {
            // Only section 1 gets the ad view type; every other section keeps the base class's
            // type, which must be one of the codes that inflateViewHolder handles.
            return section == 1 ? adViewType : super.getSectionItemViewType(section, relativePosition, absolutePosition);
        }

        public void bindTitle(ThemeViewHolder holder, int position) {
            // The ad section has no group, so its header has no title.
            final GroupThemeItem group = position == 1 ? null : locateSection(position);
            String title = group == null ? null : group.getGroupName();
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            // A header is never removed. One without a title, including the ad section's, is
            // hidden and shrunk to 0 by 0 so it takes no room in the grid. Both branches set
            // width, height and visibility, because a holder can be reused for either case.
            if (title != null && title.length() > 0) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.setVisibility(View.VISIBLE);
                holder.nameText.setText(title);
                // A tap on the title shows the whole group on its own screen.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), ThemeMoreActivity.class);
                        intent.putExtra("groupName", group.getGroupName());
                        // The group's items go into a new ArrayList for the parcelable extra, and
                        // the group name goes with them.
                        intent.putParcelableArrayListExtra("themes", new ArrayList<CustomThemeItem>(group.getCustomThemeItems()));
                        startActivity(intent);
                    }
                });
            } else {
                holder.itemView.setVisibility(View.GONE);
                params.height = 0;
                params.width = 0;
            }
            holder.itemView.setLayoutParams(params);
        }

        // Sections after the first are shifted by one because of the ad section
        private GroupThemeItem locateSection(int position) {
            // Undoes the shift for the ad section: section 0 maps to index 0, section 2 to index
            // 1, and section 3 to index 2. Section 1 would map to index 1, so each caller deals
            // with section 1 before it calls this. An index past the end throws from List.get.
            int index = position > 1 ? position - 1 : position;
            return themes.get(index);
        }

        public void bindItem(ThemeViewHolder holder, int section, int position, int itemCount) {
            // Dispatches on the view type stored when the holder was created. Title holders match
            // neither case and get no binding here.
            switch (holder.viewType) {
                case itemViewType:
                    bindThemeGroup(holder, position, locateSection(section).getCustomThemeItems());
                    break;
                case adViewType:
                    bindAd(holder, section);
                    break;
            }
        }

        private void bindAd(ThemeViewHolder holder, final int position) {
            // Only section 1 hosts the ad.
            if (position == 1) {
                // A single ad view is created on first bind and kept in the fragment's field, so
                // later binds reuse it instead of building a new one.
                if (adView == null) {
                    adView = new AnimateNativeAdViewLayout(getActivity(), new BigAdViewCommon(getActivity()), "YOUR_AD_PLACEMENT_ID", adListener);
                }
                holder.adContainer.removeAllViews();
                // A view can have only one parent, and addView throws if it already has one. So
                // the shared ad view is first detached from whichever holder showed it before.
                if (adView.getParent() != null) {
                    ViewGroup vp = (ViewGroup) adView.getParent();
                    vp.removeView(adView);
                }
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.adContainer.addView(adView, params);
            }
        }

        private NativeAdListener adListener = new NativeAdListener() {

            @Override
            public void onAdLoaded(NativeAdModel ad) {
            }

            @Override
            public void onAdClicked(NativeAdModel ad) {
            }

            @Override
            public void onAdImpression(NativeAdModel ad) {
            }
        };

        private void bindThemeGroup(ThemeViewHolder holder, int position, ArrayList<CustomThemeItem> list) {
            if (list == null || list.size() == 0) {
                return;
            }
            final CustomThemeItem themeItem = list.get(position);
            bindThemeItem(holder, themeItem);
            holder.nameText.setText(themeItem.getThemeName());
            // The listener captures this item, so it is set again on every bind and a reused
            // holder never opens the item it showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onThemeClicked(themeItem);
                }
            });
        }

        private void bindThemeItem(ThemeViewHolder holder, CustomThemeItem themeItem) {
            int type = themeItem.getType();
            // The optional views are reset first because a holder can be reused for items of
            // different types. Each branch below then turns on only the views it needs.
            if (holder.themeImage != null) {
                holder.themeImage.setVisibility(View.GONE);
            }
            if (holder.centerBg != null) {
                holder.centerBg.setVisibility(View.VISIBLE);
            }
            if (holder.skinImage != null) {
                holder.skinImage.setVisibility(View.GONE);
            }
            if (type == 4) {
                holder.adBadge.setVisibility(View.VISIBLE);
                holder.usingIcon.setVisibility(View.GONE);
                if (themeItem.getPreviewPhotoPath().startsWith("http://")) {
                    holder.thumbnail.setImageURI(Uri.parse(themeItem.getPreviewPhotoPath()));
                } else {
                    int resId = ThemeUtils.getDrawableResId(getActivity(), themeItem.getPreviewPhotoPath());
                    holder.thumbnail.setImageURI(Uri.parse("res:///" + resId));
                }
            } else {
                holder.adBadge.setVisibility(View.GONE);
                holder.usingIcon.setVisibility(View.GONE);
                // The applied theme shows the in-use icon whatever its type. Skin types 6 and 7
                // then show the full-height skin image in place of the center background.
                if (themeItem.getThemeId() == currentThemeId) {
                    holder.usingIcon.setVisibility(View.VISIBLE);
                    if (type == 6 || type == 7) {
                        holder.centerBg.setVisibility(View.GONE);
                        holder.skinImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.skinImage.setVisibility(View.GONE);
                        holder.centerBg.setVisibility(View.VISIBLE);
                    }
                    // Both image views get the preview, so whichever one is visible shows it.
                    if (themeItem.getPreviewPhotoPath().startsWith("http://")) {
                        holder.thumbnail.setImageURI(Uri.parse(themeItem.getPreviewPhotoPath()));
                        holder.skinImage.setImageURI(Uri.parse(themeItem.getPreviewPhotoPath()));
                    } else {
                        int resId = ThemeUtils.getDrawableResId(getActivity(), themeItem.getPreviewPhotoPath());
                        holder.thumbnail.setImageResource(resId);
                        holder.skinImage.setImageResource(resId);
                    }
                    // Type 2 previews are files on disk, so the bitmap loaded from the path
                    // replaces the image set just above.
                    if (themeItem.getType() == 2) {
                        Bitmap bitmap = ThemeUtils.loadBitmapFromFile(themeItem.getPreviewPhotoPath());
                        Log.i(tag, "CurrentCheckedTheme: " + themeItem.getPreviewPhotoPath());
                        holder.thumbnail.setImageBitmap(bitmap);
                    }
                } else {
                    if (type == 0) {
                        if (themeItem.getPreviewPhotoPath().startsWith("http://")) {
                            holder.thumbnail.setImageURI(Uri.parse(themeItem.getPreviewPhotoPath()));
                        } else {
                            int resId = ThemeUtils.getDrawableResId(getActivity(), themeItem.getPreviewPhotoPath());
                            holder.thumbnail.setImageResource(resId);
                        }
                    } else if (type == 5) {

                        int resId = ThemeUtils.getDrawableResId(getActivity(), themeItem.getPreviewPhotoPath());
                        Log.i(tag, "DIY_WALLPAPER_ACTION:" + themeItem.getPreviewPhotoPath());
                        holder.thumbnail.setImageResource(resId);
                        // The two built-in customize entries, 20000 and 20001 from
                        // buildThemeItems, add their own background or overlay picture on top of
                        // the resolved preview.
                        if (themeItem.getThemeId() == 20000) {
                            holder.thumbnail.setBackgroundResource(R.drawable.foto_theme_custom_pic);
                        }
                        if (themeItem.getThemeId() == 20001) {
                            holder.themeImage.setVisibility(View.VISIBLE);
                            holder.themeImage.setImageResource(R.drawable.foto_theme_custom_pic_sec);
                        }
                    } else if (type == 6 || type == 7) {
                        holder.skinImage.setVisibility(View.VISIBLE);
                        holder.centerBg.setVisibility(View.GONE);
                        // A skin item is also marked in use when the stored keyboard theme id is
                        // 100000 or more and its base id from ApkThemeManager.toBaseThemeId equals
                        // this item's id, even though currentThemeId did not match it above.
                        int storedThemeId = KeyboardSettings.loadKeyboardTheme(getContext());
                        if (storedThemeId != -1 && storedThemeId >= 100000) {
                            if (ApkThemeManager.toBaseThemeId(storedThemeId) == themeItem.getThemeId()) {
                                holder.usingIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        if (themeItem.getPreviewPhotoPath().startsWith("http://")) {
                            holder.thumbnail.setImageURI(Uri.parse(themeItem.getPreviewPhotoPath()));
                            holder.skinImage.setImageURI(Uri.parse(themeItem.getPreviewPhotoPath()));
                        } else {
                            int resId = ThemeUtils.getDrawableResId(getActivity(), themeItem.getPreviewPhotoPath());
                            holder.thumbnail.setImageURI(Uri.parse("res:///" + resId));
                            holder.skinImage.setImageURI(Uri.parse("res:///" + resId));
                        }
                    } else if (type == 2) {

                        Log.i(tag, "DIY_WALLPAPER: " + themeItem.getPreviewPhotoPath());
                        // A DIY wallpaper that is not applied still loads its preview bitmap from
                        // the file at its path.
                        Bitmap bitmap = ThemeUtils.loadBitmapFromFile(themeItem.getPreviewPhotoPath());
                        holder.thumbnail.setImageBitmap(bitmap);

                    } else {
                        if (PackageUtils.isPackageInstalled(context, themeItem.getThemePackageName())) {
                        }
                        if (themeItem.getPreviewPhotoPath().startsWith("http://")) {
                            holder.thumbnail.setImageURI(Uri.parse(themeItem.getPreviewPhotoPath()));

                        } else {
                            int resId = ThemeUtils.getDrawableResId(getActivity(), themeItem.getPreviewPhotoPath());
                            holder.thumbnail.setImageURI(Uri.parse("res:///" + resId));
                        }

                    }

                }
            }
        }

        /**
         * Dispatches on the item type. Types 0, 5, 6 and 7 first need
         * ThemeManager.showPipInfoIfNeeded to return true and do nothing otherwise; type 3 needs
         * its package to be installed.
         */
        private void onThemeClicked(CustomThemeItem themeItem) {
            if ((themeItem.getType() == 0)) {
                if (ThemeManager.showPipInfoIfNeeded(getContext())) {
                    // currentThemeId is replaced before the comparison, so a re-tap leaves it
                    // unchanged and a switch has the new id in place before it is saved below.
                    int lastThemeId = currentThemeId;
                    currentThemeId = themeItem.getThemeId();
                    if (lastThemeId == currentThemeId) {
                        if (keyboardHidden) {
                            keyboardHidden = false;
                        }
                        MainActivity mainActivity = (MainActivity) getContext();
                        if (mainActivity != null) {
                            mainActivity.openPreview(0, 0);
                        }
                    } else {
                        // Switch order: reset, store the new id, refresh, rebind the grid so the
                        // in-use icon moves, refresh again, clear the DIY background path and the
                        // APK theme resources, then send the theme-update broadcast.
                        ThemeManager.resetTheme();
                        KeyboardSettings.saveKeyboardTheme("" + currentThemeId, prefs);
                        KeyboardRefresher.getInstance().refresh();
                        notifyThemeChanged();
                        KeyboardRefresher.getInstance().refresh();
                        prefs.edit().putString("diy_background_path", "").apply();
                        ApkThemeManager.getInstance().clearResourceUtil();
                        getContext().sendBroadcast(new Intent("com.brinedor.wallpaperkeyboard.update.theme.action"));

                        HashMap<String, String> map = new HashMap<String, String>();

                        // Both ids in analytics are offset by 1000; for example, a switch from 16
                        // to 3 logs lastThemeId 1016 and currentThemeId 1003. The same pair goes
                        // to Flurry, and to Answers only when Fabric is initialized.
                        map.put("lastThemeId", "" + (lastThemeId + 1000));
                        map.put("currentThemeId", "" + (currentThemeId + 1000));
                        FlurryAgent.logEvent("SWITCH_THEMES", map);
                        if (Fabric.isInitialized()) {
                            CustomEvent event = new CustomEvent("SWITCH_THEMES");
                            event.putCustomAttribute("lastThemeId", "" + (lastThemeId + 1000));
                            event.putCustomAttribute("currentThemeId", "" + (currentThemeId + 1000));
                            Answers.getInstance().logCustom(event);
                        }
                        MainActivity mainActivity = (MainActivity) getContext();
                        if (mainActivity != null) {
                            mainActivity.openPreview(0, 0);
                        }
                        // Each real switch adds one to the rate-dialog counter, while a re-tap
                        // adds nothing.
                        PreferenceHelper.setRateDialogLater(PreferenceHelper.getRateDialogLater() + 1);
                    }
                }
            } else if (themeItem.getType() == 4) {
                // Type 4 items open their download URL through ThemeUtils.openWebUrlWithFallback
                // after logging the event.
                EventLogger.logEvent("FEATURE_OTHER_APP");
                ThemeUtils.openWebUrlWithFallback(getActivity(), themeItem.getDownloadUrl());
            } else if (themeItem.getType() == 1) {

            } else if (themeItem.getType() == 5) {
                if (ThemeManager.showPipInfoIfNeeded(getContext())) {
                    // A non-null download URL is opened first; after that, either customize entry
                    // opens CustomThemeActivity and logs the same event, so both steps can run for
                    // one tap.
                    if (themeItem.getDownloadUrl() != null) {
                        ThemeUtils.openWebUrlWithFallback(getActivity(), themeItem.getDownloadUrl());
                    }
                    if (themeItem.getThemeId() == 20000) {

                        openCustomThemeActivity();
                        EventLogger.logEvent("CUSTOMIZE_DIY_BACKGROUND");
                    }
                    if (themeItem.getThemeId() == 20001) {

                        openCustomThemeActivity();
                        EventLogger.logEvent("CUSTOMIZE_DIY_BACKGROUND");
                    }
                }
            } else if (themeItem.getType() == 2) {
                // Type 2 goes straight to applyTheme, without the showPipInfoIfNeeded check.
                applyTheme(themeItem);
            } else if (themeItem.getType() == 6 || themeItem.getType() == 7) {
                if (ThemeManager.showPipInfoIfNeeded(getContext())) {
                    // Skin types open TemplateSkinActivity with the item's type, id and URL
                    // instead of switching the theme here.
                    openTemplateSkin(themeItem);
                }
            } else if (themeItem.getType() == 3) {

                // Type 3 themes are read from another installed package. If that package is
                // missing, the item is handed to PipPermissionChecker.requestPermission instead.
                if (PackageUtils.isPackageInstalled(context, themeItem.getThemePackageName())) {
                    int lastThemeId = currentThemeId;
                    currentThemeId = themeItem.getThemeId();
                    // On a re-tap, a pending keyboardHidden flag is only cleared; without it, the
                    // preview opens if APK resources are loaded. If resources are loaded the
                    // method then returns, and if not it goes on to load them as for a new theme.
                    if (lastThemeId == currentThemeId) {
                        if (keyboardHidden) {
                            keyboardHidden = false;
                        } else if (ApkThemeManager.getInstance().getResourceUtil() != null) {
                            MainActivity mainActivity = (MainActivity) getContext();
                            if (mainActivity != null) {
                                mainActivity.openPreview(0, 0);
                            }
                        }
                        if (ApkThemeManager.getInstance().getResourceUtil() != null) {
                            return;
                        }
                    }

                    // Resources come from the theme package's own context; if
                    // ThemeUtils.getPackageContext returns null, nothing below runs.
                    Context assetContext = ThemeUtils.getPackageContext(themeItem.getThemePackageName());
                    if (assetContext != null) {
                        // Unlike type 0, this path does not call saveKeyboardTheme. It releases
                        // any existing resource helper and installs an APKRescourceUtil for the
                        // package before refreshing.
                        if (ApkThemeManager.getInstance().getResourceUtil() != null) {
                            ApkThemeManager.getInstance().getResourceUtil().release();
                        }
                        prefs.edit().putString("diy_background_path", "").apply();
                        ApkThemeManager.getInstance().setResourceUtil(new APKRescourceUtil(assetContext));
                        KeyboardRefresher.getInstance().refresh();
                        notifyThemeChanged();
                        KeyboardRefresher.getInstance().refresh();
                        getContext().sendBroadcast(new Intent("com.brinedor.wallpaperkeyboard.update.theme.action"));

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("lastThemeId", "" + (lastThemeId + 1000));
                        map.put("currentThemeId", "" + (currentThemeId + 1000));
                        FlurryAgent.logEvent("SWITCH_THEMES", map);
                        if (Fabric.isInitialized()) {
                            CustomEvent event = new CustomEvent("SWITCH_THEMES");
                            event.putCustomAttribute("lastThemeId", "" + (lastThemeId + 1000));
                            event.putCustomAttribute("currentThemeId", "" + (currentThemeId + 1000));
                            Answers.getInstance().logCustom(event);
                        }
                        MainActivity mainActivity = (MainActivity) getContext();
                        if (mainActivity != null) {
                            mainActivity.openPreview(0, 0);
                        }
                    }
                } else {
                    PipPermissionChecker.requestPermission(getContext(), themeItem);
                }
            }
        }

        private void openTemplateSkin(final CustomThemeItem themeItem) {
            // The type goes in as a string and the id as an int under json_id, so
            // TemplateSkinActivity must read each with the matching getter.
            Intent intent = new Intent(getActivity(), TemplateSkinActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("type", String.valueOf(themeItem.getType()));
            bundle.putInt("json_id", themeItem.getThemeId());
            bundle.putString("resource_url", themeItem.getDownloadUrl());
            intent.putExtras(bundle);
            startActivity(intent);
        }

        private void applyTheme(final CustomThemeItem themeItem) {
            // Applies a type 2 DIY theme. A re-tap only opens the preview; a switch stores the new
            // id and writes the item's background photo path into diy_background_path.
            if (currentThemeId == themeItem.getThemeId()) {
                MainActivity mainActivity = (MainActivity) getContext();
                if (mainActivity != null) {
                    mainActivity.openPreview(0, 0);
                }
            } else {
                ThemeManager.resetTheme();
                int lastThemeId = currentThemeId;
                currentThemeId = themeItem.getThemeId();
                ApkThemeManager.getInstance().clearResourceUtil();
                KeyboardSettings.saveKeyboardTheme("" + currentThemeId, prefs);
                KeyboardRefresher.getInstance().refresh();
                // commit writes the path synchronously, while the other handlers in this class
                // write this key with apply.
                prefs.edit().putString("diy_background_path", themeItem.getBackgroundPhotoPath()).commit();
                notifyThemeChanged();
                KeyboardRefresher.getInstance().refresh();
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("lastThemeId", "" + (lastThemeId + 1000));
                map.put("currentThemeId", "" + (currentThemeId + 1000));
                FlurryAgent.logEvent("SWITCH_THEMES", map);
                if (Fabric.isInitialized()) {
                    CustomEvent event = new CustomEvent("SWITCH_THEMES");
                    event.putCustomAttribute("lastThemeId", "" + (lastThemeId + 1000));
                    event.putCustomAttribute("currentThemeId", "" + (currentThemeId + 1000));
                    Answers.getInstance().logCustom(event);
                }
                MainActivity mainActivity = (MainActivity) getContext();
                if (mainActivity != null) {
                    mainActivity.openPreview(0, 0);
                }
                PreferenceHelper.setRateDialogLater(PreferenceHelper.getRateDialogLater() + 1);
            }
        }

        /**
         * Picks the layout from the view-type code. Any other code leaves view null, and
         * RecyclerView.ViewHolder rejects a null item view with an IllegalArgumentException.
         */
        public ThemeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            switch (viewType) {
                case itemViewType:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_theme, parent, false);
                    break;
                case titleViewType:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.foto_theme_selection_title, parent, false);
                    break;
                case adViewType:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.foto_theme_ad_item, parent, false);
                    break;
            }
            Log.d(tag, "onCreateViewHolder,viewType-->>" + viewType);
            return new ThemeViewHolder(view, viewType);
        }

        /**
         * Only the views for its own view type are looked up: item holders get the image, badge
         * and name views, title holders only nameText, and ad holders only adContainer. All the
         * other fields stay null.
         */
        public class ThemeViewHolder extends RecyclerView.ViewHolder {

            public int viewType;

            ImageView adBadge;
            ImageView usingIcon;
            SimpleDraweeView thumbnail;
            SimpleDraweeView themeImage;
            SimpleDraweeView skinImage;
            RelativeLayout centerBg;
            TextView nameText;
            ViewGroup adContainer;

            public ThemeViewHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
                if (viewType == itemViewType) {
                    thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.res_theme_center_ic);
                    // The thumbnail height comes from computeItemWidth and the skin image height
                    // from computeItemHeight; both are fixed once, from the screen width, when the
                    // holder is created.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, computeItemWidth());
                    thumbnail.setLayoutParams(params);
                    adBadge = (ImageView) itemView.findViewById(R.id.iv_foto_resource_item_icon_ad);
                    usingIcon = (ImageView) itemView.findViewById(R.id.iv_foto_resource_item_icon_theme_using);
                    nameText = (TextView) itemView.findViewById(R.id.res_theme_name);
                    centerBg = (RelativeLayout) itemView.findViewById(R.id.res_theme_center_bg);
                    themeImage = (SimpleDraweeView) itemView.findViewById(R.id.res_theme_img);
                    skinImage = (SimpleDraweeView) itemView.findViewById(R.id.res_skin_img);
                    RelativeLayout.LayoutParams skinParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, computeItemHeight());
                    skinImage.setLayoutParams(skinParams);
                    skinImage.setPadding(0, itemPadding, 0, itemPadding);
                } else if (viewType == titleViewType) {
                    nameText = (TextView) itemView.findViewById(R.id.foto_theme_selection_title);
                } else if (viewType == adViewType) {
                    adContainer = (ViewGroup) itemView.findViewById(R.id.foto_bottom_adview);
                }
            }

            private int computeItemWidth() {
                // Half the screen width less 44 dp, scaled by thumbWidthPercent. If the screen is
                // 1080 px and 44 dp comes to 132 px, then (1080 - 132) / 2 = 474, and 474 * 71.028
                // / 100 is about 336.7, which truncates to 336.
                return (int) ((EventLogger.getScreenWidth(context) - EventLogger.dpToPx(context, 44.0F)) / 2 * thumbWidthPercent / 100.0);
            }

            private int computeItemHeight() {
                float screenWidth = EventLogger.getScreenWidth(context);
                // Scales the screen width by thumbHeightPercent; for example, 1080 * 47.222 / 100
                // = 510.
                return (int) ((screenWidth * thumbHeightPercent) / 100.0);
            }
        }
    }

    /**
     * Rebuilds the custom group from the current DIY themes and puts it at index 0 in place of the
     * old one. It needs themes to be non-null, which onCreate ensures; on an empty list nothing is
     * removed and the group is simply added.
     */
    public void reloadThemes() {
        readCurrentTheme();
        ArrayList<CustomThemeItem> customItems = buildThemeItems();
        if (themes != null && themes.size() > 0) {
            themes.remove(0);
        }
        GroupThemeItem customTheme = new GroupThemeItem();
        customTheme.setGroupName(getString(R.string.custom));
        customTheme.setCustomThemeItems(customItems);
        themes.add(0, customTheme);
    }

    public void loadThemes() {
        // Parses whatever theme JSON is stored locally. The result can be null, and onCreate
        // replaces a null result with an empty list.
        String jsonString = ThemeUtils.readThemeJson(getContext(), "keyboard_theme_config");
        themes = ThemeUtils.parseThemeLabels(jsonString);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs and context are set first because buildThemeItems, dpToPx and the holder size
        // helpers rely on them.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        context = getContext();
        loadThemes();
        thumbWidthPercent = 71.02803738317758;
        thumbHeightPercent = 47.22222222222222;
        itemPadding = EventLogger.dpToPx(context, 6.0F);
        customItems = buildThemeItems();
        customTheme = new GroupThemeItem();
        customTheme.setGroupName(getString(R.string.custom));
        customTheme.setCustomThemeItems(customItems);
        if (themes == null) {
            themes = new ArrayList<GroupThemeItem>();
        }
        // The custom group goes in at index 0, ahead of any remote or cached groups, as
        // locateSection expects.
        themes.add(0, customTheme);
        // Once a download has succeeded, the cached JSON is read again instead of fetching a new
        // copy; otherwise the remote copy is requested.
        if (PreferenceHelper.hasThemeDownload()) {
            loadCachedThemes();
        } else {
            loadRemoteThemes();
        }
    }

    private void loadRemoteThemes() {
        // Without a network nothing is requested and the download flag stays false, so the next
        // onCreate tries again.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            HttpUtils.send("https://cdn.example/keyboard/themes/keyboard_new_app_skin_config_v100.json", null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    // Saves the raw body as the cached JSON, decoded with the default charset,
                    // marks it downloaded, and rebuilds the list from it. That rebuild also
                    // refreshes the adapter if the view already exists.
                    ThemeUtils.saveThemeJson("keyboard_theme_config", new String(binaryData, Charset.defaultCharset()));
                    PreferenceHelper.setThemeHasDownload(true);
                    loadCachedThemes();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    // On failure the error is only printed, and the list keeps the groups read
                    // from local storage.
                    if (error != null) {
                        error.printStackTrace();
                    }
                }
            });
        }
    }

    private void loadCachedThemes() {
        String jsonString = ThemeUtils.readThemeJson(getContext(), "keyboard_theme_config");
        ArrayList<GroupThemeItem> parsedThemes = ThemeUtils.parseThemeLabels(jsonString);
        // Only a non-empty parse replaces the list, so a missing or unreadable cache keeps the
        // current groups. The list is changed in place to keep the adapter's reference, and the
        // fragment's customTheme object goes back in at index 0.
        if (parsedThemes != null && parsedThemes.size() > 0) {
            if (themes == null) {
                themes = new ArrayList<GroupThemeItem>();
            }
            themes.clear();
            themes.addAll(parsedThemes);
            themes.add(0, customTheme);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The applied theme is read before the adapter first binds, so the in-use icon is correct
        // on the first draw.
        readCurrentTheme();
        rootView = inflater.inflate(R.layout.foto_fragment_list_layout, container, false);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        setupRecyclerView(recyclerView);
        return rootView;
    }

    private ArrayList<CustomThemeItem> buildThemeItems() {
        // Builds the custom group's items in this order: customize entry 20000, every DIY theme, a
        // second customize entry 20001 only while PreferenceHelper.isCustomShow() is false, then
        // the themes for KeyboardSettings.entries[0] and [1]. With two DIY themes and the flag
        // false, that makes six items.
        ArrayList<CustomThemeItem> themeItems = new ArrayList<CustomThemeItem>();
        CustomThemeItem customTheme = new CustomThemeItem();
        customTheme.setType(5);
        customTheme.setPreviewPhotoPath("foto_theme_custom_pic");
        customTheme.setThemeName(getString(R.string.foto_theme_customize_skin));
        customTheme.setThemeId(20000);
        themeItems.add(customTheme);

        ArrayList<CustomThemeItem> diyItems = ThemeItemManager.getInstance().getDiyThemes();
        for (int i = 0; i < diyItems.size(); ++i) {
            themeItems.add(diyItems.get(i));
        }

        if (!PreferenceHelper.isCustomShow()) {
            CustomThemeItem customThemeSec = new CustomThemeItem();
            customThemeSec.setType(5);
            customThemeSec.setPreviewPhotoPath("foto_theme_custom_pic_sec");
            customThemeSec.setThemeName(getString(R.string.foto_theme_customize_skin));
            customThemeSec.setThemeId(20001);
            themeItems.add(customThemeSec);
        }

        themeItems.add(ThemeItemManager.getInstance().getThemeItemById(KeyboardSettings.entries[0].id));
        themeItems.add(ThemeItemManager.getInstance().getThemeItemById(KeyboardSettings.entries[1].id));
        return themeItems;
    }

    public void readCurrentTheme() {
        // A missing preference falls back to the string 16, and a value that does not parse falls
        // back to KeyboardSettings.DEFAULT_THEME_ID. A parsed id goes through toBaseThemeId before
        // it is stored, the same mapping that bindThemeItem uses for skin items.
        String currentThemeIdStr = prefs.getString("pref_keyboard_layout_20110916", "16");
        try {
            currentThemeId = ApkThemeManager.toBaseThemeId(Integer.parseInt(currentThemeIdStr));
        } catch (Exception e) {
            currentThemeId = KeyboardSettings.DEFAULT_THEME_ID;
        }
    }

    private void setupRecyclerView(RecyclerView recyclerView) {
        // Two spans per row.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThemeAdapter(themes);
        // A fragment's getResources throws when it is not attached, so a spacing of 10 px is used
        // in that case.
        int padding = isAdded() ? getResources().getDimensionPixelSize(R.dimen.font_item_margin) : 10;
        recyclerView.addItemDecoration(new SpacingDecoration(padding));
        recyclerView.setAdapter(adapter);
        adapter.setGridLayoutManager(layoutManager);
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Hide the soft keyboard when the list is touched while it is shown
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    MainActivity mainActivity = (MainActivity) getContext();
                    if (mainActivity != null && mainActivity.isKeyboardShown()) {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        keyboardHidden = true;
                    }
                }
                // Returning false means no touch is ever intercepted, so taps still reach the
                // items; only the keyboardHidden flag records that the keyboard was just hidden.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) { }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the applied theme and rebuilds the custom group on every resume, so themes made or
        // changed on other screens show up. setCustomTheme then puts the new index 0 group, the
        // same object, back at index 0.
        readCurrentTheme();
        reloadThemes();
        if (adapter != null) {
            if (themes != null && themes.size() > 0) {
                adapter.setCustomTheme(themes.get(0));
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Adds the same spacing to all four sides of every child except the one at position 0, as
     * reported by getChildPosition, which gets none. For example, a spacing of 10 puts 20 px
     * between neighbouring items.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing = 0;
        public SpacingDecoration(int spacing) { this.spacing = spacing; }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildPosition(view);
            if (pos != 0) {
                outRect.top = spacing;
                outRect.bottom = spacing;
                outRect.left = spacing;
                outRect.right = spacing;
            }
        }
    }

    /**
     * Rebinds every item so the in-use icon follows currentThemeId; it does nothing before the
     * view and adapter exist.
     */
    public void notifyThemeChanged() {
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    public void openCustomThemeActivity() {
        Intent intent = new Intent(getActivity(), CustomThemeActivity.class);
        startActivity(intent);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
