/*
 * Holds one entry of the font list: the file path saved when the font is applied, the display name
 * and Typeface used to draw its row, and whether that row shows the selected mark.
 */
package com.brinedor.myphotokeyboard.font;

import android.graphics.Typeface;

public class FontItem {
    private String path;
    private String displayName;
    private boolean selected;
    private Typeface typeface;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }
}
