/*
 * Reacts to a broadcast saying a theme package was enabled, and applies that theme to the
 * keyboard. The intent's "themeType" extra picks the path. Type "1" loads theme resources from the
 * package and installs them in ApkThemeManager. Type "2" stores the package's "foto_theme_id" as
 * the keyboard layout and clears any APK resources. In both paths the current input method status
 * decides what happens: it opens the setup wizard, or shows a toast and opens the main activity,
 * or only logs. After a change, KeyboardRefresher is refreshed and an update-theme broadcast is
 * sent.
 */
package com.brinedor.myphotokeyboard.theme.apk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.brinedor.myphotokeyboard.ui.KeyboardRefresher;
import com.brinedor.myphotokeyboard.SetupWizardActivity;
import com.brinedor.myphotokeyboard.theme.apk.APKRescourceUtil;
import com.brinedor.myphotokeyboard.theme.apk.ApkPackageMonitor;
import com.brinedor.myphotokeyboard.theme.apk.InputMethodStatus;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.theme.apk.ApkThemeManager;
import com.brinedor.myphotokeyboard.ui.MainActivity;
import com.brinedor.myphotokeyboard.utils.DebugLog;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;

public class ThemeAPKEnableReceiver extends BroadcastReceiver {

    private static final String TAG = ThemeAPKEnableReceiver.class.getSimpleName();

    public ThemeAPKEnableReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The theme name appears only in the toast text for status 3; a missing or empty extra
        // falls back to "Theme".
        String themeName = intent.getStringExtra("themeName");
        if (TextUtils.isEmpty(themeName)) {
            themeName = "Theme";
        }

