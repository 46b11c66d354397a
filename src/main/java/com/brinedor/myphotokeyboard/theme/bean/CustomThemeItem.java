/*
 * Parcelable holder for one theme entry: its image paths, name, package name, text color,
 * timestamp, ids, type and download URL. Equality and hashing use only themeId and originThemeId.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them, so the
 * two must change together.
 */
package com.brinedor.myphotokeyboard.theme.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomThemeItem implements Parcelable {
    private String previewPhotoPath;
    private String menuPreviewPotoPath;
    private String backgroundPhotoPath;
    private String themeName;
    private String themePackageName;
    /**
     * textColor and timeStamp have no accessors here; they are set only from a Parcel, written
     * back to one, and printed by toString.
     */
    private String textColor;
    private String timeStamp;
    /**
     * The default constructor leaves themeId and originThemeId at -1 and type at 0.
     */
    private int themeId = -1;
    private int type = 0;
    private int originThemeId = -1;
    private String downloadUrl;

    public CustomThemeItem() {
    }

    /**
     * The order is six strings, two ints, a string, an int, then a string. Any change must match
     * writeToParcel, or every later field reads the wrong data.
     */
    protected CustomThemeItem(Parcel in) {
        previewPhotoPath = in.readString();
        menuPreviewPotoPath = in.readString();
        backgroundPhotoPath = in.readString();
        themeName = in.readString();
        themePackageName = in.readString();
        textColor = in.readString();
        themeId = in.readInt();
        type = in.readInt();
        this.timeStamp = in.readString();
        originThemeId = in.readInt();
        downloadUrl = in.readString();
    }

    /**
     * This constructor leaves backgroundPhotoPath, themePackageName, textColor, timeStamp and
     * downloadUrl null.
     */
    public CustomThemeItem(String previewThumbPath, String menuPreviewPotoPath, String themeName, int type, int themeId, int originId) {
        this.previewPhotoPath = previewThumbPath;
        this.menuPreviewPotoPath = menuPreviewPotoPath;
        this.themeName = themeName;
        this.type = type;
        this.themeId = themeId;
        this.originThemeId = originId;
    }

    public int getOriginThemeId() {
        return originThemeId;
    }

    public void setOriginThemeId(int originThemeId) {
        this.originThemeId = originThemeId;
    }

    public String getPreviewPhotoPath() {
        return previewPhotoPath;
    }

    public void setPreviewPhotoPath(String previewPhotoPath) {
        this.previewPhotoPath = previewPhotoPath;
    }

    public String getMenuPreviewPotoPath() {
        return menuPreviewPotoPath;
    }

    public void setMenuPreviewPotoPath(String menuPreviewPotoPath) {
        this.menuPreviewPotoPath = menuPreviewPotoPath;
    }

    public String getBackgroundPhotoPath() {
        return backgroundPhotoPath;
    }

    public void setBackgroundPhotoPath(String backgroundPhotoPath) {
        this.backgroundPhotoPath = backgroundPhotoPath;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public String getThemePackageName() {
        return themePackageName;
    }

    public void setThemePackageName(String themePackageName) {
        this.themePackageName = themePackageName;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Items with different names or paths but the same two ids are equal. The getClass check means
     * an instance of a subclass never equals a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        final CustomThemeItem other = (CustomThemeItem) o;
        return this.themeId == other.getThemeId()
                && this.originThemeId == other.originThemeId;
    }

    @Override
    public int hashCode() {
        // The hash uses the same two ids as equals, so equal items hash alike. For example, ids 3
        // and 5 give (3+217+5)*31 = 6975; swapped ids give the same hash, but equals still tells
        // them apart.
        int h = (themeId + 217 + originThemeId) * 31;
        return h;
    }

    @Override
    public int describeContents() {
        // Zero marks that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(previewPhotoPath);
        dest.writeString(menuPreviewPotoPath);
        dest.writeString(backgroundPhotoPath);
        dest.writeString(themeName);
        dest.writeString(themePackageName);
        dest.writeString(textColor);
        dest.writeInt(themeId);
        dest.writeInt(type);
        dest.writeString(timeStamp);
        dest.writeInt(originThemeId);
        dest.writeString(downloadUrl);
    }

    /**
     * Both overrides delegate to helpers: createFromParcel to the Parcel constructor, and newArray
     * to an array of the requested size.
     */
    public static final Creator<CustomThemeItem> CREATOR = new Creator<CustomThemeItem>() {
        public CustomThemeItem createItem(Parcel in) {
            return new CustomThemeItem(in);
        }

        public CustomThemeItem[] createItemArray(int size) {
            return new CustomThemeItem[size];
        }

        @Override
        public CustomThemeItem createFromParcel(Parcel in) {
            return createItem(in);
        }

        @Override
        public CustomThemeItem[] newArray(int size) {
            return createItemArray(size);
        }

    };

    @Override
    public String toString() {
        // All fields are printed, including ones never set, which appear as "null".
        final StringBuilder sb = new StringBuilder("CustomThemeItem{");
        sb.append("previewPhotoPath='").append(previewPhotoPath).append('\'');
        sb.append(", menuPreviewPotoPath='").append(menuPreviewPotoPath).append('\'');
        sb.append(", backgroundPhotoPath='").append(backgroundPhotoPath).append('\'');
        sb.append(", themeName='").append(themeName).append('\'');
        sb.append(", themePackageName='").append(themePackageName).append('\'');
        sb.append(", textColor='").append(textColor).append('\'');
        sb.append(", themeId=").append(themeId);
        sb.append(", type=").append(type);
        sb.append(", timeStamp='").append(timeStamp).append('\'');
        sb.append(", originThemeId=").append(originThemeId);
        sb.append(", downloadUrl='").append(downloadUrl).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
