package com.brinedor.myphotokeyboard.ui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.brinedor.wallpaperkeyboard.R;

/**
 * The art panel: pictures made of emoji rows from R.array.foto_art_emojis; a tap hands the
 * whole picture to the listener. One listener serves every art panel (setmEventListener).
 */
public class ArtEmojiView extends LinearLayout {

    private static ArtEmojiListener listener;

    public ArtEmojiView(Context context) {
        this(context, null);
    }

    public ArtEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.foto_panel_grid_layout, this);
        final String[] arts = getResources().getStringArray(R.array.foto_art_emojis);

        GridView gridView = (GridView) findViewById(R.id.panel_grid);
        gridView.setNumColumns(2);
        gridView.setAdapter(new ArrayAdapter<>(context, R.layout.foto_panel_text_cell, arts));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiClick(arts[position]);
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

    public static void setmEventListener(ArtEmojiListener eventListener) {
        listener = eventListener;
    }

    public interface ArtEmojiListener {
        void onEmojiClick(String art);
        void onKeyboardClick();
        void onDelete();
    }
}
