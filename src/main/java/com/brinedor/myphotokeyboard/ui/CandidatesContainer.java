/*
 * Builds the bar above the keyboard, which shows one of three areas: a strip of word suggestions,
 * a row of panel tabs (logo, emoji, face, GIF, clipboard, picture, heart, gift, close), or a back
 * panel holding a single arrow. The constructors that take attributes read themed drawable ids
 * into fields and inflate the child layout; onFinishInflate then binds the children, applies those
 * drawables, loads the gift animation with Fresco and routes the tabs' touches to onTouch. On each
 * press, onTouch first returns every icon to its off image, then changes which area is visible or
 * lights the pressed tab, and reports the press to the CandidatesListener. The panelOpen flag
 * records whether the logo is turned; rotateLogo, resetLogoRotation and onPanelStateChanged all
 * read or change it.
 */
package com.brinedor.myphotokeyboard.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.theme.apk.ApkThemeManager;
import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.brinedor.myphotokeyboard.utils.NetworkUtils;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.wallpaperkeyboard.R;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;

public class CandidatesContainer extends RelativeLayout implements View.OnTouchListener,IndexPanelListener{

    private ImageButton emojiButton, faceButton;

    /**
     * Off and on drawable ids for each tab, read in initFromAttributes; resetIcons puts back the
     * off ids, and onTouch sets the on id of the pressed tab only.
     */
    private int picOffIcon;
    private int picOnIcon;
    private int gifOffIcon;
    private int gifOnIcon;
    private int clipboardOffIcon;
    private int clipboardOnIcon;
    private int smileOffIcon;
    private int smileOnIcon;
    private int faceOffIcon;
    private int faceOnIcon;
    private int heartOffIcon;
    private int heartOnIcon;

    private CandidatesListener candidatesListener;

    private ImageButton gifButton,picButton,heartButton,closeButton;
    private ImageButton clipboardButton;
    /**
     * True while the logo sits rotated at 45 degrees; rotateLogo toggles it and resetLogoRotation
     * clears it, so it must change together with the animation.
     */
    private boolean panelOpen = false;
    private ImageButton backButton;
    private RelativeLayout wordContainer;
    private RelativeLayout funContainer;
    private RelativeLayout backLayout;

    /**
     * Creates the view without reading theme attributes or inflating the child layout, so the
     * drawable fields stay 0 and no children exist.
     */
    public CandidatesContainer(Context context){
        super(context);
    }

    public CandidatesContainer(Context context, AttributeSet attrs){
        super(context, attrs);
        // The candidateViewStyle theme attribute is the default style when the XML gives none.
        initFromAttributes(context, attrs, com.brinedor.wallpaperkeyboard.R.attr.candidateViewStyle);
    }

    public CandidatesContainer(Context context, AttributeSet attrs, int defStyleAttrs){
        super(context, attrs, defStyleAttrs);
        initFromAttributes(context, attrs, defStyleAttrs);
    }

    private ImageButton arrowRightButton;
    private FrameLayout candidatesFrame;
    private ImageView logoView;
    private SuggestionStripView suggestionStripView;

    /**
     * Themed drawable ids filled by initFromAttributes and applied in onFinishInflate and
     * resetIcons.
     */
    private int backgroundRes, suggestionButtonRes, rightLineRes, collapseRes,closeIconRes,crossSpecRes,moreButtonSelectRes,tabBackgroundRes;
    private int verticalLineRes,closeIconFallbackRes;
    private int redDotRes,giftRes;
    /**
     * Fresco view for the animated gift icon; onFinishInflate builds its controller once, and
     * onTouch stops its animation on press.
     */
    private SimpleDraweeView adGifView;

    /**
     * Red dot over the gift; setShowRedCircle decides its visibility from the last gift click time
     * stored in preferences.
     */
    private View giftRedCircle;

