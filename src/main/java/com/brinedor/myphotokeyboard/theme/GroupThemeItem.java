/*
 * Holds one named group of theme items parsed from theme configuration JSON, which
 * ThemeItemManager.getTemplateItems searches for the group named Template. The item list starts
 * out empty, so getCustomThemeItems returns null only if a null list is set.
 */
package com.brinedor.myphotokeyboard.theme;

import com.brinedor.myphotokeyboard.theme.bean.CustomThemeItem;

import java.util.ArrayList;

public class GroupThemeItem {
    private String groupName;

    private ArrayList<CustomThemeItem> customThemeItems = new ArrayList<CustomThemeItem>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<CustomThemeItem> getCustomThemeItems() {
        return customThemeItems;
    }

    public void setCustomThemeItems(ArrayList<CustomThemeItem> customThemeItems) {
        this.customThemeItems = customThemeItems;
    }

    @Override
    public String toString() {
        return "GroupThemeItem{" +
                "groupName='" + groupName + '\'' +
                ", customThemeItems=" + customThemeItems +
                '}';
    }
}
