/*
 * Supplies rows for a skin-background picker, each a circular preview with overlays for selection
 * and download state. getView binds row 0 as the skin's own background: it is always counted as
 * local and previewed from a drawable named after the skin. Every other row takes a bare file name
 * from its item path and asks ThemeUtils whether that background is stored locally. Its preview
 * comes from a drawable whose name prefix depends on whether the skin type is "0". Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.brinedor.myphotokeyboard.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.myphotokeyboard.model.SkinBackgroundItem;
import com.brinedor.myphotokeyboard.skin.view.RingView;
import com.brinedor.myphotokeyboard.skin.model.SkinConfig;
import com.brinedor.myphotokeyboard.theme.ThemeUtils;
import com.brinedor.myphotokeyboard.utils.ThemeManager;
import com.brinedor.wallpaperkeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * skin background item adapter
 */
public class SkinBackgroundAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list reference, so getCount and
     * getView read that list directly.
     */
    private List<SkinBackgroundItem> skinItems = new ArrayList();
    private Context context;
    private String skinName;
    private SkinConfig skinConfig;

    /**
     * Scratch values overwritten on each getView call; they describe only the row bound last.
     */
    private Drawable previewDrawable = null;
    private boolean isLocal = false;

    public SkinBackgroundAdapter(Context context, SkinConfig skinConfig, List<SkinBackgroundItem> list) {
        this.context = context;
        this.skinItems = list;
        this.skinName = skinConfig.getName();
        this.skinConfig = skinConfig;
    }

    @Override
    public int getCount() {
        return skinItems.size();
    }

    @Override
    public Object getItem(int position) {
        return skinItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an item's id changes if it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String itemPath = this.skinItems.get(position).getPath();

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent; the holder caches the child views so recycled rows skip
            // the lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.template_skin_background_item, null);
            viewHolder.backgroundView = (SimpleDraweeView) convertView.findViewById(R.id.skin_background);
            viewHolder.selectedView = (SimpleDraweeView) convertView.findViewById(R.id.skin_background_selected);
            viewHolder.ringView = (RingView) convertView.findViewById(R.id.skin_background_ring_view);
            viewHolder.downloadView = (ImageView) convertView.findViewById(R.id.skin_background_download);
            viewHolder.transparentBgView = (SimpleDraweeView) convertView.findViewById(R.id.skin_background_half_transparent_bg);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // check item is local or online
        if (position == 0)
            isLocal = true;
        else {
            String url = ThemeManager.getBackgroundUrl(skinConfig.getType(), itemPath);
            // The last path segment up to its first dot becomes the name: a URL ending in
            // "/bg_3.jpg" gives "bg_3", and with no "/" the whole URL is used.
            String spliturl = url.substring(url.lastIndexOf("/")+1,url.length());
            String name = spliturl.split("\\.")[0];

            isLocal = ThemeUtils.isBackgroundLocal(skinName,position, name);
        }
        // if no local
        if (!isLocal) {
            viewHolder.downloadView.setVisibility(View.VISIBLE);
            viewHolder.transparentBgView.setImageResource(R.drawable.foto_skin_half_transparent_bg);
            viewHolder.transparentBgView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.downloadView.setVisibility(View.GONE);
            viewHolder.transparentBgView.setVisibility(View.GONE);
        }

        // if item is choosed
        if (skinItems.get(position).isSelected()) {
            viewHolder.selectedView.setImageResource(R.drawable.template_skin_item_bg);
            viewHolder.selectedView.setVisibility(View.VISIBLE);
        } else
            viewHolder.selectedView.setVisibility(View.GONE);

        previewDrawable = null;

        // show background
        if (position != 0) {

            // A controller is built from the old one with no image request, so the visible picture
            // is the hierarchy's background drawable set below.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(viewHolder.backgroundView.getController()).build();
            viewHolder.backgroundView.setController(controller);
            String splitname = itemPath.substring(itemPath.lastIndexOf("/") + 1, itemPath.length());
            String name = splitname.split("\\.")[0];

            // check pure color skin
            if ("0".equals(skinConfig.getType())) {
                String backgroundName = "theme_preview_bg_pure_" + name;
                int resId = ThemeUtils.getDrawableResId(context, backgroundName);
                previewDrawable = context.getResources().getDrawable(resId);
            } else {
                String backgroundName = "theme_preview_bg_nomal_" + name;
                int resId = ThemeUtils.getDrawableResId(context, backgroundName);
                previewDrawable = context.getResources().getDrawable(resId);
            }

            // A fresh circular hierarchy is built on every bind, replacing the one left on the
            // recycled view.
            RoundingParams rounding = new RoundingParams();
            rounding.setRoundAsCircle(true);
            GenericDraweeHierarchy draweeHierarchy = GenericDraweeHierarchyBuilder.newInstance(context.getResources()).
                    setRoundingParams(rounding).
                    setBackground(previewDrawable).build();

            viewHolder.backgroundView.setHierarchy(draweeHierarchy);

        } else {

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setOldController(viewHolder.backgroundView.getController()).build();
            viewHolder.backgroundView.setController(controller);
            // Row 0 uses the skin name instead of an item path, so skin "ocean" gives
            // "theme_preview_bg_ocean".
            String backgroundName = "theme_preview_bg_" + skinName;
            int resId = ThemeUtils.getDrawableResId(context, backgroundName);
            previewDrawable = context.getResources().getDrawable(resId);

            RoundingParams rounding = new RoundingParams();
            rounding.setRoundAsCircle(true);
            GenericDraweeHierarchy draweeHierarchy = GenericDraweeHierarchyBuilder.newInstance(context.getResources()).
                    setRoundingParams(rounding).
                    setBackground(previewDrawable).build();
            viewHolder.backgroundView.setHierarchy(draweeHierarchy);
        }

        return convertView;
    }

    /**
     * Holds the row's child views, found once at inflation and stored as the view's tag.
     */
    class ViewHolder {
        public SimpleDraweeView backgroundView;
        public SimpleDraweeView selectedView;
        public RingView ringView;
        public ImageView downloadView;
        public SimpleDraweeView transparentBgView;
    }

}
