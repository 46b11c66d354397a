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
 * The face panel: text faces from R.array.foto_face_emojis; a tap hands the face to the
 * listener as written.
 */
public class FaceEmojiView extends LinearLayout {

    private FaceEmojiListener listener;

    public FaceEmojiView(Context context) {
        this(context, null);
    }

    public FaceEmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.foto_panel_grid_layout, this);
        final String[] faces = getResources().getStringArray(R.array.foto_face_emojis);

        GridView gridView = (GridView) findViewById(R.id.panel_grid);
        gridView.setNumColumns(3);
        gridView.setAdapter(new ArrayAdapter<>(context, R.layout.foto_panel_text_cell, faces));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onEmojiClick(faces[position]);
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

    public void setEventListener(FaceEmojiListener listener) {
        this.listener = listener;
    }

    public interface FaceEmojiListener {
        void onDelete();
        void onEmojiClick(String face);
        void onKeyboardClick();
    }
}
