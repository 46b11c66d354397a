/*
 * Runs the keyboard app's main screen: a toolbar, a navigation drawer, a two-tab pager of themes
 * and fonts, and a bar that prompts the user to enable or select the input method. onCreate wires
 * the views in a fixed order, then runs one-time analytics flags kept in prefs, and may open the
 * drawer, a charge-lock screen or one of two rating screens. In the background it fetches a theme
 * config JSON, saves it, parses it into groups and downloads each theme's skin config on worker
 * threads. Lifecycle callbacks set isStopped, which gates key and back handling, while
 * updateKeyboardState keeps the activate bar and Constants.keyboardActivated in step with the IME
 * state.
 */
package com.brinedor.myphotokeyboard.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.msebera.android.httpclient.Header;

import com.android.inputmethod.latin.utils.InputMethodUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.brinedor.myphotokeyboard.AboutActivity;
import com.brinedor.myphotokeyboard.ChargeLockActivity;
import com.brinedor.myphotokeyboard.FotoApplication;
import com.brinedor.myphotokeyboard.PreviewKeyboardActivity;
import com.brinedor.myphotokeyboard.SettingsActivity;
import com.brinedor.myphotokeyboard.font.FontFragment;
import com.brinedor.myphotokeyboard.network.HttpUtils;
import com.brinedor.myphotokeyboard.theme.GroupThemeItem;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.theme.bean.CustomThemeItem;
import com.brinedor.myphotokeyboard.ui.rate.RateImeFirstActivity;
import com.brinedor.myphotokeyboard.ui.rate.RateImeSecondActivity;
import com.brinedor.myphotokeyboard.utils.AppUtils;
import com.brinedor.myphotokeyboard.utils.Constants;
import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.brinedor.myphotokeyboard.utils.NetworkUtils;
import com.brinedor.myphotokeyboard.utils.PipHelper;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.myphotokeyboard.utils.ThemeManager;
import com.brinedor.wallpaperkeyboard.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import io.fabric.sdk.android.Fabric;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Filled in setupNavDrawers from ThemeUtils, with three default icon names when that list
     * comes back empty.
     */
    public ArrayList<String> giftboxIconNames;
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000), compared against the elapsed time in
     * updateConfigIfDue.
     */
    private final long UPDATE_INTERVAL = 86400000;
    private Toolbar toolbar;
    private Button activatePipButton;
    private SharedPreferences prefs;
    private SharedPreferences defaultPrefs;
    private LinearLayout activatePipLayout;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Context context;
    private InputMethodManager inputMethodManager;
    private InputMethodInfo inputMethodInfo;
    private View giftRedCircle;
    /**
     * True after onStop or onSaveInstanceState and false again after onCreate, onStart or
     * onResume. While it is true, onKeyDown swallows keys and onBackPressed skips the superclass
     * call.
     */
    private boolean isStopped;
    /**
     * Instance field starting at 0, so it does not survive the activity being recreated, and the
     * first updateConfigIfDue in each new instance always fetches.
     */
    private long lastUpdateTime = 0;
    /**
     * Order defines the tabs: index 0 is the theme list and index 1 the font fragment.
     * setupViewPager and setupTabs both index into this array, and the themes menu action points
     * at tab 0.
     */
    private int[] tabTitleIds = new int[] { R.string.foto_choose_second_item_theme, R.string.foto_font };
    /**
     * Created while the activity is constructed on the main thread, so the runnables it posts run
     * there. It delays the select-keyboard prompt.
     */
    private Handler handler = new Handler();
    /**
     * Cached IME state, refreshed by updateKeyboardState and by the activate button's click, and
     * read by activateKeyboard.
     */
    private boolean hasInputMethodEnabled = false;
    private boolean isInputMethodSelected = false;
    /**
     * Keyed by the drawer item's displayed title, not its id. registerMenuActions fills it and the
     * navigation listener looks items up in it.
     */
    private HashMap<CharSequence, MenuAction> menuActions = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resources_choose_activity);
        context = this;
        // Uses only the network and static helpers, so it can run before prefs and the views
        // exist.
        updateConfigIfDue();

        isStopped = false;
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        prefs = getSharedPreferences("com.brinedor.fotoime.pref", Context.MODE_PRIVATE);
        inputMethodInfo = EventLogger.getImeInfo(this, inputMethodManager);
        ThemeManager.loadTheme(prefs);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both preference files are passed to ThemeManager, the default one last.
        ThemeManager.loadTheme(defaultPrefs);

        // The toolbar must be installed before setupActionBarMenu, because getSupportActionBar
        // returns it only after setSupportActionBar.
        setupToolbar();
        setupActionBarMenu();
        setupGiftRedCircle();
        // Must run before updateKeyboardState, which changes the visibility of activatePipLayout.
        setupActivateKeyboardBar();

        updateKeyboardState();

        // Assigns drawerLayout, which the settings-intent branch below and the menu listener both
        // use.
        setupNavDrawers();
        setupViewPager();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The listener is already attached, but clicks arrive later on the main thread, so the map
        // is full before any lookup.
        registerMenuActions();
        // One-time flag: the event is logged only on the first launch that finds the flag unset.
        if (!prefs.getBoolean("hasOpenSettingsActivity", false)) {
            EventLogger.logEvent("FIRST_OPEN_SETTINGS");
            prefs.edit().putBoolean("hasOpenSettingsActivity", true).apply();
        }

        // The flag is set after the try block even if logging throws, so this language report is
        // never retried.
        if (!prefs.getBoolean("LANGAGEStatisticalDataDefaultLauncher", false)) {

            try {
                HashMap<String, String> map = new HashMap<>();
                map.put("systemLaunguage", Locale.getDefault().getDisplayLanguage());
                FlurryAgent.logEvent("CURRENT_USER_LANGUAGE", map);

                // The second analytics library gets the event only when it has been initialized;
                // the first always gets it.
                if (Fabric.isInitialized()) {
                    CustomEvent customEvent = new CustomEvent("CURRENT_USER_LANGUAGE");
                    customEvent.putCustomAttribute("systemLaunguage", Locale.getDefault().getDisplayLanguage());
                    Answers.getInstance().logCustom(customEvent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            prefs.edit().putBoolean("LANGAGEStatisticalDataDefaultLauncher", true).apply();
        }
        Intent intent = getIntent();
        if (intent != null) {

            // The extra marks a launch from settings, and the drawer then opens from the left
            // edge. onNewIntent repeats this for a reused instance.
            boolean bSetGuide = intent.getBooleanExtra(Constants.FOTO_ENTER_BY_SETTING_INTENT, false);
            if (bSetGuide) {
                try {
                    drawerLayout.openDrawer(Gravity.LEFT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Charge-lock promotion runs only while the promote flag is unset, the lock screen is off
        // and the user is not new. 259200000 ms is three days. Trace: the first launch sees count
        // 0 and time 0, shows the screen and stores count 1. The next qualifying launch sets the
        // promote flag because the count is 1, and shows again only if three days have passed, so
        // the screen appears at most twice.
        boolean isShowLock = prefs.getBoolean("is_show_locksceen", false);
        boolean newUser = EventLogger.isNewUser();
        if (!prefs.getBoolean("New_USER_V_218_PROMOTE", false) && !isShowLock && !newUser) {
            long timeOpenGuideCharge = prefs.getLong("first_open_guide_charge_time", 0);
            int opensTimes = prefs.getInt("open_guide_charge_times", 0);
            if (opensTimes == 1) {
                prefs.edit().putBoolean("New_USER_V_218_PROMOTE", true).apply();
            }
            if (System.currentTimeMillis() - timeOpenGuideCharge > 259200000 && opensTimes <= 1) {
                openChargeLock();
                prefs.edit().putLong("first_open_guide_charge_time", System.currentTimeMillis()).apply();
                // Pre-increment, so the stored value is the new count.
                prefs.edit().putInt("open_guide_charge_times", ++opensTimes).apply();
            }
        }
        showRateIfDue();
        reportUsageIfDue();
    }

    /**
     * lastUpdateTime advances even when fetchConfig finds no network or the request fails, so a
     * failure is not retried within a day in this instance.
     */
    private void updateConfigIfDue() {
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - lastUpdateTime;
        if (interval > UPDATE_INTERVAL) {
            fetchConfig();
            lastUpdateTime = currentTime;
        }
    }

    /**
     * Does nothing offline. The response callback runs on the thread that created the handler,
     * here the main thread, so the file write and follow-up downloads move to a new thread.
     * Failures are ignored.
     */
    private void fetchConfig() {
        Log.i("ddd", "updateConfig");
        String themeJsonUrl = "https://cdn.example/images/keyboard/themes/keyboard_new_app_skin_config_v100.json";
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.send(themeJsonUrl, null, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    Thread thread = new Thread() {

                        @Override
                        public void run() {
                            super.run();
                            try {
                                // Decoded with the platform default charset and saved under the
                                // fixed name that downloadThemeSkins reads back.
                                ThemeUtils.saveThemeJson("keyboard_theme_config", new String(binaryData, Charset.defaultCharset()));
                                // The downloaded flag is set only if the save did not throw, and
                                // skin downloads start only after both.
                                PreferenceHelper.setThemeHasDownload(true);
                                downloadThemeSkins();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

                }
            });
        }
    }

    /**
     * Runs on the worker thread and uses the application context rather than the activity. A null
     * or empty parse result downloads nothing, and each theme item in every group triggers one
     * skin request.
     */
    private void downloadThemeSkins() {
        Context context = FotoApplication.getInstance();
        String themeString = ThemeUtils.readThemeJson(context, "keyboard_theme_config");
        ArrayList<GroupThemeItem> themeItems = ThemeUtils.parseThemeLabels(themeString);
        if (themeItems != null && themeItems.size() > 0) {
            for (GroupThemeItem itemWrap : themeItems) {
                ArrayList<CustomThemeItem> groupThemeItems = itemWrap.getCustomThemeItems();
                for (CustomThemeItem item : groupThemeItems) {
                    downloadSkin(item.getDownloadUrl(), item);
                }
            }
        }
    }

    /**
     * Items with a null download URL are skipped. Each successful response is saved on its own new
     * thread.
     */
    private void downloadSkin(String url, CustomThemeItem item) {
        if (url != null) {
            Log.i("ddd", "url=" + url);
            if (NetworkUtils.isNetworkAvailable(this)) {
                HttpUtils.send(url, null, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        Thread thread = new Thread() {

                            @Override
                            public void run() {
                                super.run();
                                saveSkinConfig(binaryData, item);
                            }
                        };
                        thread.start();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

                    }
                });
            }
        }
    }

    /**
     * The file name comes from the theme id, so id 7 gives "template_skin_config_7". That id is
     * then marked downloaded as a string key.
     */
    private void saveSkinConfig(byte[] binaryData, CustomThemeItem item) {
        String themeString = new String(binaryData, Charset.defaultCharset());
        int themeId = item.getThemeId();
        String fileName = "template_skin_config_" + themeId;
        Log.i("ddd", "fileName=" + fileName);
        if (!"".equals(fileName)) {
            ThemeUtils.saveThemeJson(fileName, themeString);
            PreferenceHelper.setSkinDetailHasDownload(String.valueOf(themeId), true);
        }
    }

    /**
     * 43200000 ms is twelve hours. The stamp is written before reporting, so at most one report
     * goes out per twelve hours even if reporting fails.
     */
    private void reportUsageIfDue() {
        long lastShowTime = PreferenceHelper.getInterstitialAdShowTime();
        long interval = System.currentTimeMillis() - lastShowTime;
        if (interval >= 43200000L) {
            PreferenceHelper.setInterstitialAdShowTime(System.currentTimeMillis());
            AppUtils.reportUsage(getApplicationContext());
        }
    }

    /**
     * The button re-reads both IME flags at click time, because the user may have changed them in
     * system settings since the last check, and then prompts through activateKeyboard.
     */
    private void setupActivateKeyboardBar() {
        activatePipLayout = (LinearLayout) findViewById(R.id.activate_keyboard_pip);
        activatePipButton = (Button) findViewById(R.id.activate_keyboard_pip_btn);
        activatePipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (InputMethodUtils.isImeEnabled(MainActivity.this, inputMethodManager)) {
                    hasInputMethodEnabled = true;
                } else {
                    hasInputMethodEnabled = false;
                }
                if (InputMethodUtils.isImeSelected(MainActivity.this, inputMethodManager)) {
                    isInputMethodSelected = true;
                } else {
                    isInputMethodSelected = false;
                }
                activateKeyboard();
            }
        });
        // The empty listener makes the bar clickable, so touches on it are consumed and do not
        // reach the views beneath.
        activatePipLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Adds one custom-view tab per title in tabTitleIds order. The cast assumes the root of
     * foto_item_tab is a TextView.
     */
    private void setupTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        for (int i = 0; i < tabTitleIds.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(R.layout.foto_item_tab);
            TextView titleTextView = (TextView) tab.getCustomView();
            titleTextView.setText(tabTitleIds[i]);
            tabLayout.addTab(tab);
        }
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Shows a rating screen when the user has not rated and the open count is a multiple of 5; a
     * count of 0 also qualifies. This method does not change the count.
     */
    private void showRateIfDue() {
        int openCount = prefs.getInt("pre_open_count", 0);
        boolean hasRated = PreferenceHelper.hasRated();

        if (!hasRated && openCount % 5 == 0) {

            boolean hasRateRecord = PreferenceHelper.hasRateDialogRecord();

            boolean useFirst = false;
            // The variant is drawn once at random and stored, so later prompts reuse the same
            // screen. Even values in 0 to 99 pick the first variant, which is half the range.
            if (hasRateRecord) {
                useFirst = PreferenceHelper.isRateDialogFirst();
            } else {

                int val = (int) (Math.random() * 100);

                if (val % 2 == 0) {
                    useFirst = true;
                }

                PreferenceHelper.setRateDialogFirst(useFirst);
                PreferenceHelper.setRateDialogHasRecord(true);
            }

            if (useFirst) {
                Intent rateIntent = new Intent(MainActivity.this, RateImeFirstActivity.class);
                startActivity(rateIntent);

            } else {
                Intent rateIntent = new Intent(MainActivity.this, RateImeSecondActivity.class);
                startActivity(rateIntent);

            }

        }
    }

    private void openChargeLock() {
        Intent chargeLockintent = new Intent(MainActivity.this, ChargeLockActivity.class);
        // Started with FLAG_ACTIVITY_NEW_TASK.
        chargeLockintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(chargeLockintent);
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Pages and tabs are set up only when the layout contains a pager.
        if (viewPager != null) {
            setupViewPager(viewPager);
            setupTabs();
        }
    }

    private void setupViewPager(ViewPager viewPager) {
        FragmentManager manager = getSupportFragmentManager();
        TabPagerAdapter adapter = new TabPagerAdapter(manager);
        // The fragment order must match tabTitleIds and the tab index in the themes menu action.
        adapter.addFragment(new ThemeListFragment(), getString(tabTitleIds[0]));
        adapter.addFragment(new FontFragment(), getString(tabTitleIds[1]));
        viewPager.setAdapter(adapter);
    }

    private void setupGiftRedCircle() {
        giftRedCircle = findViewById(R.id.foto_theme_gift_red_circle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The superclass call is wrapped so an exception from it does not abort the method before
        // isStopped is set.
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On API 11 and above, saving state counts as stopped, so keys and back presses are
        // ignored until the activity resumes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            isStopped = true;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        boolean bSetGuide = intent.getBooleanExtra(Constants.FOTO_ENTER_BY_SETTING_INTENT, false);
        if (bSetGuide) {
            try {
                drawerLayout.openDrawer(Gravity.LEFT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The home button shows the menu drawable, and onOptionsItemSelected turns a tap on it into
     * opening the drawer.
     */
    private void setupActionBarMenu() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.choose_resource_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStopped = false;

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * Keys are localized strings, so they must match the drawer menu titles exactly. Type 3
     * switches to a tab, type 2 opens language handling and type 1 starts the given activity.
     */
    private void registerMenuActions() {
        menuActions.put(getString(R.string.foto_choose_first_page_themes), new MenuAction(3, 0));
        // A literal null cannot be an int, so this call resolves to the Class constructor, leaving
        // tabIndex at 0.
        menuActions.put(getString(R.string.foto_choose_first_page_language), new MenuAction(2, null));
        menuActions.put(getString(R.string.foto_choose_first_page_about_us), new MenuAction(1, AboutActivity.class));
        menuActions.put(getString(R.string.foto_choose_first_page_setting), new MenuAction(1, SettingsActivity.class));
    }

    private void setupNavDrawers() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        giftboxIconNames = ThemeUtils.getGiftboxIcons();
        // Three default names are used when ThemeUtils returns an empty list.
        if (giftboxIconNames.size() == 0) {
            giftboxIconNames.add("balloon01.gif");
            giftboxIconNames.add("bulb03.gif");
            giftboxIconNames.add("eye02.gif");
        }
        // The listener, header text and item colors are applied only when the layout contains the
        // navigation view.
        if (navigationView != null) {
            setupNavigationListener(navigationView);
            View headerView = navigationView.getHeaderView(0);
            TextView textView = (TextView) headerView.findViewById(R.id.nav_head_text);

            textView.setText(getString(R.string.english_ime_name));

            ColorStateList colors = getResources().getColorStateList(R.color.navigation_menu_item_color);
            navigationView.setItemTextColor(colors);
        }
    }

    private void setupNavigationListener(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {

                // Looks the action up by the tapped item's title string.
                MenuAction menuAction = menuActions.get(menuItem.getTitle());
                switch (menuAction.actionType) {
                case 3:
                    int tabIndex = menuAction.tabIndex;
                    viewPager.setCurrentItem(tabIndex);
                    break;
                case 2:
                    // Language handling needs IME info with more than one subtype. It opens the
                    // language screen if the keyboard is activated and the activation info window
                    // otherwise; with one subtype nothing opens.
                    if (inputMethodInfo != null) {
                        int submodeCount = inputMethodInfo.getSubtypeCount();
                        if (submodeCount > 1) {
                            if (Constants.keyboardActivated) {
                                Intent intent = new Intent(MainActivity.this, LanguageSettingActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, KeyboardPipInfoWindowActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                    break;
                case 1:
                    Intent intent = new Intent(MainActivity.this, menuAction.targetActivity);
                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
                }
                // Every branch closes the drawer and reports the item as handled.
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    /**
     * The largest bottom ever seen for the root, so it keeps the full height after the layout
     * shrinks for the soft keyboard.
     */
    int maxBottom = 0;

    /**
     * Treats the keyboard as shown when the visible frame ends more than 100 dp above the largest
     * root bottom. With density 3, the threshold is 300 px; a maxBottom of 1920 and a visible
     * bottom of 1100 give a difference of 820, which returns true. drawerLayout must already be
     * set.
     */
    public boolean isKeyboardShown() {
        View rootView = drawerLayout;
        int bottom = rootView.getBottom();
        if (maxBottom < bottom) {
            maxBottom = bottom;
        }
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        double visibleThreshold = 100 * dm.density;
        double diff = maxBottom - r.bottom;

        return diff > visibleThreshold;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            // The home button opens the drawer from the start edge; other items go to the
            // superclass.
            drawerLayout.openDrawer(Gravity.START);
            result = true;
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.releaseResources(this);
        LuckyPopupManager.getInstance().dismiss();
        // Written on every destroy.
        prefs.edit().putBoolean("first_popup_activate_theme", true).apply();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics sessions are paired with onStart and onStop.
        FlurryAgent.onStartSession(this);
        isStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        isStopped = true;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true while stopped, so the key counts as consumed and the superclass never sees
        // it.
        if (isStopped) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Re-checks the IME state on each focus change, for example after returning from system input
     * settings or the keyboard picker. Exceptions are caught so a failed check cannot break focus
     * handling.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        try {
            updateKeyboardState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * There are three outcomes: enabled and selected hides the bar and sets keyboardActivated.
     * Enabled but not selected shows the bar. Not enabled also shows the bar. The static
     * keyboardActivated flag is what the drawer's language action reads.
     */
    private void updateKeyboardState() {
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (InputMethodUtils.isImeEnabled(this, inputMethodManager)) {
            hasInputMethodEnabled = true;
        } else {
            hasInputMethodEnabled = false;
        }
        if (InputMethodUtils.isImeSelected(this, inputMethodManager)) {
            isInputMethodSelected = true;
        } else {
            isInputMethodSelected = false;
        }
        if (hasInputMethodEnabled) {
            if (isInputMethodSelected) {
                activatePipLayout.setVisibility(View.GONE);
                Constants.keyboardActivated = true;
            } else {
                // One-shot: the flag is cleared before the prompt is posted 100 ms later, so later
                // focus changes do not prompt again until the flag is set true elsewhere.
                if (prefs.getBoolean("first_setup_is_over", false)) {
                    prefs.edit().putBoolean("first_setup_is_over", false).apply();
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            PipHelper.promptSelectKeyboard(MainActivity.this, prefs, inputMethodManager);
                        }
                    }, 100);
                }
                Constants.keyboardActivated = false;
                activatePipLayout.setVisibility(View.VISIBLE);
            }
        } else {
            Constants.keyboardActivated = false;
            activatePipLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the enable prompt when the IME is disabled and the select prompt when it is enabled
     * but not selected; it does nothing when both hold.
     */
    private void activateKeyboard() {
        if (hasInputMethodEnabled) {
            if (!isInputMethodSelected) {
                PipHelper.promptSelectKeyboard(this, prefs, inputMethodManager);
            }
        } else {
            PipHelper.promptEnableKeyboard(this, prefs);
        }
    }

    @Override
    public void onBackPressed() {

        // An open drawer only closes. Otherwise the superclass runs only when the activity is not
        // stopped, and finish is called either way.
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(navigationView);
        } else {
            if (!isStopped) {
                super.onBackPressed();
            }
            finish();
        }
    }

    /**
     * Keeps fragments and titles in parallel lists, so one position indexes both. addFragment must
     * be called before the adapter is set on the pager.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        public void addFragment(Fragment fragment, String title) {

            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Depending on the constructor, only tabIndex or only targetActivity is set; the other keeps
     * its default of 0 or null.
     */
    private class MenuAction {
        public int tabIndex;
        public int actionType;
        public Class targetActivity;

        MenuAction(int actionType, Class targetActivity) {
            this.actionType = actionType;
            this.targetActivity = targetActivity;
        }

        MenuAction(int actionType, int tabIndex) {
            this.actionType = actionType;
            this.tabIndex = tabIndex;
        }
    }

    /**
     * Starts the keyboard preview with the toggle action and extra under the keys "toggle_action"
     * and "toggle_extra".
     */
    public void openPreview(int togAction, int toggleExtra) {
        Intent intent = new Intent(MainActivity.this, PreviewKeyboardActivity.class);
        intent.putExtra("toggle_action", togAction);
        intent.putExtra("toggle_extra", toggleExtra);
        startActivity(intent);
    }

}
