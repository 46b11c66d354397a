/*
 * Builds a themed emoji panel for the keyboard: five category pages in a ViewPager with an icon
 * tab strip, plus backspace and back-to-keyboard buttons that report through an AdEmojiListener.
 * The constructor inflates the layout, then turns style attributes and theme-package overrides
 * into colors, backgrounds and tab icons. Page building waits on a 50 ms post, so the static
 * emojiIcons array is filled first. Each page is a seven-column RecyclerView grid fed from a
 * string-array of hex code points, and the first page gives its opening row to a native ad built
 * once per adapter. The selected tab is saved in shared preferences and restored when pages are
 * built, and holding backspace repeats deletes on a main-thread handler until release.
 */
package com.brinedor.myphotokeyboard.ui.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinLogTag;
import com.brinedor.adloadhelper.ads.AdLoadListener;
import com.brinedor.adloadhelper.ads.NativeAdViewLayout;
import com.brinedor.adloadhelper.ads.model.LoadedAd;
import com.brinedor.myphotokeyboard.FotoApplication;
import com.brinedor.myphotokeyboard.ads.BannerTransparentAdView;
import com.brinedor.myphotokeyboard.theme.apk.ApkThemeManager;
import com.brinedor.myphotokeyboard.utils.DebugLog;
import com.brinedor.wallpaperkeyboard.R;

import java.util.ArrayList;

public class AdEmojiView extends LinearLayout {

    /**
     * Kept in step with emojiIcons: entry i supplies the emojis for page i, so both arrays must
     * keep the same order and length, five here.
     */
    private static final int[] categoryArrayIds = {R.array.foto_emoji_faces, R.array.foto_emoji_objects,R.array.foto_emoji_nature, R.array.foto_emoji_places, R.array.foto_emoji_symbols};
    /**
     * Static, so it is shared by every instance and overwritten by each constructor. It holds
     * either Integer resource ids or Drawables, never a mix, and its length sets the page count in
     * setupPages.
     */
    private static Object[] emojiIcons;

    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private ImageButton backspaceButton, keyboardButton;
    private ArrayList<RecyclerView> pages;
    private SharedPreferences prefs;
    private AdPagerAdapter pagerAdapter;

