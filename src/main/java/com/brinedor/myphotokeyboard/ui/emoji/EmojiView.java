/*
 * Builds the ad-free version of the themed emoji panel: five category pages in a ViewPager with an
 * icon tab strip, plus backspace and back-to-keyboard buttons that report through an
 * EmojiListener. The constructor inflates the layout and applies style attributes and
 * theme-package overrides. Page building is posted 50 ms later, so the static emojiIcons array is
 * filled first. Each page is a GridView whose adapter turns hex code-point strings into emoji text
 * and reports the tapped code. The selected tab is saved in shared preferences and restored on
 * setup, and holding backspace repeats deletes on a main-thread handler until release.
 */
package com.brinedor.myphotokeyboard.ui.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinedor.myphotokeyboard.theme.apk.ApkThemeManager;
import com.brinedor.wallpaperkeyboard.R;

import java.util.ArrayList;

public class EmojiView extends LinearLayout {

    /**
     * Entry i supplies page i's emojis and must stay aligned with emojiIcons, whose length decides
     * how many pages are built.
     */
    private static final int[] categoryArrayIds = {R.array.foto_emoji_faces, R.array.foto_emoji_objects,R.array.foto_emoji_nature, R.array.foto_emoji_places, R.array.foto_emoji_symbols};
    /**
     * Static, so every instance shares it and each constructor replaces it. It holds either
     * Integer resource ids or Drawables.
     */
    private static Object[] emojiIcons;

    private ViewPager pager;
    private PagerSlidingTabStrip tabStrip;
    private ImageButton backspaceButton, keyboardButton;
    private ArrayList<GridView> gridViews;
    private SharedPreferences prefs;
    private EmojiPagerAdapter pagerAdapter;

    /**
     * Main-looper handler for the backspace repeat. Field initializers run after the super
     * constructor, so getContext() is already available here.
     */
    private Handler handler = new Handler(getContext().getMainLooper());
    private boolean longPressed;
    private int underlineColor;
    private View rootView;
    private EmojiListener listener;
    /**
     * Reads the emoji code from the tag that getView stores under the cell's own id, not from the
     * position.
     */
    private AdapterView.OnItemClickListener emojiItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String emojicode = (String) view.getTag(view.getId());

