/*
 * Shows the fonts as one section of a sectioned grid under a title row, and applies a font when
 * its row is tapped. The base adapter calls bindSectionHeader and bindSectionItem, which dispatch
 * on the holder's viewType. createHolder inflates one layout per view type, and FontViewHolder
 * looks up that layout's child views. A tap clears every item's selected flag, marks the tapped
 * item, rebinds all rows, saves the font path and tells the keyboard and the host activity to
 * refresh. The context must be a MainActivity, because applyFont casts it to one.
 */
package com.brinedor.myphotokeyboard.font;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.brinedor.myphotokeyboard.adapter.SectionedGridAdapter;
import com.brinedor.myphotokeyboard.ui.KeyboardRefresher;
import com.brinedor.myphotokeyboard.ui.MainActivity;
import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.myphotokeyboard.utils.ThemeManager;
import com.brinedor.wallpaperkeyboard.R;

import java.util.ArrayList;

public class FontListAdapter extends SectionedGridAdapter {
    /**
     * View type codes read by createHolder, FontViewHolder and bindFontWithPayload; each one
     * decides which layout and which child views a holder has.
     */
    private final int fontViewType = -1;
    private final int titleViewType = -2;
    /**
     * The constructor stores the caller's list reference, so the selection flags set here change
     * the caller's FontItem objects too.
     */
    private ArrayList<FontItem> fonts = new ArrayList<>();
    private Context context;
    private SharedPreferences prefs;

    public FontListAdapter(Context context, ArrayList<FontItem> fonts) {
        this.context = context;
        this.fonts = fonts;
        prefs = context.getSharedPreferences("com.brinedor.fotoime.pref",
                Context.MODE_PRIVATE);
    }


    @Override
    public int getSectionCount() {
        // A null list reports zero sections and zero items. A non-null list, even an empty one,
        // reports one section.
        return fonts != null ? 1 : 0;
    }

    @Override
    public int getSectionItemCount(int section) {
        return fonts != null ? fonts.size() : 0;
    }

    @Override
    public int getSectionItemViewType(int section, int offset, int absPosition) {
        return super.getSectionItemViewType(section, offset, absPosition);
    }

    @Override
    public void bindSectionHeader(RecyclerView.ViewHolder holder, int position) {
        // The header position is passed on as the section index, which bindTitle does not use.
        bindTitle((FontViewHolder) holder, position);
    }

    @Override
    public void bindSectionItem(RecyclerView.ViewHolder holder, int sectionIndex, int inSectionPos, int itemIndex) {
        bindFontWithPayload((FontViewHolder) holder, sectionIndex, inSectionPos, itemIndex);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleTitle((FontViewHolder) holder, holder.getAdapterPosition());
    }

    public void bindTitle(FontViewHolder holder, int sectionIndex) {

        String name = context.getResources().getString(R.string.font_title_name);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Example: an empty title string makes the row GONE with 0 by 0 params; any other title
        // fills the width and wraps its height.
        if (name.length() > 0) {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.nameView.setText(name);
        } else {
            holder.itemView.setVisibility(View.GONE);
            params.height = 0;
            params.width = 0;

        }
        // Set on every bind because the header was inflated with a null parent, which drops the
        // root layout params from the XML.
        holder.itemView.setLayoutParams(params);

    }

    public void recycleTitle(FontViewHolder holder, int sectionIndex) {
    }


    /**
     * Only font holders are bound; other view types are left as they are. inSectionPos indexes
     * fonts directly, so it must lie in 0..fonts.size()-1. sectionIndex and itemIndex are not used.
     */
    public void bindFontWithPayload(FontViewHolder holder, int sectionIndex, int inSectionPos, int itemIndex) {
        int viewType = holder.viewType;
        switch (viewType) {
            case fontViewType:
                bindFontItem(holder, inSectionPos, fonts);
                break;
        }
    }

    private void bindFontItem(FontViewHolder holder, int position, final ArrayList<FontItem> fontList) {
        final FontItem item = fontList.get(position);
        fillFontItem(holder, item);
        // The listener is replaced on every bind, so a recycled row always acts on the item it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag first keeps at most one font selected, because applyFont
                // then flips the tapped item from false to true.
                if (ThemeManager.showPipInfoIfNeeded(context)) {
                    for (FontItem each : fontList) {
                        each.setSelected(false);
                    }
                    applyFont(item);
                }
            }
        });
    }


    private void fillFontItem(FontViewHolder holder, FontItem item) {
        holder.nameView.setText(item.getDisplayName());
        holder.firstPreview.setTypeface(item.getTypeface());
        holder.secondPreview.setTypeface(item.getTypeface());
        holder.thirdPreview.setTypeface(item.getTypeface());
        // Both branches are needed because a recycled row may still show the check mark of the
        // item it showed before.
        if (item.isSelected()) {
            holder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIcon.setVisibility(View.GONE);
        }
    }

    private void applyFont(FontItem item) {
        // This toggles rather than sets. The click handler clears all flags first, so here the
        // result is always true.
        item.setSelected(!item.isSelected());
        // Rebinds every row, so the previous selection's check mark disappears.
        notifyDataSetChanged();
        // Saved before the broadcast and the refresh calls, so anything they trigger that reads
        // the stored font path sees the new one.
        PreferenceHelper.setFontStylePath(item.getPath());
        if (context != null) {
            Intent intent = new Intent("com.brinedor.wallpaperkeyboard.update.theme.action");
            context.sendBroadcast(intent);
        }
        KeyboardRefresher.getInstance().refresh();
        KeyboardRefresher.getInstance().refresh();
        // Throws ClassCastException if the adapter was built with any other kind of Context.
        MainActivity mainActivity = (MainActivity) context;
        if (mainActivity != null) {
            mainActivity.openPreview(0, 0);
        }
        FlurryAgent.logEvent("font_change");
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        return createHolder(viewGroup, viewType);
    }

    public FontViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case fontViewType:
                // Inflated with no parent, so the XML root layout params are dropped. bindTitle
                // sets params for the title row, and RecyclerView supplies default params for font
                // rows.
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.font_select_item, null, false);
                break;
            case titleViewType:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.foto_theme_selection_title, null, false);
                break;
        }
        return new FontViewHolder(view, viewType);
    }

    /**
     * Holds the child views of one row. Which fields are filled depends on viewType, so a title
     * holder has only nameView and its other view fields stay null.
     */
    public class FontViewHolder extends RecyclerView.ViewHolder {
        public TextView firstPreview;
        public TextView secondPreview;
        public TextView thirdPreview;
        public TextView nameView;
        public ImageView selectedIcon;
        public int viewType;

        public FontViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == fontViewType) {
                nameView = (TextView) itemView.findViewById(R.id.font_name);
                firstPreview = (TextView) itemView.findViewById(R.id.font_show_font_first);
                secondPreview = (TextView) itemView.findViewById(R.id.font_show_font_second);
                thirdPreview = (TextView) itemView.findViewById(R.id.font_show_font_third);
                selectedIcon = (ImageView) itemView.findViewById(R.id.font_selected);
            } else if (viewType == titleViewType) {
                nameView = (TextView) itemView.findViewById(R.id.foto_theme_selection_title);
            }

        }


    }


}
