/*
 * Root view of the keyboard window. It holds a suggestion strip, the main keyboard, a full-height
 * candidate list and a container where emoji, GIF, settings and text-editor panels are swapped in,
 * and it controls which of these is visible. After inflation it finds those children, builds two
 * touch forwarders, sizes the main frame to its children and picks a background from preferences
 * or the theme. Touch interception picks a forwarder on a down event, and onTouchEvent then sends
 * the rest of the gesture to the suggestion strip. Panel listeners turn clicks into text edits
 * through the LatinIME given to setLatinIme, which must be set before any panel callback runs.
 */
package com.android.inputmethod.latin;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.inputmethod.accessibility.BackgroundState;
import com.android.inputmethod.keyboard.KeyboardSettings;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.brinedor.myphotokeyboard.adapter.CandidatesAdapter;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.theme.apk.ApkThemeManager;
import com.brinedor.myphotokeyboard.ui.CandidatesContainer;
import com.brinedor.myphotokeyboard.ui.IndexPanelListener;
import com.brinedor.myphotokeyboard.ui.KeyboardRefresher;
import com.brinedor.myphotokeyboard.ui.SettingIndex.SettingIndexView;
import com.brinedor.myphotokeyboard.ui.clipboard.ClipboardView;
import com.brinedor.myphotokeyboard.ui.emoji.AdEmojiView;
import com.brinedor.myphotokeyboard.ui.emoji.ArtEmojiView;
import com.brinedor.myphotokeyboard.ui.emoji.FaceEmojiView;
import com.brinedor.myphotokeyboard.ui.emoji.KeyboardEditorView;
import com.brinedor.myphotokeyboard.ui.gif.GifNewShowView;
import com.brinedor.myphotokeyboard.ui.gif.GifShowView;
import com.brinedor.myphotokeyboard.ui.picture.PictureShowView;
import com.brinedor.myphotokeyboard.ui.stickers.NewEmojiView;
import com.brinedor.myphotokeyboard.utils.DebugLog;
import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.myphotokeyboard.utils.ThemeManager;
import com.brinedor.wallpaperkeyboard.R;

import java.util.List;

public final class InputView extends FrameLayout {
    /**
     * Frame holding the strip and keyboard; its height is fixed to the sum of its children after
     * the first layout, and its background is chosen in onFinishInflate.
     */
    private LinearLayout mainKeyboardFrame;
    private final int backgroundResId;
    private SuggestionStripView suggestionStripView;
    private MainKeyboardView keyboardView;
    /**
     * Reused by both touch methods to hold this view's on-screen visible bounds, whose left and
     * top are added to event coordinates so they can be compared with other views' global
     * rectangles.
     */
    private final Rect visibleRect;
    /**
     * Read from the styled attribute with a transparent drawable as default, and used only when
     * the non-package theme branch gets no drawable.
     */
    private int fallbackBackgroundResId;
    private SuggestionTouchHandler suggestionTouchHandler;
    private KeyboardTouchHandler keyboardTouchHandler;
    /**
     * Chosen in onInterceptTouchEvent and read in onTouchEvent; null means touches are handled
     * normally by this view and its children.
     */
    private TouchForwarder<?, ?> activeTouchHandler;