            if (listener != null) {
                listener.onEmojiClick(emojicode);
            }
        }
    };
    private AdapterView.OnItemClickListener secondaryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String emojicode = (String) view.getTag(view.getId());

            if (listener != null) {
                listener.onEmojiClick(emojicode);
            }

        }
    };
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
     * Auto-repeat is armed only when a listener exists, because repeatRunnable calls it with no
     * null check. Once armed it returns true, so no click follows on release; otherwise false
     * keeps normal click handling.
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
     * Returning false keeps the button's own click and long-click handling. This listener only
     * stops the repeat on release or cancel.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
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
            // Checked again on each tick, so clearing longPressed on release ends the loop even if
            // a post is already queued.
            if (longPressed) {
                listener.onDelete();
                handler.postDelayed(this, 50);
            }
        }
    };

    /**
     * Saves the chosen tab with a synchronous commit so setupPages can reopen on it.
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

    public EmojiView(Context context) {
        this(context, null);
    }

    public EmojiView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.funEmojiViewStyle);
    }

    public EmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Called first so rootView and the buttons exist for the styling below. setupPages runs
        // later, after emojiIcons has been set.
        initViews();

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

        // Zero counts as no theme color and leaves the styled underline color in place.
        int themeUnderlineColor = ApkThemeManager.getColorByName("underlineColor");
        if (themeUnderlineColor != 0) {
            underlineColor = themeUnderlineColor;
        }

        Drawable emojiPeopleDrawable = ApkThemeManager.getDrawableByName("ic_emoji_people_light");
        Drawable emojiObjectDrawable = ApkThemeManager.getDrawableByName("ic_emoji_objects_light");
        Drawable emojiNatureDrawable = ApkThemeManager.getDrawableByName("ic_emoji_nature_light");
        Drawable emojiPlacesDrawable = ApkThemeManager.getDrawableByName("ic_emoji_places_light");
        Drawable emojiSymbolsDrawable = ApkThemeManager.getDrawableByName("ic_emoji_symbols_light");
        // If any one theme icon is missing, all five fall back to the styled resource ids, so the
        // tab icons come from a single source.
        if (emojiPeopleDrawable == null || emojiObjectDrawable == null || emojiNatureDrawable == null
                || emojiPlacesDrawable == null || emojiSymbolsDrawable == null) {
            emojiIcons = new Integer[]{emojiPeopleLight, objectLight,natureLight, placeLight, symplLight};
        } else {
            emojiIcons = new  Drawable[]{emojiPeopleDrawable, emojiObjectDrawable,
                    emojiNatureDrawable, emojiPlacesDrawable, emojiSymbolsDrawable
            };
        }

        // When the style keeps the default background drawable, the plain background color is
        // applied instead.
        if (emojiBackgroundId != R.drawable.foto_emoji_ime_bg) {
            rootView.setBackgroundResource(emojiBackgroundId);
        } else {
            rootView.setBackgroundColor(emojiBackgroundColor);
        }

        // 设置分隔线
        rootView.findViewById(R.id.foto_line_cross_spec_emoji).setBackgroundResource(emojiLineSpecId);

        keyboardButton.setBackgroundResource(emojiBackspaceNormalId);
        backspaceButton.setBackgroundResource(emojiBackspaceNormalId);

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

    private void initViews() {
        prefs=getContext().getSharedPreferences("emoji_preferences", Context.MODE_PRIVATE);
        // Inflated with this view as root, so rootView is this view and the children below are
        // found inside it.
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

        // The 50 ms delay lets the constructor finish. Until it fires there are no pages and the
        // buttons have no listeners.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupPages();
            }
        }, 50);

    }

    /**
     * Builds one GridView per tab icon from category i's codes. It then connects the pager, the
     * tab strip and the saved tab, and wires the buttons last.
     */
    private void setupPages() {
        gridViews = new ArrayList<>();
        int len = emojiIcons.length;
        for (int i = 0; i < len; i++) {

            String categoryEmojis[]= getResources().getStringArray(categoryArrayIds[i]);

            EmojiGridAdapter adapter = new EmojiGridAdapter(getContext(), categoryEmojis);
            GridView gridView = (GridView) View.inflate(getContext(), R.layout.foto_emoji_gridview, null);
            gridView.setAdapter(adapter);
            gridViews.add(gridView);
            gridView.setOnItemClickListener(emojiItemClickListener);
        }

        pagerAdapter = new EmojiPagerAdapter();
        pager.setAdapter(pagerAdapter);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        tabStrip.setViewPager(pager);
        tabStrip.setIndicatorColor(underlineColor);

        // With no saved value, the first page opens.
        pager.setCurrentItem(prefs.getInt("last_tab", 0));

        backspaceButton.setOnClickListener(deleteClickListener);
        backspaceButton.setOnLongClickListener(longClickListener);
        backspaceButton.setOnTouchListener(touchListener);
        keyboardButton.setOnClickListener(keyboardClickListener);
    }

    public EmojiListener getmListener() {
        return listener;
    }

    public void setEventListener(EmojiListener listener) {
        this.listener = listener;
    }

    /**
     * Serves the prebuilt grids by position. Each grid is added to or removed from the container
     * but never recreated.
     */
    private class EmojiPagerAdapter  extends PagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = gridViews.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(gridViews.get(position));
        }

        @Override
        public int getCount() {
            return gridViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity decides the match.
            return view == object;
        }

        @Override
        public Object getPageIcon(int position) {
            return emojiIcons[position];
        }

    }

    public interface EmojiListener {
        void onDelete();
        void onEmojiClick(String emojiCode);
        void onKeyboardClick();
    }

    class EmojiGridAdapter extends BaseAdapter {

        private String[] emojiCodes;
        private LayoutInflater inflater;

        public EmojiGridAdapter(Context context, String[] emojiCodes) {
            inflater = LayoutInflater.from(context);
            this.emojiCodes = emojiCodes;
        }

        @Override
        public int getCount() {
            return emojiCodes.length;
        }

        @Override
        public Object getItem(int position) {
            return emojiCodes[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when one is given. Otherwise a new cell is inflated once, and its
         * holder is cached as the view's plain tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.foto_emoji_cell, null);
                // The cell layout's root is the TextView itself, so it is cast directly.
                v.setTag(new EmojiCellHolder((TextView) v));
            }

            EmojiCellHolder holder = (EmojiCellHolder) v.getTag();

            int drawableId = getResources().getIdentifier("emoji_u" + emojiCodes[position], "drawable", getContext().getPackageName());
            // Example: the code "263A" decodes to 9786 and becomes a one-char string; codes above
            // 0xFFFF become a surrogate pair.
            int unicode = Integer.decode("0x"+emojiCodes[position]);
            String joinedString = String.valueOf(Character.toChars(unicode));

            holder.textView.setText(joinedString);
            // Stored with the view id as key so it does not replace the holder kept as the plain
            // tag.
            holder.textView.setTag(holder.textView.getId(), emojiCodes[position]);
            // A new listener is set on every bind because a recycled cell may now show a different
            // position. The final position ties this listener to the current one.
            holder.textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onEmojiClick(emojiCodes[position]);
                    }
                }
            });

            return v;
        }
    }

    /**
     * Caches the cell's TextView so recycled cells skip the lookup.
     */
    static class EmojiCellHolder {

        public TextView textView;

        public EmojiCellHolder(TextView textView) {
            this.textView = textView;
        }

    }

}
