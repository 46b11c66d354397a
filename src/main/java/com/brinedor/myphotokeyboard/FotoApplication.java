/*
 * Prepares process-wide state before any screen runs: a static block loads native libraries when
 * the class loads, and onCreate then installs a fallback loader for Fresco's native libraries,
 * starts Flurry, Crashlytics with Answers, Fresco, the Facebook SDK and the ad SDKs, reads
 * preferences and starts the skin detail service. Other code reaches the shared state through
 * getInstance, getExecutor and firstGuideUser, which stay null or false until onCreate has set
 * them. The fallback handler is installed before Fresco.initialize, so Fresco's own library loads
 * can go through it.
 */
package com.brinedor.myphotokeyboard;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.facebook.FacebookSdk;
import com.facebook.common.soloader.SoLoaderShim;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.brinedor.adloadhelper.ads.NativeAdViewManager;
import com.brinedor.myphotokeyboard.skin.DownloadSkinDetailService;
import com.brinedor.myphotokeyboard.ui.gif.GifPipelineConfigFactory;
import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FotoApplication extends MultiDexApplication {
    /**
     * Runs on a single worker thread fed by a deque with no set capacity, so submitted tasks run
     * one at a time in submission order.
     */
    private static ThreadPoolExecutor executor;
    private static FotoApplication instance;
    private float density;
    private SharedPreferences prefs;
    private String simpleName = getClass().getSimpleName();
    /**
     * Copy of the stored firstGuideUser preference, read once in onCreate and false when nothing
     * is stored.
     */
    public static boolean firstGuideUser = false;

    static {
        // Runs once when the class loads, before onCreate; catching UnsatisfiedLinkError keeps a
        // missing library from failing class initialisation.
        try {
            System.loadLibrary("jni_latinime");
            System.loadLibrary("un7z");
            System.loadLibrary("imagepipeline");
            System.loadLibrary("gifimage");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static FotoApplication getInstance() {
        return instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.e(this.simpleName, "onTerminate: ");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("aaa", "onCreate : FotoApplication");
        // soLoader 是所有库的加载工具，在某些机型上有兼容性问题，在这里重写库的加载方法，兼容异常手机的库加载
        SoLoaderShim.setHandler(new SoLoaderShim.Handler() {
            @Override
            public void loadLibrary(String libraryName) {
                // Tries the system loader first. On UnsatisfiedLinkError it falls back to
                // ReLinker and reports the original error to Crashlytics when
                // Fabric.isInitialized() is true.
                try {
                    System.loadLibrary(libraryName);
                } catch (UnsatisfiedLinkError e) {
                    ReLinker.loadLibrary(FotoApplication.this, libraryName);
                    if (Fabric.isInitialized()) {
                        Crashlytics.getInstance();
                        Crashlytics.logException(e);
                    }
                }
            }
        });

        // Logs FOTO_APPLICATION_FIRST on a session start only while the stored flag is false and
        // then sets it, so the event is sent once for as long as the preference file survives.
        FlurryAgentListener fcb = new FlurryAgentListener() {
            @Override
            public void onSessionStarted() {
                if (!prefs.getBoolean("hasEnterFotoApplication", false)) {
                    EventLogger.logEvent("FOTO_APPLICATION_FIRST");
                    prefs.edit().putBoolean("hasEnterFotoApplication", true).apply();
                }
            }
        };
        // A 90000 ms continue-session window means leaving and returning within 90 seconds resumes
        // the same Flurry session instead of starting a new one.
        new FlurryAgent.Builder().withLogEnabled(false).withContinueSessionMillis(90000L).withListener(fcb).build(this, "YOUR_FLURRY_API_KEY");
        // Once this has run, Fabric.isInitialized() is true, so link errors caught by the handler
        // above are also sent to Crashlytics.
        Fabric.with(this, new Crashlytics(), new Answers());
        Fresco.initialize(this, GifPipelineConfigFactory.createConfig(this));
        instance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());

        // The setup after this try block still runs when ad initialisation throws.
        try {
            MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");

            NativeAdViewManager.getInstance().initConfig(getApplicationContext(), "http://dl.ad-config.example/Keyboard/ad/ad_wallpaperKeyboard_config_t4.json","ad_wallpaperKeyboard_config_t4.json");
        } catch (Exception e) {
            // ad initialisation failures are ignored
        }
        this.density = EventLogger.getDisplayMetrics().density;
        this.prefs = getSharedPreferences("com.brinedor.fotoime.pref", MODE_PRIVATE);
        firstGuideUser = this.prefs.getBoolean("firstGuideUser", false);
        // Core and maximum size are both 1, so the 10 second keep-alive never retires the one
        // thread.
        executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingDeque());
        // Keeps the theme config and the skin details fresh.
        startService(new Intent(this, DownloadSkinDetailService.class));
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }
}
