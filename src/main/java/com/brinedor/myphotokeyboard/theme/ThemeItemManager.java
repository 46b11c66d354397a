/*
 * Keeps the process-wide list of keyboard themes: built-in entries from KeyboardSettings.entries,
 * followed by user-made DIY themes read from the stored "diy_wallpaper_theme" JSON. Both lists
 * fill lazily, because getThemeItems loads the defaults and then calls getDiyThemes, which parses
 * the stored JSON while its list is empty. addDiyTheme updates both lists and writes the DIY list
 * back under the same key, so a later process loads it again. Template themes are read from the
 * "keyboard_theme_config" JSON on each call and are not cached.
 */
package com.brinedor.myphotokeyboard.theme;

import com.android.inputmethod.keyboard.KeyboardSettings;
import com.brinedor.myphotokeyboard.FotoApplication;
import com.brinedor.myphotokeyboard.theme.bean.CustomThemeItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ThemeItemManager {

  private String className;

  private LinkedList<CustomThemeItem> themeItems;

  private ArrayList<CustomThemeItem> diyThemes;

  private ThemeItemManager() {
    className = this.getClass().getSimpleName();
    themeItems = new LinkedList<CustomThemeItem>();
    diyThemes = new ArrayList<CustomThemeItem>();
  }

  public static ThemeItemManager getInstance() {
    return ThemeManagerHolder.instance;
  }

  /**
   * Loading happens only while the list is empty, so when there are no qualifying entries and no
   * DIY themes, each call tries the load again.
   */
  public LinkedList<CustomThemeItem> getThemeItems() {
    if (themeItems == null) {
      themeItems = new LinkedList<>();
    }
    if(themeItems.size() == 0) {
      loadDefaultThemes();
    }
    return themeItems;
  }
  /** 将模板皮肤转换为CustomThemeItem返回 */

  public List<CustomThemeItem> getTemplateItems() {
    List<CustomThemeItem> templateList = new LinkedList<>();
    String keyboardThemeConfig = "keyboard_theme_config";
    String json = ThemeUtils.readThemeJson(FotoApplication.getInstance(), keyboardThemeConfig);
    ArrayList<GroupThemeItem> groupThemeItems = ThemeUtils.parseThemeLabels(json);

    // 获取模板的信息
    GroupThemeItem gtLable = null;
    for (int i = 0; i < groupThemeItems.size(); i++) {
      gtLable = groupThemeItems.get(i);
      if (gtLable.getGroupName() != null && gtLable.getGroupName().equals("Template")) {
        break;
      }
    }

    // 模板的子皮肤全部取出来
    if(gtLable != null && gtLable.getCustomThemeItems() != null) {
      for (int i = 0; i < gtLable.getCustomThemeItems().size(); i++) {
        templateList.add(gtLable.getCustomThemeItems().get(i));
      }
    }

    return templateList;
  }

  /**
   * Scans every KeyboardSettings entry, without the id limit that loadDefaultThemes applies, and
   * builds a new item for the matching entry. It returns null when no entry has this id, and DIY
   * themes are not searched.
   */
  public CustomThemeItem getThemeItemById(int id) {
    CustomThemeItem item = null;
    if (KeyboardSettings.entries != null) {
      for (int j = 0; j < KeyboardSettings.entries.length; j++) {
        KeyboardSettings setting = KeyboardSettings.entries[j];
        if (id == setting.id) {
          item = new CustomThemeItem();
          item.setOriginThemeId(setting.id);
          item.setThemeId(setting.id);
          item.setThemeName(setting.name);
          item.setType(0);
          item.setMenuPreviewPotoPath(setting.menuPreviewPath);
          item.setPreviewPhotoPath(setting.previewPath);
        }
      }
    }
    return item;
  }

  private void loadDefaultThemes() {
    if (KeyboardSettings.entries != null) {
      for (int j = 0; j < KeyboardSettings.entries.length; j++) {
        KeyboardSettings setting = KeyboardSettings.entries[j];
        // Only ids below 100000 count as default themes; an entry with id 100000 or more is left
        // out of the list.
        if (setting.id < 100000) {
          CustomThemeItem item = new CustomThemeItem();
          item.setOriginThemeId(setting.id);
          item.setThemeId(setting.id);
          item.setThemeName(setting.name);
          item.setType(0);
          item.setMenuPreviewPotoPath(setting.menuPreviewPath);
          item.setPreviewPhotoPath(setting.previewPath);
          themeItems.add(item);
        }
      }
    }
    diyThemes = getDiyThemes();
    if (diyThemes != null) {
      for (int j = 0; j < diyThemes.size(); j++) {
        themeItems.add(diyThemes.get(j));
      }
    }
  }

  public ArrayList<CustomThemeItem> getDiyThemes() {
    if (diyThemes == null) {
      diyThemes = new ArrayList<CustomThemeItem>();
    }
    if(diyThemes.size() == 0){
      loadDiyThemes();
    }
    return diyThemes;
  }

  private void loadDiyThemes() {
    String json = ThemeUtils.readThemeJson(FotoApplication.getInstance(),"diy_wallpaper_theme");
    // A missing or empty stored JSON leaves diyThemes as it was, and a parse failure is only
    // logged, so the list stays empty.
    if (json != null && json.length() != 0) {
      try {
        JSONArray jsonArray;
        jsonArray = new JSONArray(json);
        diyThemes = (ArrayList<CustomThemeItem>) ThemeUtils.jsonToThemeItems(jsonArray);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  public void addDiyTheme(CustomThemeItem item) {
    int themeId = item.getThemeId();
    // Loads the defaults and the stored DIY themes first, so the new theme joins them.
    getThemeItems();
    // Any stored DIY theme with the same id is dropped from both lists, so an existing id is
    // replaced rather than duplicated. For example, adding id 7 when id 7 is already stored leaves
    // one id-7 DIY entry, now at the end.
    Iterator<CustomThemeItem> iterator = diyThemes.iterator();
    while (iterator.hasNext()) {
      CustomThemeItem customItem = iterator.next();
      if (themeId == customItem.getThemeId()) {
        iterator.remove();
        themeItems.remove(customItem);
      }
    }
    diyThemes.add(item);
    themeItems.add(item);
    // The whole DIY list is rewritten each time, under the key that loadDiyThemes reads.
    String diyThemesjson = ThemeUtils.themeItemsToJson(diyThemes);
    ThemeUtils.saveThemeJson("diy_wallpaper_theme",diyThemesjson);
  }

  /**
   * Maps a DIY theme id to the origin theme id it was built from; any id not found among the DIY
   * themes comes back unchanged. The getDiyThemes() call in the loop condition loads the DIY list
   * before diyThemes is read.
   */
  public int resolveThemeId(int themeId) {
    for (int i = 0; i < getDiyThemes().size(); i++) {
      CustomThemeItem item = diyThemes.get(i);
      if (themeId == item.getThemeId()) {
        return item.getOriginThemeId();
      }
    }
    return themeId;
  }
  /**
   * The JVM creates the single instance when getInstance first touches this holder class, and
   * class initialization runs only once.
   */
  private static class ThemeManagerHolder {
    public static final ThemeItemManager instance = new ThemeItemManager();
  }
}
