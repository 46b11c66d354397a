package com.brinedor.myphotokeyboard.model;

/**
 * One background of a template skin, from the "skinBackground" list of the skin's detail JSON.
 * Its address also serves as its name and path.
 */
public class SkinBackgroundItem {

    /** "url", the background's address. */
    private String url;
    private boolean selected;

    public void setUrl(String url) {
        this.url = url;
    }

    /** The address. */
    public String getName() {
        return url;
    }

    /** The address. */
    public String getPath() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "SkinBackgroundItem{url=" + url + ", selected=" + selected + "}";
    }
}
