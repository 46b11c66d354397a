package com.brinedor.myphotokeyboard.font;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brinedor.myphotokeyboard.utils.PreferenceHelper;
import com.brinedor.wallpaperkeyboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The main screen's font tab: one row for each font shipped under assets/fonts, named from the
 * font file itself. The row whose path is the stored font style path starts selected.
 */
public class FontFragment extends Fragment {
    private static final String FONT_DIR = "fonts";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        RecyclerView fontList = (RecyclerView) inflater.inflate(R.layout.foto_font_fragment,
                container, false);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        fontList.setLayoutManager(layoutManager);
        FontListAdapter adapter = new FontListAdapter(getActivity(), loadFonts(getActivity()));
        adapter.setGridLayoutManager(layoutManager);
        fontList.setAdapter(adapter);
        return fontList;
    }

    /**
     * FontNameLoader and the keyboard read fonts by file path, so each font is copied once from
     * the assets to files/fonts. A font that cannot be copied or read is left out.
     */
    private ArrayList<FontItem> loadFonts(Context context) {
        ArrayList<FontItem> fonts = new ArrayList<>();
        File dir = new File(context.getFilesDir(), FONT_DIR);
        dir.mkdirs();
        String selectedPath = PreferenceHelper.getFontStylePath();
        String[] names;
        try {
            names = context.getAssets().list(FONT_DIR);
        } catch (IOException e) {
            e.printStackTrace();
            return fonts;
        }
        for (String name : names) {
            File file = new File(dir, name);
            try {
                if (!file.exists()) {
                    copyAsset(context, FONT_DIR + "/" + name, file);
                }
                FontNameLoader.getInstance().load(file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            FontItem item = new FontItem();
            item.setPath(file.getPath());
            item.setDisplayName(FontNameLoader.getInstance().getName());
            item.setTypeface(Typeface.createFromFile(file));
            item.setSelected(file.getPath().equals(selectedPath));
            fonts.add(item);
        }
        return fonts;
    }

    /**
     * Writes to a temporary file first, so an interrupted copy never leaves a partial font under
     * the final name.
     */
    private static void copyAsset(Context context, String assetName, File dest) throws IOException {
        File temp = new File(dest.getPath() + ".tmp");
        InputStream in = context.getAssets().open(assetName);
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        if (!temp.renameTo(dest)) {
            throw new IOException("Cannot rename " + temp);
        }
    }
}