    /**
     * Reads three resource ids from the CandidatesContainer styleable, falling back to the style
     * and then to the given defaults, and resolves the suggestion text color and the default
     * shared preferences used later during inflation.
     */
    public InputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        backgroundResId = R.drawable.foto_skb_container_bg;
        visibleRect = new Rect();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CandidatesContainer, defStyle, R.style.CandidatesContainer);
        fallbackBackgroundResId = a.getResourceId(R.styleable.CandidatesContainer_keyboardFallbackBackground, R.drawable.foto_transparent_bg);
        candidatesBackgroundResId = a.getResourceId(R.styleable.CandidatesContainer_candidatesListBackground, R.color.candidates_list_background);
        textColorResId = a.getResourceId(R.styleable.CandidatesContainer_candidatesLabelColor, R.color.label_color);
        // The TypedArray is recycled only after all three ids have been read, since it cannot be
        // used after recycle.
        a.recycle();

        int defaultColor = getResources().getColor(textColorResId);
        int themeColor = ApkThemeManager.getColorByName("colorSuggested");
        // A theme color of 0 is treated as absent, so the label color resource is used instead.
        suggestedColor = (themeColor != 0) ? themeColor : defaultColor;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public InputView(Context context, AttributeSet attrs) {
        // Uses the candidateViewStyle theme attribute as the default style for layout inflation.
        this(context, attrs, R.attr.candidateViewStyle);
    }

    /**
     * Every panel listener dereferences this field, so it has to be set before any panel is shown
     * and clicked.
     */
    public void setLatinIme(LatinIME latinIme) {
        this.latinIme = latinIme;
    }

    /**
     * Wires the children and picks the background once the layout is inflated. Each child lookup
     * must come before the code that uses it: the forwarders keep references to the keyboard and
     * strip, and the background code needs the main frame.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onFinishInflate() {
        suggestionStripView = (SuggestionStripView)findViewById(R.id.suggestion_strip_view);
        keyboardView = (MainKeyboardView)findViewById(R.id.keyboard_view);
        // Both forwarders share the same pair of views: the keyboard sends and the suggestion
        // strip receives.
        keyboardTouchHandler = new KeyboardTouchHandler(keyboardView, suggestionStripView);
        suggestionTouchHandler = new SuggestionTouchHandler(keyboardView, suggestionStripView);
        candidateListView = (ListView)findViewById(R.id.listview_candidate);
        emojiViewContainer = (RelativeLayout)findViewById(R.id.emoji_view_container);
        candidatesContainer = (CandidatesContainer) findViewById(R.id.candidates_container_view);
        // The refresher must know the container before showPanel asks it to show any panel view.
        KeyboardRefresher.getInstance().setContainer(emojiViewContainer);

        // A zero id from the styled attributes means no resource, so the list gets the color
        // resource directly instead.
        if (candidatesBackgroundResId != 0) {
            candidateListView.setBackgroundResource(candidatesBackgroundResId);
        } else {
            candidateListView.setBackgroundColor(context.getResources().getColor(R.color.candidates_list_background));
        }
        emojiViewContainer.setBackgroundResource(candidatesBackgroundResId);

        mainKeyboardFrame = (LinearLayout)findViewById(R.id.main_keyboard_frame);
        // Only registers a layout listener; the height is applied after the next layout pass, not
        // here.
        adjustMainFrameHeight();
        // A custom image path in preferences wins over the theme. An empty string means none, so
        // the theme background is applied directly.
        String imagePath = this.prefs.getString("diy_background_path", "");
        if (!imagePath.equals("")) {
            try {
                Bitmap bitmap = EventLogger.decodeBitmap(imagePath);
                Drawable drawable = new BitmapDrawable(bitmap);
                mainKeyboardFrame.setBackgroundDrawable(drawable);
            } catch (OutOfMemoryError error) {
                try {
                    applyKeyboardBackground();
                } catch (OutOfMemoryError error2) {
                    mainKeyboardFrame.setBackgroundResource(R.drawable.foto_skb_container_bg);
                }
            }
        } else {
            try {
                applyKeyboardBackground();
            } catch (OutOfMemoryError error) {
                mainKeyboardFrame.setBackgroundResource(R.drawable.foto_skb_container_bg);
            }
        }
    }

    /**
     * 获取键盘的真实高度，去改变主页面的高度
     */
    private void adjustMainFrameHeight() {
        // Sizes the main frame to exactly the summed heights of its children once they have been
        // measured and laid out.
        mainKeyboardFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run only once, so setting the layout
                // params below cannot retrigger it in a loop.
                mainKeyboardFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int totalHeight = 0;
                int childCount = mainKeyboardFrame.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    int height = mainKeyboardFrame.getChildAt(i).getHeight();
                    DebugLog.log(logTag, "height" + i + ": " + height);
                    totalHeight += height;
                }
                DebugLog.log(logTag, "totalHeight: " + totalHeight);
                ViewGroup.LayoutParams layoutParams = mainKeyboardFrame.getLayoutParams();
                layoutParams.width = LayoutParams.MATCH_PARENT;
                // For example, children of height 120 and 700 give a frame height of 820 pixels,
                // with the width always set to match the parent.
                layoutParams.height = totalHeight;
                mainKeyboardFrame.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Sets the main frame background from the current theme. Theme ids at or above 1000000 take
     * the package theme path; all other ids use ApkThemeManager's drawable or the fallback
     * resource.
     */
    private void applyKeyboardBackground() {
        int themeId = KeyboardSettings.getThemeId(context);
        if (themeId >= 1000000) {
            String packageName = String.valueOf(ApkThemeManager.getThemeName(themeId));
            int id = PreferenceHelper.getThemeResId(packageName);
            Drawable backgroundDrawable;
            // A stored resource id of 0 means nothing was saved for this package, so a local
            // drawable named theme_first_bg_ plus the package name is looked up instead of loading
            // from the stored path.
            if(id == 0) {
                String imageName = "theme_first_bg_" + packageName;
                int imageRes = ThemeUtils.getDrawableResId(context, imageName);
                backgroundDrawable = getResources().getDrawable(imageRes);
            } else {
                String path = PreferenceHelper.getThemePath(packageName);
                backgroundDrawable = ThemeUtils.loadDrawable(packageName, id, path);
            }
            // The chosen drawable is handed to ThemeManager, which applies it to the frame
            // together with its current image name.
            ThemeManager.applyBackgroundStyle(context, mainKeyboardFrame, backgroundDrawable, ThemeManager.imageName);
        } else {
            Drawable drawable = ApkThemeManager.getDrawable(10);
            // A null drawable from ApkThemeManager falls back to the resource read from the styled
            // attributes.
            if (drawable != null) {
                mainKeyboardFrame.setBackgroundDrawable(drawable);
            } else {
                mainKeyboardFrame.setBackgroundResource(fallbackBackgroundResId);
            }
        }
    }

    public void setCandidatesShown(boolean shown) {
        // Shows or hides the function panel in the candidates container; setCandidatesEnabled
        // toggles its icons instead.
        candidatesContainer.setFunPanelVisible(shown);
    }

    public IndexPanelListener getmSettingIndexListener() {
        return settingIndexListener;
    }

    public void setmSettingIndexListener(IndexPanelListener settingIndexListener) {
        this.settingIndexListener = settingIndexListener;
    }

    public void setCandidatesEnabled(boolean enabled) {
        candidatesContainer.setIconsVisible(enabled);
    }

    private void matchKeyboardHeight() {
        // Copies the keyboard's current height to the panel container so a swapped-in panel takes
        // the keyboard's place; each showPanel case calls this before hiding the keyboard. A
        // keyboard not yet laid out has height 0, so the container gets height 0.
        int keyboardHeight = keyboardView.getHeight();
        ViewGroup.LayoutParams layoutParams = emojiViewContainer.getLayoutParams();
        layoutParams.height = keyboardHeight;
        emojiViewContainer.requestLayout();
    }

    public void clearCandidates() {
        candidatesContainer.showEmojiPanel();
    }

    /**
     * Switches the area below the strip by id: 1 shows the keyboard, while 2 to 8 each hide the
     * keyboard and candidate list and show one panel class in the container. Any other id changes
     * no visibility. The icon reset at the end runs for every id.
     */
    public void showPanel(int templatePanelId) {
        View currentPanel;
        switch (templatePanelId) {
            case 8: {
                matchKeyboardHeight();
                keyboardView.setVisibility(View.GONE);
                candidateListView.setVisibility(View.GONE);
                emojiViewContainer.setVisibility(View.VISIBLE);
                KeyboardRefresher.getInstance().showView(KeyboardEditorView.class);
                currentPanel = KeyboardRefresher.getInstance().getCurrentView();
                // The refresher may not yield a view of the requested class; in that case the
                // method falls back to id 1 and shows the keyboard again, so the user is never
                // left with an empty container.
                if (null != currentPanel && currentPanel instanceof KeyboardEditorView) {
                    keyboardEditorView = (KeyboardEditorView)currentPanel;
                    // The editor view is kept in a field because the editor listener below reads
                    // its first text and adds clipboard entries to it.
                    keyboardEditorView.setEventListener(keyboardEditorListener);
                } else {
                    showPanel(1);
                }
                break;
            }
            case 7: {
                matchKeyboardHeight();
                keyboardView.setVisibility(View.GONE);
                candidateListView.setVisibility(View.GONE);
                emojiViewContainer.setVisibility(View.VISIBLE);
                KeyboardRefresher.getInstance().showView(SettingIndexView.class);
                currentPanel = KeyboardRefresher.getInstance().getCurrentView();
                if (null != currentPanel && currentPanel instanceof SettingIndexView) {
                    SettingIndexView settingIndexView = (SettingIndexView)currentPanel;
                    settingIndexView.setEventListener(settingIndexViewListener);
                    // The settings view gets both its own listener and the index listener stored
                    // by setmSettingIndexListener, plus the IME, so it can act on input directly.
                    settingIndexView.setmSettingIndexListener(this.settingIndexListener);
                    settingIndexView.setLatinIME(latinIme);
                } else {
                    showPanel(1);
                }
                break;
            }
            case 1: {
                matchKeyboardHeight();
                emojiViewContainer.setVisibility(View.GONE);
                candidateListView.setVisibility(View.GONE);
                keyboardView.setVisibility(View.VISIBLE);
                break;
            }
            case 5: {
                matchKeyboardHeight();
                keyboardView.setVisibility(View.GONE);
                candidateListView.setVisibility(View.GONE);
                emojiViewContainer.setVisibility(View.VISIBLE);
                KeyboardRefresher.getInstance().showView(NewEmojiView.class);
                currentPanel = KeyboardRefresher.getInstance().getCurrentView();
                if (null != currentPanel && currentPanel instanceof NewEmojiView) {
                    NewEmojiView emojiView = (NewEmojiView)currentPanel;
                    emojiView.setEventListener(newEmojiListener);
                } else {
                    showPanel(1);
                }
                break;
            }
            case 4: {
                matchKeyboardHeight();
                keyboardView.setVisibility(View.GONE);
                candidateListView.setVisibility(View.GONE);
                emojiViewContainer.setVisibility(View.VISIBLE);
                KeyboardRefresher.getInstance().showView(GifShowView.class);
                currentPanel = KeyboardRefresher.getInstance().getCurrentView();
                if (null != currentPanel && currentPanel instanceof GifShowView) {
                    GifShowView gifShowView = (GifShowView)currentPanel;
                    gifShowView.setmListener(gifShowListener);
                } else {
                    showPanel(1);
                }
                break;
            }
            case 6: {
                matchKeyboardHeight();
                keyboardView.setVisibility(View.GONE);
                candidateListView.setVisibility(View.GONE);
                emojiViewContainer.setVisibility(View.VISIBLE);
                KeyboardRefresher.getInstance().showView(ArtEmojiView.class);
                currentPanel = KeyboardRefresher.getInstance().getCurrentView();
                if (null != currentPanel && currentPanel instanceof ArtEmojiView) {
                    // The listener is set through a static method on ArtEmojiView, not on the
                    // panel instance returned by the refresher.
                    ArtEmojiView.setmEventListener(artEmojiListener);
                } else {
                    showPanel(1);
                }
                break;
            }
            case 3: {
                matchKeyboardHeight();
                keyboardView.setVisibility(View.GONE);
                candidateListView.setVisibility(View.GONE);
                emojiViewContainer.setVisibility(View.VISIBLE);
                KeyboardRefresher.getInstance().showView(FaceEmojiView.class);
                currentPanel = KeyboardRefresher.getInstance().getCurrentView();
                if (null != currentPanel && currentPanel instanceof FaceEmojiView) {
                    FaceEmojiView faceEmojiView = (FaceEmojiView)currentPanel;
                    faceEmojiView.setEventListener(faceEmojiListener);
                } else {
                    showPanel(1);
                }
                break;
            }

            case 2: {
                matchKeyboardHeight();
                keyboardView.setVisibility(View.GONE);
                candidateListView.setVisibility(View.GONE);
                emojiViewContainer.setVisibility(View.VISIBLE);
                KeyboardRefresher.getInstance().showView(AdEmojiView.class);
                currentPanel = KeyboardRefresher.getInstance().getCurrentView();
                if (null != currentPanel && currentPanel instanceof AdEmojiView) {
                    AdEmojiView adEmojiView = (AdEmojiView)currentPanel;
                    adEmojiView.setEventListener(adEmojiListener);
                } else {
                    showPanel(1);
                }
                break;
            }

            default:
        }

        // Runs after the switch for every id, and when a case falls back to id 1 it runs once in
        // the nested call and once here.
        candidatesContainer.resetIcons();
    }

    /**
     * Replaces the keyboard with a scrolling list of the given candidates. While the list is
     * shown, the container listener returns true, so every touch on the container is consumed
     * there; showKeyboardOnly installs a listener that passes touches on again.
     */
    public void showSuggestions(List<String> candidate) {
        keyboardView.setVisibility(View.GONE);
        emojiViewContainer.setVisibility(View.GONE);
        candidateListView.setVisibility(View.VISIBLE);
        candidatesContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ViewGroup.LayoutParams layoutParams = candidateListView.getLayoutParams();
        int keyboardHeight = keyboardView.getHeight();
        // The list takes the keyboard's current height so the window does not change size when the
        // list replaces the keyboard.
        layoutParams.height = keyboardHeight;
        candidateListView.setLayoutParams(layoutParams);
        candidateListView.setDivider(getResources().getDrawable(R.drawable.suggestions_strip_divider_holo));
        // The divider is 2 pixels high.
        candidateListView.setDividerHeight(2);

        // The adapter receives this view and the suggested color resolved in the constructor.
        CandidatesAdapter adapter = new CandidatesAdapter(candidate, InputView.this, suggestedColor);
        candidateListView.setAdapter(adapter);
    }

    public void restoreCandidates() {
        candidatesContainer.showFunPanel();
    }

    public void pauseCandidates() {
        candidatesContainer.hideFunPanel();
    }

    /**
     * Returns to the keyboard, passes the given visibility to the suggestion strip and has the
     * container restore its suggestions.
     */
    public void showKeyboardAndSuggestions(int visibility) {
        suggestionStripView.updateVisibility(visibility);
        candidateListView.setVisibility(View.GONE);
        emojiViewContainer.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
        candidatesContainer.restoreSuggestions();
    }

    public void showKeyboardOnly() {
        keyboardView.setVisibility(View.VISIBLE);
        emojiViewContainer.setVisibility(View.GONE);
        candidateListView.setVisibility(View.GONE);
        // Returning false undoes the blocking listener set by showSuggestions, so the container's
        // touches reach their normal handling again.
        candidatesContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Sets the height of the band at the top of the keyboard whose down touches are rerouted to
     * the suggestion strip; it starts at 0, which accepts no touches.
     */
    public void setKeyboardTopPadding(int keyboardTopPadding) {
        keyboardTouchHandler.setTopOffset(keyboardTopPadding);
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // While the background state is enabled and the keyboard shows a panel, hover events are
        // consumed here and no child receives them.
        if (BackgroundState.getInstance().isEnabled() &&
                keyboardView.isShowingPanel()) {
            return true;
        }

        return super.dispatchHoverEvent(event);
    }

    /**
     * Decides on each call whether this view takes over the gesture. The keyboard forwarder is
     * checked first, so a down in the keyboard's top band goes to it even when the strip panel is
     * showing. Only a down event can match, so later events in a gesture that was not taken clear
     * the handler.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final Rect visibleRect = this.visibleRect;
        // Event coordinates are relative to this view; adding its visible left and top makes them
        // comparable with the global rectangles the forwarders use.
        getGlobalVisibleRect(visibleRect);
        // This is the index of the pointer that caused the event; its position is taken so
        // multi-touch events map the right finger.
        final int pointerIndex = e.getActionIndex();
        final int x = (int) e.getX(pointerIndex) + visibleRect.left;
        final int y = (int) e.getY(pointerIndex) + visibleRect.top;

        boolean result = false;
        if (keyboardTouchHandler.containsTouch(x, y, e)) {
            activeTouchHandler = keyboardTouchHandler;
            result = true;
        } else if (suggestionTouchHandler.containsTouch(x, y, e)) {
            activeTouchHandler = suggestionTouchHandler;
            result = true;
        } else {
            activeTouchHandler = null;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Nothing was intercepted, so normal view handling applies.
        if (activeTouchHandler == null) {
            return super.onTouchEvent(e);
        }

        final Rect visibleRect = this.visibleRect;
        getGlobalVisibleRect(visibleRect);
        final int pointerIndex = e.getActionIndex();
        final int x = (int) e.getX(pointerIndex) + visibleRect.left;
        final int y = (int) e.getY(pointerIndex) + visibleRect.top;
        // The same conversion as in interception is repeated because the view may have moved since
        // the down event.
        return activeTouchHandler.forwardTouch(x, y, e);
    }

    /**
     * Hands touches that start on the sender view over to the receiver view.
     */
    private abstract static class TouchForwarder<SenderView extends View, ReceiverView extends View> {
        protected final SenderView sender;
        protected final ReceiverView receiver;
        /**
         * senderRect is refreshed in containsTouch and receiverRect in forwardTouch; subclasses
         * read both afterwards, so their values are only current after those calls.
         */
        protected final Rect senderRect, receiverRect;

        public TouchForwarder(final SenderView sender, final ReceiverView receiver) {
            this.senderRect = new Rect();
            this.receiverRect = new Rect();
            this.sender = sender;
            this.receiver = receiver;
        }

        /**
         * Turns a screen coordinate into one relative to the receiver using its last visible
         * rectangle; for example, x = 300 with a receiver starting at 40 gives 260.
         */
        protected int toLocalX(final int x) {
            return x - receiverRect.left;
        }

        protected int toLocalY(final int y) {
            return y - receiverRect.top;
        }

        protected abstract boolean acceptsTouch(int x, int y);

        /**
         * Hook that runs after each forwarded event; it does nothing unless a subclass overrides
         * it.
         */
        protected void onAfterDispatch(MotionEvent e) {
            return;
        }

        /**
         * True only when sender and receiver are both visible, the point lies inside the sender's
         * visible rectangle, the event is a down and the subclass accepts the point. Any other
         * action returns false, so a gesture can only be taken at its start.
         */
        public boolean containsTouch(final int x, final int y, MotionEvent e) {
            if (sender.getVisibility() == View.VISIBLE &&
                    receiver.getVisibility() == View.VISIBLE) {
                sender.getGlobalVisibleRect(senderRect);

                if (!senderRect.contains(x, y)) {
                    return false;
                }

                if (e.getActionMasked() == MotionEvent.ACTION_DOWN && acceptsTouch(x, y)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Moves the event into the receiver's coordinates and dispatches it there. setLocation
         * changes the passed event itself, and the result is always true, so this view claims
         * every forwarded event.
         */
        public boolean forwardTouch(final int x, final int y, MotionEvent e) {
            receiver.getGlobalVisibleRect(receiverRect);

            e.setLocation(toLocalX(x), toLocalY(y));
            receiver.dispatchTouchEvent(e);
            onAfterDispatch(e);
            return true;
        }
    }

    /**
     * Sends a down on the keyboard to the suggestion strip while the strip's panel is showing,
     * then closes that panel.
     */
    private static class SuggestionTouchHandler extends TouchForwarder<MainKeyboardView, SuggestionStripView> {
        public SuggestionTouchHandler(final MainKeyboardView sender, final SuggestionStripView receiver) {
            super(sender, receiver);
        }

        @Override
        protected boolean acceptsTouch(int x, int y) {
            // The sender rectangle test repeats the one in containsTouch, so acceptance here
            // depends on whether the strip panel is showing.
            return receiver.isPanelShowing() &&
                    senderRect.contains(x, y);
        }

        @Override
        protected void onAfterDispatch(MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                receiver.dismissPanel();
            }
        }
    }

    /**
     * Sends downs that land in a band at the top of the keyboard to the suggestion strip, so the
     * edge of the keyboard works as an extension of the strip.
     */
    private static class KeyboardTouchHandler extends TouchForwarder<MainKeyboardView, SuggestionStripView> {
        /**
         * Band height in pixels set through setKeyboardTopPadding; the default 0 makes isAboveTop
         * false for every point inside the keyboard.
         */
        private int topOffset;

        public KeyboardTouchHandler(final MainKeyboardView sender, final SuggestionStripView receiver) {
            super(sender, receiver);
        }

        public void setTopOffset(int topOffset) {
            this.topOffset = topOffset;
        }

        /**
         * True when y lies above the keyboard's visible top plus the offset. With the keyboard top
         * at 800 and an offset of 20, y = 810 is inside the band and y = 820 is not.
         */
        private boolean isAboveTop(final int y) {
            return y < senderRect.top + topOffset;
        }

        @Override
        protected boolean acceptsTouch(int x, int y) {
            // The keyboard's parent must be visible too, not only the keyboard and strip checked
            // in containsTouch.
            return ((View) sender.getParent()).getVisibility() == View.VISIBLE &&
                    isAboveTop(y);
        }

        @Override
        protected int toLocalY(final int y) {
            final int localY = super.toLocalY(y);
            // Points in the band lie below the strip, so their local y is clamped to the strip's
            // last row. For example, a strip from 700 with height 90 and y = 810 gives local 110,
            // clamped to 89.
            return isAboveTop(y)?Math.min(localY, receiverRect.height() - 1):localY;
        }
    }

    private String logTag = "InputView-mee";

    private CandidatesContainer candidatesContainer;
    private final int textColorResId;
    private int candidatesBackgroundResId;
    private int suggestedColor;
    /**
     * Set through setLatinIme and used by every listener below to reach the current input
     * connection and insert text.
     */
    private LatinIME latinIme;
    /**
     * Listener for the settings panel: backspace deletes one character before the cursor, and the
     * back button returns to the keyboard.
     */
    private SettingIndexView.SettingListener settingIndexViewListener = new SettingIndexView.SettingListener(){

        @Override
        public void onBackSpaceClick() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if (null != ic) {
                // A down and an up DEL key event are sent as a pair so the editor sees one full
                // key press.
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }

        @Override
        public void onBackKeyboardClick() {
            showPanel(1);
        }
    };

    private AdEmojiView.AdEmojiListener adEmojiListener = new AdEmojiView.AdEmojiListener(){

        @Override
        public void onDelete() {
            InputConnection ic =latinIme.getCurrentInputConnection();
            if (null != ic) {
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }

        @Override
        public void onEmojiClick(String emojiRawNumberStr) {
            // The string is read as a hexadecimal code point and turned into one or two UTF-16
            // chars. For example, "1F600" becomes 0x1F600, which needs a surrogate pair. A string
            // that is not hexadecimal makes Integer.decode throw NumberFormatException.
            String chars = String.valueOf(Character.toChars(Integer.decode("0x" + emojiRawNumberStr).intValue()));
            latinIme.insertText(chars);
        }

        @Override
        public void onKeyboardClick() {
            showPanel(1);
        }
    };

    /**
     * Clipboard panel actions: picking an item inserts it and returns to the keyboard, removing an
     * item also returns to the keyboard, and delete sends one DEL key press.
     */
    private ClipboardView.ClipboardListener clipboardListener = new ClipboardView.ClipboardListener() {
        @Override
        public void onItemSelected(String text) {
            latinIme.insertText(text);
            showPanel(1);
        }

        @Override
        public void onItemRemoved() {
            showPanel(1);
        }

        @Override
        public void onDeleteClick() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if (null != ic) {
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }

        @Override
        public void onKeyboardClick() {
            showPanel(1);
        }
    };

    private FaceEmojiView.FaceEmojiListener faceEmojiListener = new FaceEmojiView.FaceEmojiListener(){

        @Override
        public void onDelete() {
            InputConnection ic =latinIme.getCurrentInputConnection();
            if (null != ic) {
                // If the last action was inserting a face, the whole face is removed in one step
                // and the counter is cleared. Otherwise a single DEL key press is sent.
                if (pendingDeleteCount > 0) {
                    ic.deleteSurroundingText(pendingDeleteCount, 0);
                    pendingDeleteCount = 0;
                } else {
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
            }
        }

        @Override
        public void onEmojiClick(String face) {
            // Records how many chars were inserted so the next delete removes all of them. For
            // example, a face of 7 chars makes the next delete call deleteSurroundingText(7, 0).
            pendingDeleteCount = face.length();
            latinIme.insertText(face);
        }

        @Override
        public void onKeyboardClick() {
            showPanel(1);
        }
    };

    private GifShowView.GifShowListener gifShowListener = new GifShowView.GifShowListener(){

        @Override
        public void onGifClick(String gifUrl) {
            // A space is appended after the GIF link so the next input does not join it.
            latinIme.insertText(gifUrl+" ");
        }

        @Override
        public void onKeyboardClick() {
            showPanel(1);
        }

        @Override
        public void onDelete() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if (null != ic) {
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }
    };

    /**
     * Same actions as the GIF listener above: the link is inserted with a trailing space, the
     * keyboard button returns to id 1 and delete sends one DEL key press.
     */
    private GifNewShowView.GifNewShowListener gifNewShowListener = new GifNewShowView.GifNewShowListener(){

        @Override
        public void onGifClick(String gifUrl) {
            latinIme.insertText(gifUrl+" ");
        }

        @Override
        public void onKeyboardClick() {
            showPanel(1);
        }

        @Override
        public void onDelete() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if (null != ic) {
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }
    };

    private NewEmojiView.NewEmojiListener newEmojiListener = new NewEmojiView.NewEmojiListener(){

        @Override
        public void onEmojiClick(String stickerUrl) {
            // Stickers are inserted as their link plus a trailing space, like GIFs.
            latinIme.insertText(stickerUrl + " ");
        }

        @Override
        public void onKeyboardClick() {
            showPanel(1);
        }

        @Override
        public void onDelete() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if (null != ic) {
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }
    };

    private PictureShowView.PictureShowListener pictureShowListener = new PictureShowView.PictureShowListener(){

        @Override
        public void onPictureClick(String picture) {
            // Pictures are inserted as given, with no trailing space.
            latinIme.insertText(picture);
        }

        @Override
        public void onKeyboardClick() {
            showPanel(1);
        }

        @Override
        public void onDelete() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if (null != ic) {
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }
    };

    private ArtEmojiView.ArtEmojiListener artEmojiListener = new ArtEmojiView.ArtEmojiListener() {
        @Override
        public void onEmojiClick(String art) {
            // Shares pendingDeleteCount with the face and editor listeners, so the next delete in
            // any of those panels removes all of this art text at once.
            pendingDeleteCount = art.length();
            latinIme.insertText(art);
        }

        @Override
        public void onKeyboardClick() {
            showPanel(1);
        }

        @Override
        public void onDelete() {
            InputConnection ic =latinIme.getCurrentInputConnection();
            if (null != ic) {
                if (pendingDeleteCount > 0) {
                    ic.deleteSurroundingText(pendingDeleteCount, 0);
                    pendingDeleteCount = 0;
                } else {
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
            }
        }
    };

    private ListView candidateListView;
    private RelativeLayout emojiViewContainer;
    /**
     * Length of the text from the last face or art insertion, and 0 when none is pending. Each
     * delete that uses it resets it, so only the first delete after an insertion removes more than
     * one char.
     */
    private int pendingDeleteCount = 0;
    private SharedPreferences prefs;
    private Context context;
    /**
     * Passed on to the settings view each time panel 7 is shown; changing it later does not update
     * a view that is already set up.
     */
    private IndexPanelListener settingIndexListener = null;
    private KeyboardEditorView keyboardEditorView;
    /**
     * Listener for the text-editor panel. Arrow keys either move the cursor or, in select mode,
     * move only the selection end while the start stays fixed. It also handles paste, copy, cut,
     * select-all and clipboard history.
     */
    private KeyboardEditorView.KeyboardEditorListener keyboardEditorListener = new KeyboardEditorView.KeyboardEditorListener() {

        // Select mode flag, read by the arrow handlers and changed through setSelectMode.
        private boolean selecting;

        @Override
        public void onDownClick() {
            if (selecting) {
                InputConnection ic = latinIme.getCurrentInputConnection();
                if (null != ic) {
                    int selectStart = latinIme.getSelectionStartPosition();
                    // In select mode, down moves the selection end 34 chars forward; for example,
                    // a selection from 10 to 10 becomes 10 to 44.
                    int selectEnd = latinIme.getSelectionEndPosition() + 34;
                    ic.setSelection(selectStart, selectEnd);
                }
            } else {
                latinIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
            }
        }

        @Override
        public void onUpClick() {
            if (selecting) {
                InputConnection ic = latinIme.getCurrentInputConnection();
                if (null != ic) {
                    int selectStart = latinIme.getSelectionStartPosition();
                    int selectEnd = latinIme.getSelectionEndPosition();
                    // The end moves 34 chars back but never below 0. For example, start 10 and end
                    // 20 give end 0, so the selection is set from 10 to 0.
                    if (selectEnd < 34) {
                        selectEnd = 0;
                    } else {
                        selectEnd -= 34;
                    }

                    ic.setSelection(selectStart, selectEnd);
                }
            } else {
                latinIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
            }
        }

        @Override
        public void onRightClick() {
            if (selecting) {
                InputConnection ic = latinIme.getCurrentInputConnection();
                if (null != ic) {
                    int selectEnd = latinIme.getSelectionEndPosition();
                    int selectStart = latinIme.getSelectionStartPosition();
                    // Right extends the selection end by one char, keeping the start where it is.
                    ic.setSelection(selectStart, selectEnd + 1);
                }
            } else {
                latinIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        }

        @Override
        public void onLeftClick() {
            if (selecting) {
                InputConnection ic = latinIme.getCurrentInputConnection();
                if (null != ic) {
                    int selectEnd = latinIme.getSelectionEndPosition();
                    int selectStart = latinIme.getSelectionStartPosition();
                    // Left shrinks the end by one char, stopping at 0 so no negative offset is
                    // passed to setSelection.
                    if (selectEnd >= 1) {
                        selectEnd -= 1;
                    } else {
                        selectEnd = 0;
                    }

                    ic.setSelection(selectStart, selectEnd);
                }
            } else {
                latinIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
            }
        }

        @Override
        public void onKeyboardClick() {
            showPanel(1);
        }

        @Override
        public void onDeleteClick() {
            deleteBeforeCursor();
        }

        // Follows the same rule as the face panel: a pending inserted run is removed whole,
        // otherwise one DEL key press is sent.
        private void deleteBeforeCursor() {
            InputConnection ic =latinIme.getCurrentInputConnection();
            if (null != ic) {
                if (pendingDeleteCount > 0) {
                    ic.deleteSurroundingText(pendingDeleteCount, 0);
                    pendingDeleteCount = 0;
                } else {
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
            }
        }

        @Override
        public void onPasteClick() {
            // Pastes the system clipboard text when it has any. Otherwise it uses the first entry
            // of the editor's own clipboard list, and it inserts nothing when both are empty.
            ClipboardManager clipboardManager = (ClipboardManager)latinIme.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = clipboardManager.getText();
            if (!TextUtils.isEmpty(text)) {
                latinIme.insertText(text.toString());
            } else {
                text = keyboardEditorView.getFirstText();
                if (!TextUtils.isEmpty(text)) {
                    latinIme.insertText(text.toString());
                }
            }
        }

        @Override
        public void onSelectAllClick() {
            InputConnection ic =latinIme.getCurrentInputConnection();
            if (null != ic) {
                // At most 10240 characters are read on each side, so the selection spans the whole
                // field only when the text fits within those limits. Text already selected lies
                // between the two sides and counts as well.
                CharSequence textBeforeCursor = ic.getTextBeforeCursor(10240, 0);
                CharSequence textAfterCursor = ic.getTextAfterCursor(10240, 0);
                CharSequence selectedText = ic.getSelectedText(0);
                int beforeLen = null == textBeforeCursor ? 0 : textBeforeCursor.length();
                int afterLen = null == textAfterCursor ? 0 : textAfterCursor.length();
                int selectedLen = null == selectedText ? 0 : selectedText.length();
                // When both sides are empty nothing changes, even if text is selected. For
                // example, 5 chars before, 3 selected and 4 after give setSelection(0, 12).
                if (beforeLen != 0 || afterLen != 0) {
                    ic.setSelection(0, beforeLen + selectedLen + afterLen);
                }
            }
        }

        // Copies the styled selection to the system clipboard and the editor's list, then commits
        // the same text over the selection. That leaves the text unchanged and puts the cursor
        // after it, which ends the selection. Returns false when there is no connection or the
        // selection is empty.
        @Override
        public boolean onCopyClick() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if (null != ic) {
                ClipboardManager clipboardManager = (ClipboardManager)latinIme.getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence text = ic.getSelectedText(InputConnection.GET_TEXT_WITH_STYLES);
                if (!TextUtils.isEmpty(text)) {
                    clipboardManager.setText(text);
                    keyboardEditorView.addClipboardText(text);
                    ic.commitText(text, 1);
                    return true;
                }
            }

            return false;
        }

        @Override
        public boolean onCutClick() {
            InputConnection ic = latinIme.getCurrentInputConnection();
            if (null != ic) {
                ClipboardManager clipboardManager = (ClipboardManager)latinIme.getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence text = ic.getSelectedText(InputConnection.GET_TEXT_WITH_STYLES);
                if (!TextUtils.isEmpty(text)) {
                    clipboardManager.setText(text);
                    keyboardEditorView.addClipboardText(text);
                    // Committing an empty string replaces the selection, so the copied text is
                    // removed from the field.
                    ic.commitText("", 1);
                    return true;
                }
            }

            return false;
        }

        @Override
        public void setSelectMode(boolean selectMode) {
            // Leaving select mode commits the selected text over itself, which ends the selection
            // with the cursor after the text; entering select mode changes only the flag.
            if (!selectMode) {
                InputConnection ic =latinIme.getCurrentInputConnection();
                if (null != ic) {
                    CharSequence text = ic.getSelectedText(InputConnection.GET_TEXT_WITH_STYLES);
                    if (!TextUtils.isEmpty(text)) {
                        ic.commitText(text, 1);
                    }
                }
            }

            this.selecting = selectMode;
        }

        @Override
        public boolean isSelectMode() {
            return selecting;
        }

        @Override
        public void onClipboardItemClick(CharSequence clipboardText) {
            if (!TextUtils.isEmpty(clipboardText)) {
                latinIme.insertText(clipboardText.toString());
            }

        }

        @Override
        public boolean hasClipboardText() {
            // Checks the same two sources in the same order as onPasteClick, so the result matches
            // whether paste would insert anything.
            ClipboardManager clipboardManager = (ClipboardManager)latinIme.getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence text = clipboardManager.getText();
            if (!TextUtils.isEmpty(text)) {
                return true;
            } else {
                text = keyboardEditorView.getFirstText();
                return !TextUtils.isEmpty(text);
            }
        }
    };
}
