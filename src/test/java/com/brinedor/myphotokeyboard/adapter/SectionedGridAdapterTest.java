/*
 * Checks how SectionedGridAdapter maps sections onto flat adapter positions. It uses an anonymous
 * adapter whose sections hold 3, 0 and 2 items, and which records the item index of the last item
 * bound. The first test reads header positions and span sizes from a 4-column GridLayoutManager.
 * The second binds one position and reads back the recorded index.
 */
package com.brinedor.myphotokeyboard.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionedGridAdapterTest {
    /**
     * Section sizes. The empty middle section gets neither a header nor items, so positions run:
     * header 0, three items, header 2, two items, for 1+3+1+2 = 7.
     */
    private final int[] sizes = {3, 0, 2};
    /** The item index the last bound item was given. */
    private int boundIndex = -1;

    /**
     * Only the abstract hooks are filled in. onCreateViewHolder returns null because the tests
     * build their own holders and never ask the adapter for one.
     */
    private final SectionedGridAdapter<RecyclerView.ViewHolder> adapter = new SectionedGridAdapter<RecyclerView.ViewHolder>() {
        @Override
        public int getSectionCount() {
            return sizes.length;
        }

        @Override
        public int getSectionItemCount(int section) {
            return sizes[section];
        }

        @Override
        public void bindSectionHeader(RecyclerView.ViewHolder holder, int sectionIndex) {
        }

        @Override
        public void bindSectionItem(RecyclerView.ViewHolder holder, int sectionIndex, int inSectionPos, int itemIndex) {
            boundIndex = itemIndex;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return null;
        }
    };

    @Test
    public void emptySectionsGetNoHeaderAndHeadersSpanTheRow() {
        assertEquals(7, adapter.getItemCount());
        // Position 4 is section 2's header because section 1 adds nothing, while position 1 is
        // section 0's first item.
        assertTrue(adapter.isHeaderPosition(0));
        assertTrue(adapter.isHeaderPosition(4));
        assertFalse(adapter.isHeaderPosition(1));

        GridLayoutManager grid = new GridLayoutManager(RuntimeEnvironment.getApplication(), 4);
        adapter.setGridLayoutManager(grid);
        // Headers take all 4 spans and ordinary items take 1.
        assertEquals(4, grid.getSpanSizeLookup().getSpanSize(4));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        assertEquals(4, grid.getSpanSizeLookup().getSpanSize(6)); // section 2 fills its row
    }

    @Test
    public void itemsAfterAHiddenSectionFollowTheItemsBeforeIt() {
        // Called before binding, in the order RecyclerView itself uses, so the test does not rely
        // on binding working without a prior count.
        adapter.getItemCount();
        // Position 5 is the first item after section 2's header at position 4.
        adapter.onBindViewHolder(new RecyclerView.ViewHolder(new View(RuntimeEnvironment.getApplication())) { }, 5);
        assertEquals(3, boundIndex); // section 2's first item comes after section 0's three
    }
}
