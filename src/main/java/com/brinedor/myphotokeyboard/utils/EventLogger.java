package com.brinedor.myphotokeyboard.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.brinedor.myphotokeyboard.FotoApplication;
import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * App-wide helpers: analytics events, screen metrics, this IME's info, bitmap files, assets and
 * the downloaded dictionaries. The no-context methods use FotoApplication's instance.
 */
public class EventLogger {

    public static void logEvent(String eventId) {
        FlurryAgent.logEvent(eventId);
    }

    /**
     * Uses the application's metrics once FotoApplication is set up, and the system's before
     * that; both give the same density and screen size.
     */
    public static DisplayMetrics getDisplayMetrics() {
        FotoApplication application = FotoApplication.getInstance();
        if (application != null) {
            return application.getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Returns this app's entry among all installed input methods, matched by package name, or
     * null when the system does not list it.
     */
    public static InputMethodInfo getImeInfo(Context context, InputMethodManager imm) {
        String packageName = context.getPackageName();
        List<InputMethodInfo> methods = imm.getInputMethodList();
        if (methods == null) {
            return null;
        }
        for (InputMethodInfo info : methods) {
            if (packageName.equals(info.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    /**
     * A new user installed this version and has never updated the app: the first install time
     * equals the last update time. Users who came by an update, or whose package info cannot be
     * read, count as not new.
     */
    public static boolean isNewUser() {
        Context context = FotoApplication.getInstance();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime == info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns null when the file is missing or not an image. A picture too large for memory
     * throws OutOfMemoryError, which callers catch.
     */
    public static Bitmap decodeBitmap(String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static Bitmap loadBitmap(String path) {
        return decodeBitmap(path);
    }

    /**
     * Rounds to the nearest pixel, e.g. 44dp at density 3 gives 132.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * getDisplayMetrics().density + 0.5F);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Writes the bitmap as PNG to files/custom_theme/<id>/<name>.png, replacing an older file of
     * that name, and returns the file's absolute path.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, int id, String name) throws IOException {
        File dir = new File(context.getFilesDir(), "custom_theme" + File.separator + id);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot encode " + file);
            }
            out.flush();
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns the manifest's versionCode, or 0 when the package info cannot be read.
     */
    public static int getAppVersionCode() {
        Context context = FotoApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Reads an asset as UTF-8 text. Returns "" when the asset is missing or cannot be read.
     */
    public static String readFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The folder for downloaded dictionaries, files/dicts, created on first use.
     */
    public static File getDictDir() {
        File dir = new File(FotoApplication.getInstance().getFilesDir(), "dicts");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns the file's MD5 as 32 lower-case hex digits, or null when it cannot be read.
     */
    public static String computeFileHash(String path) {
        FileInputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                digest.update(buffer, 0, count);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Renames dir/from to dir/to; an older file named to is replaced. Returns false when the
     * rename fails, and whether the file exists when both names are the same.
     */
    public static boolean renameDictionary(String dir, String from, String to) {
        File source = new File(dir, from);
        File target = new File(dir, to);
        if (from.equals(to)) {
            return source.exists();
        }
        if (target.exists() && !target.delete()) {
            return false;
        }
        return source.renameTo(target);
    }
}
