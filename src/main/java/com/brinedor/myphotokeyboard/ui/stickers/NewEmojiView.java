package com.brinedor.myphotokeyboard.ui.stickers;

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
 * The sticker panel: the sticker images at the addresses of R.array.foto_sticker_urls, shown by
 * Fresco; a tap hands the sticker's address to the listener.
 */
public class NewEmojiView extends LinearLayout {

    private NewEmojiListener listener;

    public NewEmojiView(Context context) {
        this(context, null);
    }

    public NewEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.foto_panel_grid_layout, this);
        final String[] stickerUrls = getResources().getStringArray(R.array.foto_sticker_urls);

        GridView gridView = (GridView) findViewById(R.id.panel_grid);
        gridView.setNumColumns(3);
        gridView.setAdapter(new ArrayAdapter<String>(context, R.layout.foto_panel_image_cell, stickerUrls) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SimpleDraweeView stickerView = (SimpleDraweeView) convertView;
                if (stickerView == null) {
                    stickerView = (SimpleDraweeView) LayoutInflater.from(getContext())
                            .inflate(R.layout.foto_panel_image_cell, parent, false);
                }
                stickerView.setController(Fresco.newDraweeControllerBuilder()
                        .setUri(Uri.parse(getItem(position)))
                        .setAutoPlayAnimations(true)
                        .setOldController(stickerView.getController())
                        .build());
                return stickerView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiClick(stickerUrls[position]);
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

    public void setEventListener(NewEmojiListener listener) {
        this.listener = listener;
    }

    public interface NewEmojiListener {
        void onEmojiClick(String stickerUrl);
        void onKeyboardClick();
        void onDelete();
    }
}
