package com.brinedor.myphotokeyboard.ui.gif;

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
 * The GIF panel: the GIFs at the addresses of R.array.foto_gif_urls, played by Fresco; a tap
 * hands the GIF's address to the listener.
 */
public class GifShowView extends LinearLayout {

    private GifShowListener listener;

    public GifShowView(Context context) {
        this(context, null);
    }

    public GifShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.foto_panel_grid_layout, this);
        final String[] gifUrls = getResources().getStringArray(R.array.foto_gif_urls);

        GridView gridView = (GridView) findViewById(R.id.panel_grid);
        gridView.setNumColumns(3);
        gridView.setAdapter(new ArrayAdapter<String>(context, R.layout.foto_panel_image_cell, gifUrls) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SimpleDraweeView gifView = (SimpleDraweeView) convertView;
                if (gifView == null) {
                    gifView = (SimpleDraweeView) LayoutInflater.from(getContext())
                            .inflate(R.layout.foto_panel_image_cell, parent, false);
                }
                gifView.setController(Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(getItem(position)))
                        .setAutoPlayAnimations(true)
                        .setOldController(gifView.getController())
                        .build());
                return gifView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onGifClick(gifUrls[position]);
                }
            }
        });

        findViewById(R.id.panel_delete).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
        findViewById(R.id.panel_back_keyboard).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onKeyboardClick();
                }
            }
        });
    }

    public void setmListener(GifShowListener listener) {
        this.listener = listener;
    }

    public interface GifShowListener {
        void onGifClick(String gifUrl);
        void onKeyboardClick();
        void onDelete();
    }
}
