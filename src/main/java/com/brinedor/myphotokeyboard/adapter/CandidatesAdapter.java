/*
 * Turns each candidate word into a tappable TextView for the list that InputView shows in place of
 * the keys. A tap first brings the keyboard and suggestion strip back, then hands the word to the
 * strip inside InputView. New views are styled once, and recycled views are only given a new word
 * and tap handler.
 */
package com.brinedor.myphotokeyboard.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.inputmethod.latin.InputView;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.brinedor.myphotokeyboard.utils.EventLogger;
import com.brinedor.wallpaperkeyboard.R;

import java.util.List;

/**
 * The full list of suggested words that InputView shows in the keys' place (the strip's arrow); a
 * tap puts the word in through the strip and brings the keys back.
 */
public class CandidatesAdapter extends BaseAdapter {
    /**
     * The list is kept by reference rather than copied, so getCount and getView read whatever it
     * holds at that moment, and position indexes it directly.
     */
    private final List<String> candidates;
    private final InputView inputView;
    private final int textColor;

    public CandidatesAdapter(List<String> candidates, InputView inputView, int textColor) {
        this.candidates = candidates;
        this.inputView = inputView;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        return candidates.size();
    }

    @Override
    public Object getItem(int position) {
        return candidates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id points to the same word only while the list
        // order stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView wordView = (TextView) convertView;
        // Size, padding and colour are set only when a view is first made; a recycled view from
        // this list already carries them.
        if (wordView == null) {
            wordView = new TextView(parent.getContext());
            wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            int padding = EventLogger.dpToPx(parent.getContext(), 12);
            wordView.setPadding(padding, padding, padding, padding);
            wordView.setTextColor(textColor);
        }
        final String word = candidates.get(position);
        wordView.setText(word);
        // A new listener is set on every bind, so a recycled view commits the word it shows now
        // rather than the one it showed before.
        wordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The strip is found under InputView by its id, so the view with that id must be
                // inside InputView's tree for the cast and the pick to work.
                inputView.showKeyboardAndSuggestions(View.VISIBLE);
                ((SuggestionStripView) inputView.findViewById(R.id.suggestion_strip_view)).pickSuggestion(word);
            }
        });
        return wordView;
    }
}