    /**
     * Each default drawable is used when the theme leaves the slot unset.
     */
    public void initFromAttributes(Context context, AttributeSet attrs, int defStyle) {
        // R.style.CandidatesContainer supplies values that neither the XML attributes nor defStyle
        // set.
        TypedArray a = context.obtainStyledAttributes(attrs,  R.styleable.CandidatesContainer, defStyle, R.style.CandidatesContainer);

        backgroundRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesContainerBackground, R.drawable.foto_skb_container_bg);
        suggestionButtonRes= a.getResourceId(R.styleable.CandidatesContainer_candidatesSuggestionButton,R.drawable.btn_suggestion_klp);
        rightLineRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesRightLine,R.drawable.foto_candidates_right_line);
        collapseRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesCollapseIcon,R.drawable.foto_candidates_collapse);
        crossSpecRes= a.getResourceId(R.styleable.CandidatesContainer_candidatesLineCrossSpec,R.drawable.foto_line_cross_spec);
        tabBackgroundRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesTabBackground,R.drawable.foto_background_tab);
        moreButtonSelectRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesMoreButtonSelect,R.drawable.foto_more_btn_select);
        verticalLineRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesLineVertical,R.drawable.foto_line_vertical);
        picOffIcon = a.getResourceId(R.styleable.CandidatesContainer_candidatesPicOffIcon,R.drawable.foto_pic_normal_off_icon);
        picOnIcon = a.getResourceId(R.styleable.CandidatesContainer_candidatesPicOnIcon,R.drawable.foto_pic_normal_on_icon);
        gifOffIcon = a.getResourceId(R.styleable.CandidatesContainer_candidatesGifOffIcon,R.drawable.foto_gif_normal_off_icon);    //gif
        gifOnIcon = a.getResourceId(R.styleable.CandidatesContainer_candidatesGifOnIcon,R.drawable.foto_gif_normal_on_icon);
        clipboardOffIcon = a.getResourceId(R.styleable.CandidatesContainer_candidatesClipboardOffIcon,R.drawable.foto_clipboard_normal_off_icon);//clipboard
        clipboardOnIcon = a.getResourceId(R.styleable.CandidatesContainer_candidatesClipboardOnIcon,R.drawable.foto_clipboard_normal_on_icon);
        smileOffIcon = a.getResourceId(R.styleable.CandidatesContainer_candidatesSmileOffIcon,R.drawable.foto_smile_off_klp_five);
        smileOnIcon = a.getResourceId(R.styleable.CandidatesContainer_candidatesSmileOnIcon,R.drawable.foto_smile_on_klp_five);//smile
        faceOffIcon = a.getResourceId(R.styleable.CandidatesContainer_candidatesFaceOffIcon,R.drawable.foto_facekeyboard_off_klp_five);
        faceOnIcon = a.getResourceId(R.styleable.CandidatesContainer_candidatesFaceOnIcon,R.drawable.foto_facekeyboard_on_klp_five);//face
        heartOffIcon = a.getResourceId(R.styleable.CandidatesContainer_candidatesHeartOffIcon,R.drawable.foto_heart_off_klp_five);
        heartOnIcon= a.getResourceId(R.styleable.CandidatesContainer_candidatesHeartOnIcon,R.drawable.foto_heart_on_klp_five);//heart
        closeIconRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesCloseIcon,R.drawable.foto_close_icon_off_white);

        // Falls back to the close icon itself, so themes without a back icon still get a valid image
        // for the arrow and back buttons.
        closeIconFallbackRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesBackIcon,closeIconRes);
        redDotRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesRedDot,R.drawable.gif_red_dot);
        giftRes = a.getResourceId(R.styleable.CandidatesContainer_candidatesGiftIcon,R.drawable.gift);
        // The array is recycled once every id has been read; nothing below reads it.
        a.recycle();
        // attachToRoot is true, so the children become direct descendants of this layout and
        // bindViews can find them by id on this view.
        LayoutInflater.from(getContext()).inflate(R.layout.foto_candidates_container, this,true);


        gifNames = ThemeUtils.getGiftboxIcons();
        // An empty list would make dayOfMonth % size divide by zero in onFinishInflate; the three
        // built-in names keep the size at least 3.
        if(gifNames.size() == 0){
            gifNames.add("balloon01.gif");
            gifNames.add("bulb03.gif");
            gifNames.add("eye02.gif");
        }
    }

    public ArrayList<String> gifNames;


    /**
     * Looks up every child by id into fields that all other methods use; it must run after the
     * layout is inflated, and it reads the red dot's state from preferences right away.
     */
    public void  bindViews(){
        candidatesFrame = (FrameLayout) findViewById(R.id.candidates_container);
        logoView =(ImageView) findViewById(R.id.imageButton_logo);
        emojiButton = (ImageButton)findViewById(R.id.imageButton_emoj);
        faceButton = (ImageButton)findViewById(R.id.imageButton_face);
        gifButton = (ImageButton)findViewById(R.id.imageButton_gif);
        clipboardButton= (ImageButton) findViewById(R.id.imageButton_clipboard) ;
        picButton = (ImageButton)findViewById(R.id.imageButton_pic);
        heartButton = (ImageButton)findViewById(R.id.imageButton_heart);
        closeButton = (ImageButton)findViewById(R.id.imageButton_close);
        backButton = (ImageButton)findViewById(R.id.candidate_back_btn);
        wordContainer = (RelativeLayout) findViewById(R.id.candidates_container_word);
        funContainer = (RelativeLayout) findViewById(R.id.candidates_container_fun);
        backLayout = (RelativeLayout) findViewById(R.id.candidates_back_ll);
        suggestionStripView = (SuggestionStripView) findViewById(R.id.suggestion_strip_view);
        arrowRightButton =(ImageButton) findViewById(R.id.arrow_right_btn);

        adGifView = (SimpleDraweeView)findViewById(R.id.imageButton_ad_gif);
        giftRedCircle = findViewById(R.id.foto_gift_red_circle);

        // Shows the gift's red dot again once 24 hours have passed since the last gift click.
        setShowRedCircle(true);
    }
    /**
     * GONE frees the row's space, while hideFunPanel uses INVISIBLE and keeps it.
     */
    public void setFunPanelVisible(boolean visible){
        if(visible){
            funContainer.setVisibility(View.VISIBLE);
        }else{
            funContainer.setVisibility(View.GONE);
        }
    }
    /**
     * Called once the view's own XML is inflated, so the children that initFromAttributes added
     * already exist; each later setup step relies on bindViews having filled the fields first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();

        // The last argument of setImageViewImage is a slot number that selects which themed image
        // replaces the given resource; keep these slot numbers paired with the drawables they
        // currently go with.
        ApkThemeManager.setImageViewImage(arrowRightButton,closeIconFallbackRes,24);
        // The arrow and back buttons share the tab background and the same arrow image, so they
        // look alike.
        arrowRightButton.setBackgroundResource(tabBackgroundRes);
        candidatesFrame.setBackgroundResource(backgroundRes);
        // The back panel and the word area get the container background too, so the bar keeps one
        // look whichever area is showing.
        candidatesFrame.findViewById(R.id.candidates_back_ll).setBackgroundResource(backgroundRes);
        suggestionStripView.findViewById(R.id.candidates_container_word).setBackgroundResource(backgroundRes);

        ApkThemeManager.setImageViewImage(backButton, closeIconFallbackRes, 24);
        backButton.setBackgroundResource(tabBackgroundRes);

        // A theme may name a drawable that can't be loaded; the exception is caught so the rest of
        // the setup still runs.
        try {
            candidatesFrame.findViewById(R.id.candidates_container_right_line).setBackgroundResource(rightLineRes);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // Same guard for the cross line; the failure is logged to Crashlytics only when Fabric has
        // been set up, and setup goes on.
        try {
            candidatesFrame.findViewById(R.id.foto_line_cross_spec_bt).setBackgroundResource(crossSpecRes);
        } catch (Resources.NotFoundException e) {
            if(Fabric.isInitialized()) {
                CrashlyticsCore.getInstance().log("CandidatesCantainer not found .9.png picture");
            }
        }


        ApkThemeManager.setImageViewImage(logoView , moreButtonSelectRes, 11);
        ApkThemeManager.setImageViewImage((ImageView) candidatesFrame.findViewById(R.id.imageView_left_lv),verticalLineRes,12);
        picButton.setBackgroundResource(tabBackgroundRes);
        ApkThemeManager.setImageViewImage(picButton, picOffIcon, 20);
        // Clipboard and GIF icons are set straight from their resource ids here rather than
        // through a themed image slot.
        clipboardButton.setImageResource(clipboardOffIcon);
        clipboardButton.setBackgroundResource(tabBackgroundRes);
        gifButton.setImageResource(gifOffIcon);
        gifButton.setBackgroundResource(tabBackgroundRes);
        ApkThemeManager.setImageViewImage(emojiButton, smileOffIcon, 14);
        emojiButton.setBackgroundResource(tabBackgroundRes);
        faceButton.setBackgroundResource(tabBackgroundRes);
        ApkThemeManager.setImageViewImage(faceButton, faceOffIcon, 15);
        ApkThemeManager.setImageViewImage(heartButton, heartOffIcon, 18);
        heartButton.setBackgroundResource(tabBackgroundRes);
        closeButton.setBackgroundResource(tabBackgroundRes);
        ApkThemeManager.setImageViewImage(closeButton, closeIconRes, 5);

        // The gift view also gets the tab background so it blends with the other tabs.
        adGifView.setBackgroundResource(tabBackgroundRes);


        AbstractDraweeController controller = null;
        // Day of month runs from 1 to 31 and selects the gift icon, so the same icon shows all
        // day; with the three default names, day 10 gives 10 % 3 = 1 and picks the second name.
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Only with network is the icon loaded from the remote server; otherwise a packaged
        // resource URI is used, so the gift view is never left without a controller.
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            String iconUrl = String.format("http://cdn.dl.example/img/giftbox_icon/%s", gifNames.get(dayOfMonth % (gifNames.size())));
            controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(iconUrl))
                    .setAutoPlayAnimations(true)
                    .build();
        }else{
            controller = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse("res:///2131165565"))
                    .setAutoPlayAnimations(true)
                    .build();
        }
        adGifView.setController(controller);

        try {
            candidatesFrame.findViewById(R.id.fun_line_cross_spec_bt).setBackgroundResource(crossSpecRes);
            candidatesFrame.findViewById(R.id.candidates_line_cross_spec_bt).setBackgroundResource(crossSpecRes);
        } catch (Resources.NotFoundException e) {
            if(Fabric.isInitialized()) {
                CrashlyticsCore.getInstance().log("CandidatesCantainer not found .9.png picture");
            }
        }

        // These views react on press down through onTouch; the close button alone uses a click
        // listener and fires on release.
        logoView.setOnTouchListener(this);
        emojiButton.setOnTouchListener(this);
        faceButton.setOnTouchListener(this);
        gifButton.setOnTouchListener(this);
        picButton.setOnTouchListener(this);
        heartButton.setOnTouchListener(this);
        backButton.setOnTouchListener(this);
        clipboardButton.setOnTouchListener(this);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close click checks for a listener, so pressing close before setListener is
                // called does nothing.
                if (candidatesListener != null){
                    candidatesListener.onCloseClick();
                }
            }
        });

        arrowRightButton.setOnTouchListener(this);

        adGifView.setOnTouchListener(this);
    }

    /**
     * The listener gets each tab press; onTouch calls it without a null check, so it must be set
     * before the first touch.
     */
    public void setListener(CandidatesListener candidatesListener){
        this.candidatesListener = candidatesListener;
    }
    /**
     * Hides the suggestions and the tab row and shows the back panel, turning its arrow from 0 to
     * 180 degrees in 100 ms so it faces the other way from the expand arrow.
     */
    private void showBackPanel() {
        suggestionStripView.setVisibility(GONE);
        backLayout.setVisibility(VISIBLE);
        funContainer.setVisibility(GONE);

        // This is the same view as backButton, looked up within backLayout.
        ImageButton arrowButtonView = (ImageButton) backLayout.findViewById(R.id.candidate_back_btn);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(arrowButtonView, "rotation",0f,180f);
        objectAnimator.setDuration(100);
        objectAnimator.start();
    }

    /**
     * Leaves the back panel and shows the suggestion strip if it holds at least one word,
     * otherwise the tab row, so one of the two is always visible afterwards.
     */
    public void restoreSuggestions() {
        backLayout.setVisibility(GONE);

        if (suggestionStripView != null && suggestionStripView.getmSuggestedWords().size() > 0){

            suggestionStripView.setVisibility(VISIBLE);
            funContainer.setVisibility(GONE);

        }else{
            suggestionStripView.setVisibility(GONE);
            funContainer.setVisibility(VISIBLE);

        }
    }

    /**
     * Hides the suggestions and the back panel, so the tab row is the only area showing.
     */
    public void showFunPanel(){
        suggestionStripView.setVisibility(GONE);
        backLayout.setVisibility(GONE);
        funContainer.setVisibility(VISIBLE);

    }

    /**
     * INVISIBLE keeps the row's space, unlike setFunPanelVisible(false), and leaves the other two
     * areas as they were.
     */
    public void hideFunPanel(){
        funContainer.setVisibility(INVISIBLE);
    }

    /**
     * Returns the logo and every tab to its resting image; onTouch calls it first on each press so
     * only the pressed tab ends up lit. It does not change panelOpen; resetLogoRotation handles
     * the logo's turn.
     */
    public void resetIcons(){
        candidatesFrame.setBackgroundResource(backgroundRes);

        logoView.clearAnimation();
        ApkThemeManager.setImageViewImage(logoView , moreButtonSelectRes, 11);

        ApkThemeManager.setImageViewImage(emojiButton, smileOffIcon, 14);

        ApkThemeManager.setImageViewImage(faceButton, faceOffIcon, 15);

        gifButton.setImageResource(gifOffIcon);

        ApkThemeManager.setImageViewImage(picButton, picOffIcon, 20);

        ApkThemeManager.setImageViewImage(heartButton, heartOffIcon, 18);

        // Unlike in onFinishInflate, the clipboard off icon here goes through a themed image slot.
        ApkThemeManager.setImageViewImage(clipboardButton,clipboardOffIcon,38);
    }


    /**
     * Shows the tab row with the emoji tab lit, leaving the back panel's visibility unchanged.
     */
    public void showEmojiPanel() {
        suggestionStripView.setVisibility(GONE);
        funContainer.setVisibility(VISIBLE);

        ApkThemeManager.setImageViewImage(emojiButton, smileOnIcon, 13);
    }

    /**
     * Acts only on ACTION_DOWN and returns false, so the event is not consumed and each view's own
     * press handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN){
            resetIcons();
            // Pressing anything but the logo also turns the logo back and clears panelOpen, since
            // the logo menu no longer applies.
            if (v != logoView){
                resetLogoRotation();
            }
                if (v == arrowRightButton) {
                    showBackPanel();
                    candidatesListener.onExpandClick();
                }else if(v == backButton){
                    restoreSuggestions();
                    candidatesListener.onBackClick();
                }else if (v == logoView) {
                    // onLogoClick gets panelOpen before rotateLogo flips it, so the listener sees
                    // the state from before this press.
                    candidatesListener.onLogoClick(panelOpen,this);
                        rotateLogo(logoView);
                    EventLogger.logEvent("PANEL_MENU_CLICK");
                }else if (v == emojiButton) {
                    candidatesListener.onEmojiClick();
                    ApkThemeManager.setImageViewImage(emojiButton, smileOnIcon, 13);
                }else if (v == faceButton){
                    candidatesListener.onFaceClick();
                    ApkThemeManager.setImageViewImage(faceButton, faceOnIcon, 16);
                }else if (v == gifButton){
                    candidatesListener.onGifClick();
                    gifButton.setImageResource(gifOnIcon);
                }else if (v== clipboardButton){
                    candidatesListener.onClipboardClick();
                    clipboardButton.setImageResource(clipboardOnIcon);
                }else if (v == picButton) {
                    // The picture tab needs network; without it only a toast appears and the tab
                    // keeps its off image from resetIcons.
                    if(NetworkUtils.isNetworkAvailable(getContext())){
                        candidatesListener.onPicClick();
                        ApkThemeManager.setImageViewImage(picButton, picOnIcon, 19);
                    }else{
                        Toast.makeText(getContext(),com.brinedor.wallpaperkeyboard.R.string.notification_network_set,Toast.LENGTH_LONG).show();
                    }
                } else if (v == heartButton){
                    candidatesListener.onHeartClick();
                    ApkThemeManager.setImageViewImage(heartButton, heartOnIcon, 17);
                }else if ( v == adGifView){
                    Log.e("CandidatesContainer","click imageButton_ad_gift");
                    // Stops the gift animation on press; getAnimatable returns null until an
                    // animated image has loaded, hence the check.
                    Animatable animatable = adGifView.getController().getAnimatable();
                    if (animatable != null) {
                        animatable.stop();
                    }
                    if(NetworkUtils.isNetworkAvailable(getContext())) {
                        // The click time is saved and the red dot hidden only when the popup shows
                        // without throwing; on an exception Crashlytics gets the error and the dot
                        // stays.
                        try
                        {
                            LuckyPopupManager.getInstance().show(v, getContext());
                            PreferenceHelper.setPanelGiftClickTime(System.currentTimeMillis());
                            setShowRedCircle(false);
                        }
                        catch(Exception e){
                            if(Fabric.isInitialized()) {
                                CrashlyticsCore.getInstance().logException(e);
                            }
                        }
                    }else{
                        Toast.makeText(getContext(),R.string.notification_network_set,Toast.LENGTH_LONG).show();
                    }

                    // Logged on every gift press, with or without network.
                    EventLogger.logEvent("PANEL_GIFT_CLICK");
                }
            }

        return false;
    }

    /**
     * With true the dot shows only when more than 24 hours, 86,400,000 ms, have passed since the
     * stored click; a click 25 hours ago gives 90,000,000 ms and shows it, one an hour ago hides
     * it. With false it is always hidden.
     */
    private void setShowRedCircle(boolean isShow){
        if(isShow){
            long clickTime = PreferenceHelper.getPanelGiftClickTime();
            long deltaTime = System.currentTimeMillis() - clickTime;
            if(deltaTime > (1000 * 60 * 60 * 24)){
                giftRedCircle.setVisibility(VISIBLE);
            }else{
                giftRedCircle.setVisibility(GONE);
            }
        }else{
            giftRedCircle.setVisibility(GONE);
        }
    }

    /**
     * Flips panelOpen and animates the logo over 200 ms, from 0 to 45 degrees when opening and
     * from 45 back to 0 when closing.
     */
    private void rotateLogo(ImageView view) {

        if (!panelOpen){
            panelOpen = true;

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation",0f,45f);
            objectAnimator.setDuration(200);
            objectAnimator.start();

        }else{
            panelOpen = false;

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation",45f,0);
            objectAnimator.setDuration(200);
            objectAnimator.start();
        }
    }

    /**
     * Animates only when panelOpen is set, so calling it while the logo is already at rest does
     * nothing.
     */
    private void resetLogoRotation(){
        if (panelOpen){
            panelOpen = false;

            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(logoView, "rotation",45f,0);
            objectAnimator.setDuration(200);
            objectAnimator.start();
        }
    }


    /**
     * The emoji, face and heart tabs are hidden with INVISIBLE so their slots stay in place; the
     * GIF tab is GONE either way.
     */
    public void setIconsVisible(boolean visible){

        if (visible){
            emojiButton.setVisibility(VISIBLE);
            gifButton.setVisibility(GONE);
            faceButton.setVisibility(VISIBLE);
            heartButton.setVisibility(VISIBLE);
        }else{
            emojiButton.setVisibility(INVISIBLE);

            faceButton.setVisibility(INVISIBLE);
            gifButton.setVisibility(GONE);
            heartButton.setVisibility(INVISIBLE);
        }
    }


    /**
     * Collapses the logo once the index panel that was open has closed.
     */
    @Override
    public void onPanelStateChanged(boolean wasPanelOpen) {
        // Turns the logo back only when the panel that just changed state had been open.
        if (wasPanelOpen){
            resetLogoRotation();
        }
    }
}
