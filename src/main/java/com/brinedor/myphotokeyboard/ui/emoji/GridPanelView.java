/*
 * Builds a keyboard panel from a layout that holds a grid and two buttons. The constructor fills
 * the grid from a string array, either as text cells or as Fresco image cells that load each
 * string as a URI. It routes grid taps, the delete button and the back-to-keys button to three
 * abstract hooks. Subclasses pick the array, the column count and the cell kind in their super
 * call, and decide what each hook does.
 */
package com.brinedor.myphotokeyboard.ui.emoji;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.wallpaperkeyboard.R;

/**
 * A keyboard panel of one grid of items from a string array, with a delete and a back-to-keys
 * button. Items are texts, or addresses of images that Fresco shows (animated ones play); each
 * panel says what a tap does.
 */
public abstract class GridPanelView extends LinearLayout {

    protected GridPanelView(Context context, AttributeSet attrs, int itemsId, int columns, boolean images) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.foto_panel_grid_layout, this);
        // Final, so the click listener below reads the same array the adapter shows: grid position
        // n is always items[n].
        final String[] items = getResources().getStringArray(itemsId);

        GridView gridView = (GridView) findViewById(R.id.panel_grid);
        gridView.setNumColumns(columns);
        // Text cells use ArrayAdapter's own getView, which writes each string into the cell
        // layout, so that layout must be a TextView.
        gridView.setAdapter(images ? new ArrayAdapter<String>(context, R.layout.foto_panel_image_cell, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is kept and only its controller is replaced; setOldController
                // lets Fresco reuse the cell's previous controller where it can.
                SimpleDraweeView imageView = (SimpleDraweeView) convertView;
                if (imageView == null) {
                    imageView = (SimpleDraweeView) LayoutInflater.from(getContext())
                            .inflate(R.layout.foto_panel_image_cell, parent, false);
                }
                imageView.setController(Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(getItem(position)))
                        .setAutoPlayAnimations(true)
                        .setOldController(imageView.getController())
                        .build());
                return imageView;
            }
        } : new ArrayAdapter<>(context, R.layout.foto_panel_text_cell, items));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemTapped(items[position]);
            }
        });

        findViewById(R.id.panel_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeleteTapped();
            }
        });
        findViewById(R.id.panel_back_keyboard).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyboardTapped();
            }
        });
    }

    protected abstract void onItemTapped(String item);

    protected abstract void onDeleteTapped();

    protected abstract void onKeyboardTapped();
}