    /**
     * Bound to the main looper so the repeated delete runs on the UI thread. getContext() already
     * works here because field initializers run after the LinearLayout super constructor.
     */
    private Handler handler = new Handler(getContext().getMainLooper());
    /**
     * Set by the long-click and cleared on release. repeatRunnable checks it on every tick, so
     * clearing it is enough to stop the loop.
     */
    private boolean longPressed;
    private int underlineColor;
    private View rootView;
    private AdEmojiListener listener;

    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onDelete();
            }
        }
    };

    private OnClickListener keyboardClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onKeyboardClick();
            }
        }
    };

    /**
     * Starts auto-repeat delete only when a listener is set, because repeatRunnable calls the
     * listener without a null check. Once started it returns true, so no click follows on
     * release; otherwise false lets the normal click handling go on.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (listener != null) {
                longPressed = true;
                handler.post(repeatRunnable);
            }
            return listener != null;
        }
    };

    /**
     * Only watches for the end of the gesture to stop the repeat. Returning false leaves the event
     * to the button, so its click and long-click still fire.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            // CANCEL is handled too, so a gesture taken over by a parent view still ends the
            // repeat.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                if (longPressed) {
                    longPressed = false;
                    handler.removeCallbacks(repeatRunnable);
                }
            }
            return false;
        }
    };

    // Keeps deleting while the backspace button is held down
    private Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: held for 500 ms after the long-press fires, this runs about eleven times,
            // once immediately and then once per 50 ms tick.
            if (longPressed) {
                listener.onDelete();
                handler.postDelayed(this, 50);
            }
        }
    };

    /**
     * Saves each selected tab so the next panel opens on it; commit() writes synchronously on the
     * UI thread.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            prefs.edit().putInt("last_tab", position).commit();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public AdEmojiView(Context context) {
        this(context, null);
    }

    public AdEmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.funEmojiViewStyle);
    }

    public AdEmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // initViews runs first so rootView and both buttons exist before the styling below touches
        // them. Its page setup is deferred, which is why emojiIcons can still be assigned
        // afterwards.
        initViews();

        // Each default applies when the theme leaves that slot unset.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FuncationEmoji, defStyle, R.style.FuncationEmoji);
        int emojiBackgroundId = a.getResourceId(R.styleable.FuncationEmoji_emojiBackground, R.drawable.foto_emoji_ime_bg);
        int emojiBackgroundColor = a.getColor(R.styleable.FuncationEmoji_emojiBackgroundColor, getResources().getColor(R.color.emoji_background));
        int emojiBackspaceNormalId = a.getResourceId(R.styleable.FuncationEmoji_emojiKeyBackground, R.drawable.foto_background_tab);
        int emojiBackKeyNormalId = a.getResourceId(R.styleable.FuncationEmoji_emojiBackKeyboardIcon, R.drawable.foto_keyboard_icon_white);
        int emojiLineSpecId = a.getResourceId(R.styleable.FuncationEmoji_emojiLineCrossSpec, R.drawable.foto_line_cross_spec);
        underlineColor = a.getColor(R.styleable.FuncationEmoji_emojiUnderlineColor, getResources().getColor(R.color.new_gif_underline_color));
        int emojiPeopleLight = a.getResourceId(R.styleable.FuncationEmoji_emojiPeopleIcon, R.drawable.ic_emoji_people_light);
        int objectLight = a.getResourceId(R.styleable.FuncationEmoji_emojiObjectsIcon, R.drawable.ic_emoji_objects_light);
        int natureLight = a.getResourceId(R.styleable.FuncationEmoji_emojiNatureIcon, R.drawable.ic_emoji_nature_light);
        int placeLight = a.getResourceId(R.styleable.FuncationEmoji_emojiPlacesIcon, R.drawable.ic_emoji_places_light);
        int symplLight = a.getResourceId(R.styleable.FuncationEmoji_emojiSymbolsIcon, R.drawable.ic_emoji_symbols_light);
        int backspaceNormalId = a.getResourceId(R.styleable.FuncationEmoji_emojiBackspaceIcon,
                R.drawable.foto_sym_keyboard_delete_holo);

        a.recycle();

        // A non-zero theme color replaces the styled one; 0 is treated as unset.
        int themeUnderlineColor = ApkThemeManager.getColorByName("underlineColor");
        if (themeUnderlineColor != 0) {
            underlineColor = themeUnderlineColor;
        }

        Drawable emojiPeopleDrawable = ApkThemeManager.getDrawableByName("ic_emoji_people_light");
        Drawable emojiObjectDrawable = ApkThemeManager.getDrawableByName("ic_emoji_objects_light");
        Drawable emojiNatureDrawable = ApkThemeManager.getDrawableByName("ic_emoji_nature_light");
        Drawable emojiPlacesDrawable = ApkThemeManager.getDrawableByName("ic_emoji_places_light");
        Drawable emojiSymbolsDrawable = ApkThemeManager.getDrawableByName("ic_emoji_symbols_light");
        // The theme drawables are used only if all five exist. If any one is missing, every tab
        // uses the styled resource ids, so the icons always come from a single set.
        if (emojiPeopleDrawable == null || emojiObjectDrawable == null || emojiNatureDrawable == null
                || emojiPlacesDrawable == null || emojiSymbolsDrawable == null) {
            emojiIcons = new Integer[]{emojiPeopleLight, objectLight,natureLight, placeLight, symplLight};
        } else {
            emojiIcons = new  Drawable[]{emojiPeopleDrawable, emojiObjectDrawable,
                    emojiNatureDrawable, emojiPlacesDrawable, emojiSymbolsDrawable
            };
        }

        // A background other than the default drawable is applied as a resource. When the style
        // keeps the default, the flat background color is used instead.
        if (emojiBackgroundId != R.drawable.foto_emoji_ime_bg) {
            rootView.setBackgroundResource(emojiBackgroundId);
        } else {
            rootView.setBackgroundColor(emojiBackgroundColor);
        }

        // 设置分隔线
        rootView.findViewById(R.id.foto_line_cross_spec_emoji).setBackgroundResource(emojiLineSpecId);

        // Both buttons share the emojiKeyBackground resource.
        keyboardButton.setBackgroundResource(emojiBackspaceNormalId);
        backspaceButton.setBackgroundResource(emojiBackspaceNormalId);

        // When the theme package supplies these drawables, they replace the styled icons for each
        // button.
        Drawable backKeyDrawable = ApkThemeManager.getDrawableByName("back_keyboard_icon");
        if (backKeyDrawable != null) {
            keyboardButton.setImageDrawable(backKeyDrawable);
        } else {
            keyboardButton.setImageResource(emojiBackKeyNormalId);
        }

        Drawable backSpaceDrawable = ApkThemeManager.getDrawable(6);
        if (backSpaceDrawable != null) {
            backspaceButton.setImageDrawable(backSpaceDrawable);
        } else {
            backspaceButton.setImageResource(backspaceNormalId);
        }

    }

    /**
     * Loads the preferences and inflates the layout with this view as root. Because of that,
     * rootView is this LinearLayout itself, and the tab strip, pager and buttons are found inside
     * it.
     */
    private void initViews() {
        prefs=getContext().getSharedPreferences("emoji_preferences", Context.MODE_PRIVATE);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.foto_emoji_layout, this);
        // Swallow clicks on the panel itself
        rootView.findViewById(R.id.emoji_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        pager =  (ViewPager) rootView.findViewById(R.id.pager);
        backspaceButton =  (ImageButton) rootView.findViewById(R.id.back_space);
        keyboardButton =  (ImageButton) rootView.findViewById(R.id.back_keyboard);

        // Deferred by 50 ms so the constructor can finish filling emojiIcons first. The button
        // listeners are attached only then, so presses before that do nothing.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupPages();
            }
        }, 50);

    }

    /**
     * Builds one RecyclerView per entry in emojiIcons, taking category i from categoryArrayIds[i].
     * It then wires the pager, the tab strip, the saved tab and the buttons.
     */
    private void setupPages() {
        pages = new ArrayList<>();
        int len = emojiIcons.length;
        for (int i = 0; i < len; i++) {
            String categoryEmojis[] = getResources().getStringArray(categoryArrayIds[i]);

            RecyclerView rv =(RecyclerView) View.inflate(getContext(), R.layout.foto_emoji_page_layout, null);
            // Seven columns per row. Example: a page of 70 emojis without an ad fills ten rows.
            GridLayoutManager lm = new GridLayoutManager(getContext(), 7);

            rv.setLayoutManager(lm);
            if (0 == i){
                // The ad cell on the first page spans the whole row
                lm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (position == 0)
                            return 7;
                        return 1;
                    }
                });

                rv.setAdapter(new AdEmojiPageAdapter(categoryEmojis,true));
            }else {
                rv.setAdapter(new AdEmojiPageAdapter(categoryEmojis,false));
            }



            pages.add(rv);
        }

        pagerAdapter = new AdPagerAdapter();
        pager.setAdapter(pagerAdapter);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        tabStrip.setViewPager(pager);
        tabStrip.setIndicatorColor(underlineColor);

        // Restores the saved tab; with nothing saved, the default 0 opens the first page.
        pager.setCurrentItem(prefs.getInt("last_tab", 0));

        backspaceButton.setOnClickListener(deleteClickListener);
        backspaceButton.setOnLongClickListener(longClickListener);
        backspaceButton.setOnTouchListener(touchListener);
        keyboardButton.setOnClickListener(keyboardClickListener);
    }

    public AdEmojiListener getmListener() {
        return listener;
    }

    public void setEventListener(AdEmojiListener listener) {
        this.listener = listener;
    }

    /**
     * Hands out the prebuilt pages by position. Each RecyclerView is created once and only added
     * to or removed from the container, never rebuilt.
     */
    private class AdPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = pages.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object getPageIcon(int position) {
            return emojiIcons[position];
        }

    }

    public interface AdEmojiListener {
        void onDelete();
        void onEmojiClick(String emojiCode);
        void onKeyboardClick();
    }


    /**
     * Feeds one category page. With hasAdPage set, the list gains one leading ad item and every
     * emoji moves down one position.
     */
    class AdEmojiPageAdapter extends RecyclerView.Adapter<AdEmojiPageAdapter.AdEmojiPageHolder>{

        /**
         * The values 0 and 1 are what getItemViewType returns and what the switch in createHolder
         * matches.
         */
        private static final int cellType = 0;
        private final int adType = 1;
        private String[] emojis;
        private boolean hasAdPage;
        /**
         * Set each time an ad holder is created and read by bindHolder and by the load callback.
         * It points at the most recently inflated ad container.
         */
        public LinearLayout adContainer;
        /**
         * Created on the first ad bind and kept for the adapter's lifetime, so later binds reload
         * it instead of building a new one.
         */
        private NativeAdViewLayout adView;


        public AdEmojiPageAdapter(String[] emojis, boolean hasAdPage){
            this.emojis = emojis;
            this.hasAdPage = hasAdPage;
        }

        /**
         * Returns null for any view type other than the two that getItemViewType produces.
         */
        public AdEmojiPageHolder createHolder(ViewGroup parent, int viewType) {

            AdEmojiPageHolder holder = null;

            View view = null;

            switch (viewType){
                case cellType:
                    view = View.inflate(getContext(), R.layout.foto_emoji_cell, null);

                    holder = new AdEmojiPageHolder(view,viewType);
                    break;
                case adType:
                    view = View.inflate(getContext(), R.layout.foto_emoji_ad_layout, null);
                    adContainer = (LinearLayout) view.findViewById(R.id.foto_emoji_ad_container);
                    holder = new AdEmojiPageHolder(view,viewType);

                    break;
            }

            return holder;
        }

        public void bindHolder(AdEmojiPageHolder holder, int i) {

            if (holder.viewType == cellType) {

                // Position 0 is taken by the ad cell
                if (hasAdPage) {
                    // Example: adapter position 1 becomes index 0, the first emoji in the array.
                    i-- ;
                }

                // Each array entry is a hex code point. Example: "263A" decodes to 9786, and
                // Character.toChars gives one char for it, or a surrogate pair for code points
                // above 0xFFFF.
                int unicode = Integer.decode("0x" + emojis[i]);
                String joinedString = String.valueOf(Character.toChars(unicode));

                holder.textView.setText(joinedString);
                // The code string is carried on the tag so the click handler can read it back
                // without the position.
                holder.textView.setTag(emojis[i]);
                holder.textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onEmojiClick((String) view.getTag());
                        }
                    }
                });
            } else if(holder.viewType == adType){
                // On later binds the single ad view is reused and asked to load again.
                if (adView != null){
                    adView.reloadAd();
                }else {
                    adView = new NativeAdViewLayout(FotoApplication.getInstance(), new BannerTransparentAdView(FotoApplication.getInstance()), "YOUR_PLACEMENT_ID", new AdLoadListener() {
                        @Override
                        public void onAdLoaded(LoadedAd ad) {
                            DebugLog.logD(LatinLogTag.TAG, "myAdviewLayout: adviewLoad");
                            // The ad is added here only if attachAd has not already placed it;
                            // either way the container is then shown.
                            ViewGroup parent = (ViewGroup) adView.getParent();
                            if (parent==null)
                            {
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                adContainer.addView(adView, params);
                            }
                            adContainer.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailed(LoadedAd ad) {
                        }

                        @Override
                        public void onAdClicked(LoadedAd ad) {
                        }
                    });
                }


                // If the load has not succeeded yet, the container is hidden here, and onAdLoaded
                // adds the view and shows it once the ad arrives.
                attachAd(adContainer, adView);

            }

        }

        /**
         * Detaches the ad view from any earlier container by clearing that container. It then adds
         * the view to the given container only after a successful load, and otherwise hides the
         * container.
         */
        private void attachAd(LinearLayout adContainer,NativeAdViewLayout adView) {
            if (adView != null && adContainer != null) {
                ViewGroup parent = (ViewGroup) adView.getParent();
                if (parent != null) {
                    // A view can have only one parent, so it must leave its old container before
                    // the addView below. Note that removeAllViews also empties that container of
                    // everything else.
                    parent.removeAllViews();
                }

                if (adView.getIsLoadSuccessed()) {
                    adContainer.addView(adView );
                    adContainer.setVisibility(View.VISIBLE);
                } else {
                    adContainer.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onBindViewHolder(AdEmojiPageHolder viewHolder, int i) {
            bindHolder(viewHolder,i);
        }

        @Override
        public AdEmojiPageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup,i);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the ad page puts the ad at position 0; every other position is an emoji cell.
            if (hasAdPage) {
                return (position == 0) ? adType : cellType;
            }
            return cellType;
        }

        @Override
        public int getItemCount() {
            if (hasAdPage) {
                // One extra item for the ad row.
                return emojis.length+1;
            }else {
                return emojis.length;
            }
        }

        /**
         * Keeps the view type so bindHolder can branch on it. textView is looked up only for emoji
         * cells and stays null in the ad holder.
         */
        class AdEmojiPageHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public int viewType;


            public AdEmojiPageHolder(View itemView, int viewType) {
                super(itemView);
                this.viewType = viewType;
                if(viewType == cellType){
                    textView = (TextView) itemView.findViewById(R.id.imageView);
                }
            }
        }
    }

}
