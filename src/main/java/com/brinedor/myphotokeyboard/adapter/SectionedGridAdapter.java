/*
 * Flattens sections into one RecyclerView position list in which each shown section takes a header
 * position followed by its item positions. getItemCount rebuilds the shared sectionStarts map from
 * the subclass's counts. isHeaderPosition, locateSection, getItemViewType, the span lookup and
 * onBindViewHolder all read that map, so their answers are current only once getItemCount has run
 * after counts change. Subclasses supply counts, view types, spans and binding.
 */
package com.brinedor.myphotokeyboard.adapter;

import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.List;

public abstract class SectionedGridAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private GridLayoutManager gridLayoutManager;
    // header position -> section index
    private final ArrayMap<Integer, Integer> sectionStarts = new ArrayMap<Integer, Integer>();
    /**
     * Stays false unless changed, so a section with a count of zero or less gets neither a header
     * nor item positions.
     */
    private boolean showEmptySections;

    public SectionedGridAdapter() {
    }

    /**
     * True only for positions recorded as headers by the latest getItemCount.
     */
    public final boolean isHeaderPosition(final int position) {
        return sectionStarts.get(position) != null;
    }

    @Override
    public final int getItemCount() {
        // Rebuilt on every call. With counts 3, 0, 2 and empty sections hidden, the map becomes
        // {0→0, 4→2} and the total is 7: header 0, items 1–3, header 4, items 5–6.
        sectionStarts.clear();
        int pos = 0;

        for (int s = 0; s < getSectionCount(); s++) {
            final int sectionItemCount = getSectionItemCount(s);
            if (!showEmptySections && sectionItemCount <= 0) {
                continue;
            }
            sectionStarts.put(pos, s);
            pos += sectionItemCount + 1; // num items + 1
        }

        return pos;
    }

    public final void setGridLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
        if (gridLayoutManager != null) {
            // Headers fill the whole row; item widths follow the section rules below.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (isHeaderPosition(position)) {
                        return SectionedGridAdapter.this.gridLayoutManager.getSpanCount();
                    } else {
                        final int[] sect = locateSection(position);
                        // The header is position minus the in-section offset minus 1, and its key
                        // index plus 1 counts the headers so far. For position 5 in the example
                        // above this gives header 4, key index 1 and index 5 − 2 = 3.
                        int index = position - (sectionStarts.indexOfKey(position - sect[1] - 1) + 1);

                        // Items of sections 1, 2 and 7 span the full row whatever
                        // getSectionItemSpan returns.
                        if (sect[0] == 1||sect[0] == 7||sect[0] == 2) {
                            return SectionedGridAdapter.this.gridLayoutManager.getSpanCount();
                        }
                        return getSectionItemSpan(SectionedGridAdapter.this.gridLayoutManager.getSpanCount(), sect[0], sect[1], index);
                    }
                }
            });
        }
    }

    /**
     * By default section 0 items take one column and all other sections' items take two; the
     * remaining arguments are for overrides.
     */
    protected int getSectionItemSpan(int spanCount, int sectionIndex, int inSectionPos, int itemIndex) {
        int spanSize;
        if(0 == sectionIndex)
            spanSize = 1;
        else
            spanSize = 2;

        return spanSize;
    }

    /**
     * Returns the section index and the position within that section for the given adapter position.
     */
    private int[] locateSection(final int position) {
        // Walks header keys in ascending order, which ArrayMap's hash-sorted storage gives for
        // non-negative Integer keys, and keeps the last header strictly before the position. With
        // headers 0 and 4, position 5 yields {2, 0}. The position must lie after the first header
        // and not on a header.
        synchronized (sectionStarts) {
            Integer matchPos = -1;
            for (Integer sectPos : sectionStarts.keySet()) {
                if (position > sectPos) {
                    matchPos = sectPos;
                } else {
                    break;
                }
            }
            return new int[]{sectionStarts.get(matchPos), position - matchPos - 1};
        }
    }

    /**
     * Returns the number of sections.
     */
    public abstract int getSectionCount();

    /**
     * Returns the number of items in the section, not counting its header.
     */
    public abstract int getSectionItemCount(int section);

    /**
     * If more view types are needed than just the item and section header, then override this and
     * {@link #getHeaderViewType(int)}
     */
    public int getSectionItemViewType(final int section, final int relativePosition, final int absolutePosition) {
        // The defaults -1 and -2 keep item and header view types apart when neither method is
        // overridden.
        return -1;
    }

    /**
     * If more view types are needed than just the item and section header, then override this and
     * {@link #getSectionItemViewType(int, int, int)}
     */
    public int getHeaderViewType(final int section) {
        return -2;
    }

    @Deprecated
    @Override
    public final int getItemViewType(final int position) {
        if (isHeaderPosition(position)) {
            return getHeaderViewType(sectionStarts.get(position));
        } else {
            final int[] sect = locateSection(position);
            // Items are typed by section, in-section position and the same cross-section index
            // used for binding.
            return getSectionItemViewType(sect[0], sect[1], position - (sectionStarts.indexOfKey(position - sect[1] - 1) + 1));
        }
    }

    @Deprecated
    @Override
    public final void onBindViewHolder(final VH holder, final int position) {
        // Staggered params let headers be marked full span. A view already holding staggered
        // params is changed in place, while params created here for grid-params views are attached
        // only in the item branch.
        StaggeredGridLayoutManager.LayoutParams staggeredLayoutParams = null;
        if(holder.itemView.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            staggeredLayoutParams = new StaggeredGridLayoutManager.LayoutParams(
                    StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                    StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
            );
        } else if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams){
            staggeredLayoutParams = (StaggeredGridLayoutManager.LayoutParams)holder.itemView.getLayoutParams();
        }
        if (isHeaderPosition(position)) {
            if (staggeredLayoutParams != null) {
                staggeredLayoutParams.setFullSpan(true);
            }
            final int sect = sectionStarts.get(position);
            bindSectionHeader(holder, sect);
        } else {
            if (staggeredLayoutParams != null) {
                staggeredLayoutParams.setFullSpan(false);
            }
            final int[] sect = locateSection(position);
            // Less the headers shown up to here: hidden empty sections have none.
            int index = position - (sectionStarts.indexOfKey(position - sect[1] - 1) + 1);
            bindSectionItem(holder, sect[0], sect[1], index);
            if (staggeredLayoutParams != null) {
                holder.itemView.setLayoutParams(staggeredLayoutParams);
            }
        }
    }

    @Deprecated
    @Override
    public final void onBindViewHolder(final VH holder, final int position, final List<Object> payloads) {
        // The base implementation forwards to the two-argument onBindViewHolder, so payloads are
        // ignored and every bind is a full bind.
        super.onBindViewHolder(holder, position, payloads);
    }

    public abstract void bindSectionHeader(VH holder, int sectionIndex);

    /**
     * inSectionPos counts from 0 within the section; itemIndex counts items across all shown
     * sections, without headers.
     */
    public abstract void bindSectionItem(VH holder, int sectionIndex, int inSectionPos, int itemIndex);

}
