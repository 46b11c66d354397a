/*
 * Static helpers for the keyboard's themes: they parse theme and label JSON into SkinConfig,
 * CustomThemeItem and GroupThemeItem objects, serialize custom items back to JSON, read and write
 * theme JSON files, decode images and skin backgrounds from disk, unpack zips, copy files and
 * start view intents for web and store pages. The methods keep no shared mutable state. Theme JSON
 * and backup drawables live in the directory from getFilesDirPath, so the FotoApplication instance
 * must exist before those helpers run. Most failures are printed and become null, empty, false or
 * default results instead of exceptions.
 */
package com.brinedor.myphotokeyboard.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;

import cz.msebera.android.httpclient.util.EncodingUtils;

import com.brinedor.myphotokeyboard.FotoApplication;
import com.brinedor.myphotokeyboard.model.SkinBackgroundItem;
import com.brinedor.myphotokeyboard.skin.model.SkinConfig;
import com.brinedor.myphotokeyboard.theme.bean.CustomThemeItem;
import com.brinedor.myphotokeyboard.utils.Constants;
import com.brinedor.myphotokeyboard.utils.EventLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeUtils {

    /**
     * Log tag taken from the class name, used by the error messages written here.
     */
    public final static String TAG = ThemeUtils.class.getSimpleName();

    /**
     * 打开外部Url。
     */
    public static void openWebUrl(Context context, String url) {

        // The whole string must match the platform's web URL pattern; a partial match is not
        // enough, and on a mismatch the method returns without starting anything.
        Pattern webUrlPattern = Patterns.WEB_URL;
        if (!webUrlPattern.matcher(url).matches()) {
            return;
        }

        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because the context passed in may not be an activity, for example the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The intent is restricted to this one package, so when that package cannot handle the
        // URL, startActivity throws and the catch only logs; nothing opens. openWebUrlWithFallback
        // retries without the package.
        intent.setPackage("com.android.vending");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "cannot open brower download application");
        }

    }

    /**
     * Extracts every entry of zipFile under targetDir, creating directories as needed. Any
     * IOException, including a rejected entry, ends the extraction early, leaves files already
     * written in place and is only printed, so the caller cannot tell success from failure.
     */
    public static void unzipFile(File zipFile, File targetDir) {

        ZipInputStream zin = null;

        try {
            zin = new ZipInputStream(
                    new BufferedInputStream(new FileInputStream(zipFile)));

            byte[] buffer = new byte[1024];
            // Canonical paths resolve ".." segments and symbolic links, so the containment check
            // below compares the real locations rather than the raw entry names.
            String targetPath = targetDir.getCanonicalPath();
            // The trailing separator keeps a sibling directory from passing the prefix test: with
            // target "/x/themes", the path "/x/themes2/a" does not start with "/x/themes/".
            String targetPrefix = targetPath.endsWith(File.separator) ? targetPath : targetPath + File.separator;
            ZipEntry zipEntry;
            while ((zipEntry = zin.getNextEntry()) != null) {
                File file = new File(targetDir, zipEntry.getName());
                String filePath = file.getCanonicalPath();
                // An entry such as "../a.png" resolves outside targetDir and raises an IOException
                // that stops the whole extraction; an entry that resolves to targetDir itself is
                // allowed.
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPrefix))
                    throw new IOException("Zip entry is outside of the target directory: " +
                            zipEntry.getName());
                // For a file entry its parent directory is created here, because an archive need
                // not list directory entries before the files inside them.
                File dir = zipEntry.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                // Directory entries have no data to copy, so after their directory exists the loop
                // moves on.
                if (zipEntry.isDirectory())
                    continue;

                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(file);
                    int count;
                    // zin.read returns -1 at the end of the current entry, not of the archive, so
                    // this loop copies exactly one entry's bytes into its file.
                    while ((count = zin.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                    }
                } finally {
                    // The output stream is closed per entry, even when a write fails, before the
                    // outer catch sees the exception.
                    if (fos != null)
                        fos.close();
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            // The zip stream is closed whether the loop finished or an exception ended it early.
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }
    }

    /**
     * Reads the object under the top-level "theme" key into a new SkinConfig, setting only the
     * fields whose keys are present. A null string, unparsable text or a missing "theme" key gives
     * back the untouched new SkinConfig; an exception partway leaves the fields set before it in
     * place and skips all later ones.
     */
    public static SkinConfig parseThemeJson(String result) {
        SkinConfig skinConfig = new SkinConfig();
        if (result != null) {
            try {
                JSONObject object = new JSONObject(result);
                if (object.has("theme")) {
                    JSONObject theme = object.getJSONObject("theme");

                    if (theme.has("themeID")) {
                        String themeId = theme.getString("themeID");
                        skinConfig.setThemeId(themeId);
                    }

                    if (theme.has("type")) {
                        skinConfig.setType(theme.getString("type"));
                    }

                    if (theme.has("themeName")) {
                        skinConfig.setThemeName(theme.getString("themeName"));
                    }

                    if (theme.has("themeFontColor")) {
                        skinConfig.setFontColor(theme.getString("themeFontColor"));
                    }

                    if (theme.has("themeFontSize")) {
                        // getInt accepts a JSON number or a numeric string such as "14"; any other
                        // value throws and stops every field after this one from being read.
                        skinConfig.setFontSize(theme.getInt("themeFontSize"));
                    }

                    if (theme.has("themeFontStyle")) {
                        skinConfig.setFontStyle(theme.getInt("themeFontStyle"));
                    }

                    if (theme.has("themeKeyBgType")) {
                        skinConfig.setKeyBgType(theme.getInt("themeKeyBgType"));
                    }

                    if (theme.has("themeBackgroundType")) {
                        skinConfig.setBackgroundType(theme.getString("themeBackgroundType"));
                    }

                    if (theme.has("TypeThree")) {
                        skinConfig.setTypeThree(theme.getString("TypeThree"));
                    }

                    if (theme.has("TypeFour")) {
                        skinConfig.setTypeFour(theme.getString("TypeFour"));
                    }

                    if (theme.has("TypeFive")) {
                        skinConfig.setTypeFive(theme.getString("TypeFive"));
                    }

                    if (theme.has("themeExplain")) {
                        skinConfig.setExplain(theme.getString("themeExplain"));
                    }

                    if (theme.has("themeResources")) {
                        skinConfig.setResources(theme.getString("themeResources"));
                    }

                    if (theme.has("themeResourcesMd5")) {
                        skinConfig.setResourcesMd5(theme.getString("themeResourcesMd5"));
                    }

                    if (theme.has("previewHeadPhoto")) {
                        skinConfig.setPreviewHeadPhoto(theme.getString("previewHeadPhoto"));
                    }

                    if (theme.has("themeKeyBgUrl")) {
                        skinConfig.setKeyBgUrl(theme.getString("themeKeyBgUrl"));
                    }

                    if (theme.has("blurLevel")) {
                        skinConfig.setBlurLevel(theme.getInt("blurLevel"));
                    }

                    if (theme.has("themeKeyBgHandlerType")) {
                        skinConfig.setKeyBgHandlerType(theme.getString("themeKeyBgHandlerType"));
                    }

                    if (theme.has("previewPhoto")) {
                        // previewPhoto is an array of arrays; each inner array becomes one list of
                        // strings, so [["a","b"],["c"]] yields two lists of sizes 2 and 1, in the
                        // same order.
                        ArrayList<ArrayList<String>> arraysList = new ArrayList<ArrayList<String>>();
                        JSONArray previewPhoto = theme.getJSONArray("previewPhoto");

                        for (int i = 0; i < previewPhoto.length(); i++) {

                            ArrayList<String> arrays = new ArrayList<String>();
                            JSONArray array = previewPhoto.getJSONArray(i);

                            for (int j = 0; j < array.length(); j++) {
                                arrays.add(array.getString(j));
                            }
                            arraysList.add(arrays);
                        }
                        skinConfig.setPreviewPhotos(arraysList);
                    }

                    if (theme.has("skinBackground")) {
                        ArrayList<SkinBackgroundItem> items = new ArrayList<>();
                        JSONArray skinBackground = theme.getJSONArray("skinBackground");

                        for (int i = 0; i < skinBackground.length(); i++) {
                            SkinBackgroundItem item = new SkinBackgroundItem();
                            // Each element must be an object with a "url" key; one missing key
                            // throws before setSkinBackgrounds runs, so the whole background list
                            // is dropped, not just that entry.
                            item.setUrl(skinBackground.getJSONObject(i).getString("url"));
                            items.add(item);
                        }
                        skinConfig.setSkinBackgrounds(items);
                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return skinConfig;
    }

    /**
     * Returns the private files directory of the application singleton as text, with no trailing
     * separator; callers add their own separator or pass it as a File parent.
     */
    public static String getFilesDirPath() {
        StringBuilder builder = new StringBuilder("");
        builder.append(FotoApplication.getInstance().getFilesDir());
        return builder.toString();
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount or any other state counts as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (state != null && state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Writes data as filename.json in the private files directory, where readThemeJson looks
     * first. If that file cannot be opened and external storage is mounted, the same name is
     * written under the fixed external custom directory instead; other write errors are only
     * printed.
     */
    public static void saveThemeJson(String filename, String data) {

        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any existing file of this name rather than appending to it.
            fos = FotoApplication.getInstance().openFileOutput(filename + ".json", Context.MODE_PRIVATE);
            // Bytes use the platform default charset while readThemeJson decodes UTF-8; on Android
            // the default charset is UTF-8, so the two agree.
            fos.write(data.getBytes(Charset.defaultCharset()));

        } catch (FileNotFoundException e) {
            if (isExternalStorageMounted()) {
                // This directory is not created here; when it does not exist the write fails and
                // the failure is only printed.
                File file = new File("/mnt/sdcard/com.brinedor.wallpaperkeyboard/files/share/custom", filename + ".json");
                try {
                    fos = new FileOutputStream(file);
                    fos.write(data.getBytes(Charset.defaultCharset()));
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream fos last held, which may be the external one opened in the catch
            // above.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks for filename.json in three places in order: the private files directory, then the
     * fixed external custom directory, then EventLogger.readFile. The private and external cases
     * decode the bytes as UTF-8 and give back "" when reading fails, so callers should treat that
     * as no data.
     */
    public static String readThemeJson(Context context, String filename) {

        String result = "";
        File file = new File(getFilesDirPath(), filename + ".json");
        if (!file.exists()) {
            file = new File("/mnt/sdcard/com.brinedor.wallpaperkeyboard/files/share/custom", filename + ".json");
            if (file.exists()) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(file);
                    // For a local file stream available() is the count of bytes left, so the
                    // buffer is sized for the whole file and filled by a single read call.
                    byte[] buff = new byte[in.available()];
                    in.read(buff);
                    result = EncodingUtils.getString(buff, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An external hit returns at once and never consults EventLogger.
                return result;
            }
            // When neither file exists the text comes from EventLogger.readFile under the same
            // .json name.
            result = EventLogger.readFile(context, filename + ".json");

        } else {
            // local theme
            FileInputStream in = null;
            try {
                in = FotoApplication.getInstance().openFileInput(filename + ".json");
                byte[] buff = new byte[in.available()];
                in.read(buff);
                result = EncodingUtils.getString(buff, "UTF-8");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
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
        return result;
    }

    /**
     * Decodes the image at path, returning null when the file is missing, cannot be decoded, or
     * decoding runs out of memory; the OutOfMemoryError is caught so a very large image yields
     * null instead of ending the process.
     */
    public static Bitmap loadBitmapFromFile(String path) {
        Bitmap bitmap = null;
        File file = new File(path);
        boolean fileExists = file.exists();
        if (fileExists) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(in);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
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
        return bitmap;
    }

    /**
     * Looks up a drawable by name in the package "com.brinedor.wallpaperkeyboard". Returns 0 when
     * it is not found.
     */
    public static int getDrawableResId(Context context, String idString) {
        int reId = 0;
        try {
            // An unknown name makes getIdentifier itself return 0; the catch covers exceptions
            // thrown during the lookup, which also leave 0.
            reId = context.getResources().getIdentifier(idString, "drawable", "com.brinedor.wallpaperkeyboard");
        } catch (Exception e) {

        }
        return reId;
    }

    /**
     * Same URL check as openWebUrl, but if the store package cannot be started the same URL is
     * sent to any activity that can view it; a failure of that second attempt is only printed.
     */
    public static void openWebUrlWithFallback(Context context, String url) {

        Pattern webUrlPattern = Patterns.WEB_URL;
        if (!webUrlPattern.matcher(url).matches()) {
            return;
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // setFlags replaces all flags with NEW_TASK, which a non-activity context needs to
            // start an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Serializes each item into an object with the keys themeName, themeId, parentId,
     * picbackground, picMenu, picPre and type, which are the keys jsonToThemeItems reads back. An
     * item whose put throws is skipped while the rest are still written; an empty list gives "[]".
     */
    public static String themeItemsToJson(ArrayList<CustomThemeItem> list) {
        JSONArray themeItemsReformat = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            CustomThemeItem item = list.get(i);
            JSONObject object = new JSONObject();
            try {
                object.put("themeName", item.getThemeName());
                object.put("themeId", item.getThemeId());
                // The origin theme id is stored as parentId; jsonToThemeItems passes it back to
                // setOriginThemeId.
                object.put("parentId", item.getOriginThemeId());
                object.put("picbackground", item.getBackgroundPhotoPath());
                object.put("picMenu", item.getMenuPreviewPotoPath());
                object.put("picPre", item.getPreviewPhotoPath());

                object.put("type", item.getType());

                themeItemsReformat.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return themeItemsReformat.toString();
    }

    /**
     * Rebuilds CustomThemeItems from an array like the one themeItemsToJson produces, setting only
     * the keys present so missing ones keep the item's defaults. The catch is inside the loop, so
     * an element whose values fail to read is dropped and the remaining elements are still parsed.
     */
    public static List<CustomThemeItem> jsonToThemeItems(JSONArray themeItemsReformat) {
        List<CustomThemeItem> items = new ArrayList<CustomThemeItem>();

        for (int i = 0; i < themeItemsReformat.length(); i++) {
            JSONObject object = null;
            try {
                object = (JSONObject) themeItemsReformat.get(i);
                CustomThemeItem themeItem = new CustomThemeItem();

                if (object.has("picbackground")) {
                    themeItem.setBackgroundPhotoPath(object.getString("picbackground"));
                }

                if (object.has("picPre")) {
                    themeItem.setPreviewPhotoPath(object.getString("picPre"));
                }

                if (object.has("picMenu")) {
                    themeItem.setMenuPreviewPotoPath(object.getString("picMenu"));
                }

                if (object.has("themeName")) {
                    themeItem.setThemeName(object.getString("themeName"));
                }

                if (object.has("parentId")) {
                    // getInt also accepts numeric strings, so both 12 and "12" give the id 12.
                    themeItem.setOriginThemeId(object.getInt("parentId"));
                }

                if (object.has("themeId")) {
                    themeItem.setThemeId(object.getInt("themeId"));
                }

                if (object.has("type")) {
                    themeItem.setType(object.getInt("type"));
                }

                items.add(themeItem);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Returns a context for another installed package, through which its resources can be read, or
     * null when packageName is null or no package of that name is installed.
     */
    public static Context getPackageContext(String packageName) {
        Context packageContext = null;
        if (packageName != null) {
            try {
                packageContext = FotoApplication.getInstance().createPackageContext(packageName,
                        Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return packageContext;
    }

    /**
     * Turns the labels under "data" into groups, each with a name and its themes. "theme" labels
     * resolve their subThemes: type 0 reuses a built-in item from ThemeItemManager by id, while 3,
     * 4 and any other type are built from the JSON. "ad" labels keep only their name; other labels
     * are dropped. An exception ends parsing but keeps groups already added.
     */
    public static ArrayList<GroupThemeItem> parseThemeLabels(String result) {
        ArrayList<GroupThemeItem> groupThemeItems = new ArrayList<GroupThemeItem>();
        if (result != null) {

            // Without the manager's list no label can be resolved, so an empty result is returned
            // before the JSON is looked at.
            LinkedList<CustomThemeItem> themeItems = ThemeItemManager.getInstance().getThemeItems();
            if (themeItems == null) return groupThemeItems;

            HashMap<String, CustomThemeItem> customThemeItemHashMap = new HashMap<String, CustomThemeItem>();
            for (int i = 0; i < themeItems.size(); i++) {
                CustomThemeItem themeItem = themeItems.get(i);
                if (themeItem == null) {
                    continue;
                }
                // Keys are ids written as decimal text, e.g. id 12 becomes "12", to match the
                // themeId string read from JSON; a later item with the same id replaces the
                // earlier one.
                customThemeItemHashMap.put(themeItem.getThemeId() + "", themeItem);
            }
            try {
                JSONObject object = new JSONObject(result);
                if (object.has("data")) {
                    JSONArray labels = object.getJSONArray("data");
                    for (int i = 0; i < labels.length(); i++) {
                        GroupThemeItem groupThemeItem = new GroupThemeItem();
                        JSONObject label = labels.getJSONObject(i);

                        if (label.has("labelName")) {
                            groupThemeItem.setGroupName(label.getString("labelName"));
                        }

                        if (label.has("labelType")) {

                            String labelType = label.getString("labelType");

                            if ("theme".equals(labelType)) {

                                if (label.has("subThemes")) {

                                    ArrayList<CustomThemeItem> items = new ArrayList<CustomThemeItem>();

                                    JSONArray subThemes = label.getJSONArray("subThemes");
                                    for (int j = 0; j < subThemes.length(); j++) {

                                        JSONObject o = subThemes.getJSONObject(j);

                                        if (o.has("themeType")) {
                                            String themeType = o.getString("themeType");
                                            // getString turns a JSON number into its text, so both
                                            // 0 and "0" select this branch, while "00" does not.
                                            if (String.valueOf(0).equals(themeType)) {
                                                // themeType == 0 应用内主题。

                                                CustomThemeItem customThemeItem = customThemeItemHashMap.get((o.getString("themeId")));
                                                // An id that no built-in theme has is left out.
                                                if (customThemeItem != null) {
                                                    items.add(customThemeItem);
                                                }


                                            } else if (String.valueOf(3).equals(themeType)) {
                                                // themeType == 3 应用外主题。
                                                CustomThemeItem customThemeItem = new CustomThemeItem();
                                                // External themes take their id, name, package name
                                                // and download link from the JSON, and the preview
                                                // image serves as both preview and menu picture.
                                                customThemeItem.setType(3);

                                                if (o.has("themeId")) {
                                                    // Integer.valueOf throws NumberFormatException for a
                                                    // non-numeric id; the outer catch then ends the
                                                    // whole parse, dropping this label and all after it.
                                                    customThemeItem.setThemeId(Integer.valueOf(o.getString("themeId")));
                                                }

                                                if (o.has("themeName")) {
                                                    customThemeItem.setThemeName(o.getString("themeName"));
                                                }

                                                if (o.has("themePreview")) {
                                                    customThemeItem.setPreviewPhotoPath(o.getString("themePreview"));
                                                    customThemeItem.setMenuPreviewPotoPath(o.getString("themePreview"));
                                                }

                                                if (o.has("themePackageName")) {
                                                    customThemeItem.setThemePackageName(o.getString("themePackageName"));
                                                }

                                                if (o.has("themeApkAdress")) {
                                                    customThemeItem.setDownloadUrl(o.getString("themeApkAdress"));
                                                }

                                                items.add(customThemeItem);

                                            } else if (String.valueOf(4).equals(themeType)) {
                                                // themeType == 4 云主题

                                                CustomThemeItem customThemeItem = new CustomThemeItem();
                                                // Cloud themes get no theme id or package name, only
                                                // name, preview and download URL, and the preview is
                                                // not used as the menu picture.
                                                customThemeItem.setType(4);

                                                if (o.has("themeName")) {
                                                    customThemeItem.setThemeName(o.getString("themeName"));
                                                }

                                                if (o.has("themePreview")) {
                                                    customThemeItem.setPreviewPhotoPath(o.getString("themePreview"));
                                                }

                                                if (o.has("themeDownloadUrl")) {
                                                    customThemeItem.setDownloadUrl(o.getString("themeDownloadUrl"));
                                                }

                                                items.add(customThemeItem);

                                            }else{
                                                // Any other themeType is stored as the item's type
                                                // through parseInt, so a non-numeric value throws
                                                // and stops parsing the same way a bad themeId does.
                                                CustomThemeItem customThemeItem = new CustomThemeItem();

                                                if (o.has("themeId")) {
                                                    customThemeItem.setThemeId(Integer.valueOf(o.getString("themeId")));
                                                }

                                                customThemeItem.setType(Integer.parseInt(themeType));

                                                if (o.has("themeName")) {
                                                    customThemeItem.setThemeName(o.getString("themeName"));
                                                }

                                                if (o.has("themePackageName")) {
                                                    customThemeItem.setThemePackageName(o.getString("themePackageName"));
                                                }

                                                if (o.has("themeApkAdress")) {
                                                    customThemeItem.setDownloadUrl(o.getString("themeApkAdress"));
                                                }

                                                if (o.has("themePreview")) {
                                                    customThemeItem.setPreviewPhotoPath(o.getString("themePreview"));
                                                    customThemeItem.setMenuPreviewPotoPath(o.getString("themePreview"));
                                                }

                                                items.add(customThemeItem);
                                            }
                                        }
                                    }

                                    // A theme label without subThemes is still added below, just
                                    // without an item list being set.
                                    groupThemeItem.setCustomThemeItems(items);
                                }

                                groupThemeItems.add(groupThemeItem);

                            } else if ("ad".equals(label.getString("labelType"))) {
                                groupThemeItems.add(groupThemeItem);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return groupThemeItems;
    }

    /**
     * Looks up a string resource by name in the context's own package. Returns null when context
     * or name is null, when the name is unknown (getIdentifier gives 0), or when the lookup
     * throws.
     */
    public static String getStringResourceByName(Context context, String resName) {
        String rString = null;
        if (context != null && resName != null) {
            try {
                Resources res = context.getPackageManager()
                        .getResourcesForApplication(context.getPackageName());

                String packageName = context.getPackageName();
                int resId = res.getIdentifier(resName, "string", packageName);
                if (resId != 0) {
                    rString = res.getString(resId);
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rString;
    }

    /**
     * Opens the details page for packageName in the store package. If that start fails, the same
     * URL goes to any handler; this second call is outside the try, so its exception reaches the
     * caller.
     */
    public static void openPlayStoreDetails(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setPackage("com.android.vending");
            context.startActivity(intent);
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Maps a locale string to an entry of Constants.SUPPORTED_LANGUAGES, or null when none
     * matches. The lowercased input is tried whole first, then only the part before the first
     * underscore: "pt_BR" is tried as "pt_br" and then as "pt". Matching is exact, so only
     * lowercase entries can ever match, and a hyphenated tag like "pt-BR" is tried only whole.
     */
    public static String normalizeLocale(String language) {
        language = language.toLowerCase();

        for (int i = 0; i < Constants.SUPPORTED_LANGUAGES.length; i++) {
            if (Constants.SUPPORTED_LANGUAGES[i].equals(language)) {
                // The input was already lowercased, so this returns the matched string unchanged.
                return language.toLowerCase();
            }
        }

        // 如果存在下划线
        int underlinePosition = language.contains("_") ? language.indexOf('_') : -1;

        if (underlinePosition >= 0) {
            language = language.substring(0, underlinePosition);
            for (int i = 0; i < Constants.SUPPORTED_LANGUAGES.length; i++) {
                if (Constants.SUPPORTED_LANGUAGES[i].equals(language))
                    return language;
            }
        }
        return null;

    }

    /**
     * Reads the stored ad_giftbox_icons.json through readThemeJson and expects a JSON array of
     * strings. When the text is not a JSON array, the JSONException is caught and the list stays
     * empty.
     */
    public static ArrayList<String> getGiftboxIcons() {

        ArrayList<String> giftIcons = new ArrayList<String>();

        String result = readThemeJson(FotoApplication.getInstance(), "ad_giftbox_icons");
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {

                String icon = (String) jsonArray.get(i);

                giftIcons.add(icon);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return giftIcons;
    }

    /**
     * Loads files/<orientation>/<path><orientation>.png and stretches it onto a new bitmap with
     * the size and config of backgroundDrawable; path "bg" with orientation 2 reads
     * files/2/bg2.png. Returns null when the file is missing or any step throws, including a
     * backgroundDrawable that is not a BitmapDrawable, whose ClassCastException is caught.
     */
    public static Drawable loadSkinBackgroundDrawable(String path, int orientation, Drawable backgroundDrawable) {
        BitmapDrawable bitmapDrawable = null;
        File img = new File(getFilesDirPath() + "/" + orientation, path + orientation + ".png");
        if (img.exists()) {
            Bitmap currentBitmap;
            int[] screenSize = new int[2];
            screenSize[0] = -1;
            screenSize[1] = -1;

            FileInputStream in = null;
            try {
                Bitmap backgroundBitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
                Bitmap finalBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), backgroundBitmap.getConfig());

                Canvas canvas = new Canvas(finalBitmap);
                in = new FileInputStream(img);
                // decodeStream returns null for a file it cannot decode; the drawBitmap call below
                // then throws, the generic catch takes it, and the method returns null.
                currentBitmap = BitmapFactory.decodeStream(in);


                // The source rectangle covers the whole image and the destination the whole
                // target, so the image is scaled to fill exactly without keeping its aspect ratio;
                // 1080x800 drawn into 720x400 scales width by 2/3 and height by 1/2.
                canvas.drawBitmap(currentBitmap, new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()), new Rect(0, 0, finalBitmap
                        .getWidth(), finalBitmap.getHeight()), new Paint());
                bitmapDrawable = new BitmapDrawable(FotoApplication.getInstance().getResources(), finalBitmap);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }   catch (Exception e) {
                e.printStackTrace();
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

        return bitmapDrawable;
    }

    /**
     * Copies srcFile to destFile through file channels, replacing any existing destination.
     * Returns true once transferTo returns without an exception, and false when srcFile does not
     * exist or an IOException occurs.
     */
    public static boolean copyFile(File srcFile, File destFile) {
        boolean result = false;
        FileInputStream is = null;
        FileOutputStream os = null;
        FileChannel iChannel = null;
        FileChannel oChannel = null;
        try {
            if (srcFile.exists()) {

                if (destFile.exists()) {
                    // The result of delete is not checked; the output stream opened below
                    // truncates the file in any case.
                    destFile.delete();
                }

                is = new FileInputStream(srcFile);
                os = new FileOutputStream(destFile);
                iChannel = is.getChannel();
                oChannel = os.getChannel();
                iChannel.transferTo(0, iChannel.size(), oChannel);


                result = true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream and its channel are closed; closing one of a pair also closes the other,
            // and closing an already closed stream or channel has no effect.
            closeQuietly(is);
            closeQuietly(iChannel);
            closeQuietly(os);
            closeQuietly(oChannel);
        }
        return result;
    }

    /**
     * Closes an input stream, file channel or output stream passed as Object. Null or any other
     * type matches none of the instanceof checks and is ignored, and a failure while closing is
     * only printed.
     */
    private static void closeQuietly(Object closeable) {

        try {

            if (closeable instanceof InputStream) {
                ((FileInputStream) closeable).close();
            }
            if (closeable instanceof FileChannel) {
                ((FileChannel) closeable).close();
            }

            if (closeable instanceof OutputStream) {
                ((OutputStream) closeable).close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The file name concatenates skin name, position and the key with no separator. For example,
     * skin name "a1", position 2 and key "x" give "template_skin_bg_drawable_a12x". This must stay
     * the same as in loadBackupDrawable.
     */
    public static boolean hasBackupDrawable(String skinName, int position,String skinBgDrawableFileKeyHandle) {
        String filename = "template_skin_bg_drawable_" + skinName + position + skinBgDrawableFileKeyHandle;
        File backgroundDrawableFile = new File(getFilesDirPath(), filename);
        return backgroundDrawableFile.exists();
    }


    /**
     * True when the background at this position of the skin has been downloaded, that is when
     * loadBackupDrawable has a file to read.
     */
    public static boolean isBackgroundLocal(String skinName, int position, String fileName) {
        return hasBackupDrawable(skinName, position, fileName);
    }


    /**
     * A skin theme's picked background as stored by the skin downloader: the backup drawable of
     * that skin, position and file stem.
     */
    public static BitmapDrawable loadDrawable(String packageName, int position, String name) {
        return loadBackupDrawable(packageName, position, name);
    }

    /**
     * Reads the backup background stored under the same concatenated name hasBackupDrawable
     * checks, decoding it into a BitmapDrawable. Returns null when the file is missing or opening
     * or decoding throws.
     */
    public static BitmapDrawable loadBackupDrawable(String skinName, int position,String skinBgDrawableFileKeyHandle) {
        BitmapDrawable tempDrawable = null;
        String filename = "template_skin_bg_drawable_" + skinName + position + skinBgDrawableFileKeyHandle;
        FileInputStream in = null;

        File backgroundDrawableFile = new File(getFilesDirPath(), filename);
        // Logs at error level on every call whether the backup file exists, which makes each load
        // visible in the log.
        Log.e(TAG, "getBackupDrawable: " + backgroundDrawableFile.exists());

        if (backgroundDrawableFile.exists()) {
            try {
                in = FotoApplication.getInstance().openFileInput(filename);
                Bitmap currentBitmap = BitmapFactory.decodeStream(in);
                // This constructor is given no Resources, so the bitmap's density is not adjusted
                // to the display's density.
                tempDrawable = new BitmapDrawable(currentBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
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
        return tempDrawable;
    }
}
