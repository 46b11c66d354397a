package com.brinedor.myphotokeyboard.skin.model;

import com.brinedor.myphotokeyboard.model.SkinBackgroundItem;

import java.util.ArrayList;

/**
 * A template skin's details, read by ThemeUtils.parseThemeJson from the "theme" object of the
 * skin's detail JSON. Each value is stored under the setter parseThemeJson uses (its JSON key is
 * named beside the field); getters that callers know by another name read that same field.
 */
public class SkinConfig {

    /** "themeID". Template skins use their id as their name: resource names, preference keys. */
    private String themeId;
    /** "type"; "0" is a pure color skin. */
    private String type;
    /** "themeName". */
    private String themeName;
    /** "themeFontColor", a color string such as "#FFFFFF". */
    private String fontColor;
    /** "themeFontSize". */
    private int fontSize;
    /** "themeFontStyle". */
    private int fontStyle;
    /** "themeKeyBgType", the number in the key drawable names (custom_choose_key_bg_on_N). */
    private int keyBgType;
    /** "themeBackgroundType": "0", "1", ... how the background is drawn and where it is found. */
    private String backgroundType;
    /** "TypeThree". */
    private String typeThree;
    /** "TypeFour". */
    private String typeFour;
    /** "TypeFive". */
    private String typeFive;
    /** "themeExplain". */
    private String explain;
    /** "themeResources", the address of the skin's resource zip. */
    private String resources;
    /** "themeResourcesMd5", the MD5 of the resource zip. */
    private String resourcesMd5;
    /** "previewHeadPhoto". */
    private String previewHeadPhoto;
    /** "themeKeyBgUrl". */
    private String keyBgUrl;
    /** "blurLevel", the background blur radius (0 means the default). */
    private int blurLevel;
    /** "themeKeyBgHandlerType". */
    private String keyBgHandlerType;
    /** "previewPhoto", a list of lists of image addresses. */
    private ArrayList<ArrayList<String>> previewPhotos;
    /** "skinBackground", the backgrounds to choose from. */
    private ArrayList<SkinBackgroundItem> skinBackgrounds = new ArrayList<SkinBackgroundItem>();
    /** Set once the skin has been applied; not read from the JSON. */
    private boolean applied;

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    /** The theme id: a template skin is named by its id. */
    public String getSkinName() {
        return themeId;
    }

    /** The theme id, as getSkinName. */
    public String getName() {
        return themeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    /** The font color. */
    public String getBackgroundColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    /** The font size. */
    public int getBackgroundAlpha() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    /** The font style. */
    public int getKeyAlpha() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    /** The key background type. */
    public int getKeyStyle() {
        return keyBgType;
    }

    public void setKeyBgType(int keyBgType) {
        this.keyBgType = keyBgType;
    }

    /** The background type. */
    public String getBasePath() {
        return backgroundType;
    }

    /** The background type, as getBasePath. */
    public String getImageName() {
        return backgroundType;
    }

    public void setBackgroundType(String backgroundType) {
        this.backgroundType = backgroundType;
    }

    public void setTypeThree(String typeThree) {
        this.typeThree = typeThree;
    }

    public void setTypeFour(String typeFour) {
        this.typeFour = typeFour;
    }

    public void setTypeFive(String typeFive) {
        this.typeFive = typeFive;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    /** The resource zip's address. */
    public String getDownloadUrl() {
        return resources;
    }

    /** True when the skin names a resource zip. */
    public boolean hasResource() {
        return resources != null && resources.length() > 0;
    }

    public void setResources(String resources) {
        this.resources = resources;
    }

    /** The MD5 that ThemeAdLoader.downloadResource checks the resource zip against. */
    public String getResourcesMd5() {
        return resourcesMd5;
    }

    public void setResourcesMd5(String resourcesMd5) {
        this.resourcesMd5 = resourcesMd5;
    }

    public void setPreviewHeadPhoto(String previewHeadPhoto) {
        this.previewHeadPhoto = previewHeadPhoto;
    }

    public void setKeyBgUrl(String keyBgUrl) {
        this.keyBgUrl = keyBgUrl;
    }

    /** The blur level. */
    public int getImageScale() {
        return blurLevel;
    }

    public void setBlurLevel(int blurLevel) {
        this.blurLevel = blurLevel;
    }

    public void setKeyBgHandlerType(String keyBgHandlerType) {
        this.keyBgHandlerType = keyBgHandlerType;
    }

    public void setPreviewPhotos(ArrayList<ArrayList<String>> previewPhotos) {
        this.previewPhotos = previewPhotos;
    }

    /** The backgrounds; empty when the JSON lists none. */
    public ArrayList<SkinBackgroundItem> getSkinItems() {
        return skinBackgrounds;
    }

    public void setSkinBackgrounds(ArrayList<SkinBackgroundItem> skinBackgrounds) {
        this.skinBackgrounds = skinBackgrounds;
    }

    /** True when the JSON gave the skin an id, that is when its details were read. */
    public boolean isAvailable() {
        return themeId != null;
    }

    public void setApplied(boolean applied) {
        this.applied = applied;
    }

    /** setApplied(true). */
    public void markApplied() {
        setApplied(true);
    }

    @Override
    public String toString() {
        return "SkinConfig{themeId=" + themeId + ", type=" + type + ", themeName=" + themeName
                + ", fontColor=" + fontColor + ", fontSize=" + fontSize + ", fontStyle=" + fontStyle
                + ", keyBgType=" + keyBgType + ", backgroundType=" + backgroundType
                + ", typeThree=" + typeThree + ", typeFour=" + typeFour + ", typeFive=" + typeFive
                + ", explain=" + explain + ", resources=" + resources + ", resourcesMd5=" + resourcesMd5
                + ", previewHeadPhoto=" + previewHeadPhoto + ", keyBgUrl=" + keyBgUrl
                + ", blurLevel=" + blurLevel + ", keyBgHandlerType=" + keyBgHandlerType
                + ", previewPhotos=" + previewPhotos + ", skinBackgrounds=" + skinBackgrounds
                + ", applied=" + applied + "}";
    }
}