        String themeType = intent.getStringExtra("themeType");
        Log.i(TAG, "themeType:" + themeType);
        // The type is compared as a string, so a missing "themeType" extra (null) matches neither
        // branch and the broadcast does nothing.
        if ("1".equals(themeType)) {// theme resources loaded from the APK

            String pkName = intent.getStringExtra("themePackageName");
            if (pkName == null) {
                return;
            }
            // Packages without the expected prefix are dropped before any state is touched, so
            // they are never registered with the monitor and never change the theme.
            if (!pkName.startsWith("com.brinedor.keyboard")) {
                return;
            }
            // This is read before anything changes, so status 3 can compare the incoming package
            // with the one that was active before.
            String curThemePkName = PreferenceHelper.getCurrentThemePackageName();

            // The package is registered with the monitor for every input method status, including
            // the default branch that only logs.
            ApkPackageMonitor.getInstance().addPackage(pkName);

            int inputMethodStatus = InputMethodStatus.getInputMethodStatus();

            // This may be null. Every resource change below checks for that, so a null context
            // still launches the activity but leaves the theme unchanged.
            Context themeContext = ThemeUtils.getPackageContext(pkName);

            // Statuses 0 and 1 both lead to the setup wizard and status 3 leads to the main
            // activity; any other value, 2 included, is only logged.
            switch (inputMethodStatus) {
                case 0:
                    Intent mainIntent = new Intent(context, SetupWizardActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                    // Activity, and starting an activity from it without this flag throws.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);

                    if (themeContext != null) {
                        context.sendBroadcast(new Intent("com.brinedor.wallpaperkeyboard.update.theme.action"));
                        KeyboardRefresher.getInstance().refresh();
                        KeyboardRefresher.getInstance().refresh();
                        // The ApkThemeManager singleton gets a new APKRescourceUtil wrapping the
                        // theme package's context.
                        ApkThemeManager.getInstance().setResourceUtil(new APKRescourceUtil(themeContext));
                    }

                    break;
                case 1:
                    Intent setIntent = new Intent(context, SetupWizardActivity.class);
                    setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(setIntent);

                    if (themeContext != null) {
                        context.sendBroadcast(new Intent("com.brinedor.wallpaperkeyboard.update.theme.action"));
                        KeyboardRefresher.getInstance().refresh();
                        KeyboardRefresher.getInstance().refresh();
                        ApkThemeManager.getInstance().setResourceUtil(new APKRescourceUtil(themeContext));
                    }

                    break;
                case 3:
                    Toast.makeText(context, themeName + " Enable", Toast.LENGTH_SHORT).show();

                    Intent mainActivityIntent = new Intent(context, MainActivity.class);
                    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainActivityIntent);
                    // If the same package is already current, resources are installed only when
                    // the manager has none, so enabling it again keeps the loaded util.
                    if (pkName.equals(curThemePkName)) {// we only update resource
                        if (themeContext != null) {
                            if (ApkThemeManager.getInstance().getResourceUtil() == null) {
                                context.sendBroadcast(new Intent("com.brinedor.wallpaperkeyboard.update.theme.action"));
                                KeyboardRefresher.getInstance().refresh();
                                KeyboardRefresher.getInstance().refresh();
                                ApkThemeManager.getInstance().setResourceUtil(new APKRescourceUtil(themeContext));
                            }
                        }
                    } else {//we need reset theme settings
                        if (themeContext != null) {
                            context.sendBroadcast(new Intent("com.brinedor.wallpaperkeyboard.update.theme.action"));
                            KeyboardRefresher.getInstance().refresh();
                            KeyboardRefresher.getInstance().refresh();
                            ApkThemeManager.getInstance().setResourceUtil(new APKRescourceUtil(themeContext));
                        }
                    }
                    break;
                default:
                    DebugLog.log(TAG, "error current keyboard state not normal");
                    break;
            }
        } else if ("2".equals(themeType)) {//keyboard theme

            String pkName = intent.getStringExtra("themePackageName");
            if (pkName == null) {
                return;
            }
            if (!pkName.startsWith("com.brinedor.keyboard")) {
                return;
            }

            int inputMethodStatus = InputMethodStatus.getInputMethodStatus();
            Context themeContext = ThemeUtils.getPackageContext(pkName);

            switch (inputMethodStatus) {
                case 0:
                    Intent mainIntent = new Intent(context, SetupWizardActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainIntent);

                    if (themeContext != null) {
                        String themeId;
                        try {
                            // The theme id comes from a string resource inside the theme package;
                            // if the lookup throws, the id falls back to "0".
                            themeId = ThemeUtils.getStringResourceByName(themeContext, "foto_theme_id");
                        } catch (Exception e) {
                            themeId = "0";
                            e.printStackTrace();
                        }
                        // After the layout is stored, the APK resource util is cleared and the
                        // custom background path is set empty, so no resources or photo from an
                        // earlier theme stay in use.
                        PreferenceHelper.setKeyboardLayout(themeId);

                        KeyboardRefresher.getInstance().refresh();
                        KeyboardRefresher.getInstance().refresh();
                        ApkThemeManager.getInstance().clearResourceUtil();

                        PreferenceHelper.setDiyBackgroundPath("");
                        context.sendBroadcast(new Intent("com.brinedor.wallpaperkeyboard.update.theme.action"));
                    }

                    break;
                case 1:
                    Intent setIntent = new Intent(context, SetupWizardActivity.class);
                    setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(setIntent);

                    if (themeContext != null) {
                        String themeId;
                        try {
                            themeId = ThemeUtils.getStringResourceByName(themeContext, "foto_theme_id");
                        } catch (Exception e) {
                            themeId = "0";
                            e.printStackTrace();
                        }
                        PreferenceHelper.setKeyboardLayout(themeId);
                        KeyboardRefresher.getInstance().refresh();
                        KeyboardRefresher.getInstance().refresh();
                        ApkThemeManager.getInstance().clearResourceUtil();

                        PreferenceHelper.setDiyBackgroundPath("");
                        context.sendBroadcast(new Intent("com.brinedor.wallpaperkeyboard.update.theme.action"));
                    }

                    break;
                case 3:
                    Toast.makeText(context, themeName + " Enable", Toast.LENGTH_SHORT).show();

                    Intent mainActivityIntent = new Intent(context, MainActivity.class);
                    mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(mainActivityIntent);
                    // The stored layout is read so the change below runs only when it differs. For
                    // example, stored "5" and package id "5" give only the toast and the activity
                    // launch.
                    String curKeyboardLayout = PreferenceHelper.getKeyboardLayout();

                    if (themeContext != null) {
                        String themeId;
                        try {
                            themeId = ThemeUtils.getStringResourceByName(themeContext, "foto_theme_id");
                        } catch (Exception e) {
                            themeId = "0";
                            e.printStackTrace();
                        }
                        // The fallback "0" is compared the same way, so a failed lookup while
                        // layout "0" is stored changes nothing.
                        if (!themeId.equals(curKeyboardLayout)) {
                            PreferenceHelper.setKeyboardLayout(themeId);

                            KeyboardRefresher.getInstance().refresh();
                            KeyboardRefresher.getInstance().refresh();
                            ApkThemeManager.getInstance().clearResourceUtil();

                            PreferenceHelper.setDiyBackgroundPath("");
                            context.sendBroadcast(new Intent("com.brinedor.wallpaperkeyboard.update.theme.action"));
                        }
                    }
                    break;
                default:
                    DebugLog.log(TAG, "error current keyboard state not normal");
                    break;
            }
        }
    }
}
