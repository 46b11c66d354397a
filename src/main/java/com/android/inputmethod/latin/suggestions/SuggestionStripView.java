package com.android.inputmethod.latin.suggestions;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinedor.myphotokeyboard.theme.apk.ApkThemeManager;
import com.brinedor.wallpaperkeyboard.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of suggested words above the keys (inside CandidatesContainer); a tap on a word tells
 * the listener. It opens no panel of its own: the full list takes the keys' place instead
 * (InputView.showSuggestions).
 */
public class SuggestionStripView extends RelativeLayout implements View.OnClickListener {
    private static final int MAX_WORDS_IN_STRIP = 3;

    private final List<String> mSuggestedWords = new ArrayList<String>();
    private final int labelColor;
    private LinearLayout wordsView;
    private Listener listener;

    public SuggestionStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The words take the label colour of the strip's style, or the APK theme's, as InputView's
        // full list does.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CandidatesContainer, R.attr.candidateViewStyle, R.style.CandidatesContainer);
        int textColorResId = a.getResourceId(R.styleable.CandidatesContainer_candidatesLabelColor, R.color.label_color);
        a.recycle();
        int themeColor = ApkThemeManager.getColorByName("colorSuggested");
        labelColor = (themeColor != 0) ? themeColor : getResources().getColor(textColorResId);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wordsView = (LinearLayout) findViewById(R.id.suggestion_words);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the first words of the list in the strip; all of them stay for the full list.
     */
    public void setSuggestions(List<String> words) {
        mSuggestedWords.clear();
        mSuggestedWords.addAll(words);
        wordsView.removeAllViews();
        for (int i = 0; i < mSuggestedWords.size() && i < MAX_WORDS_IN_STRIP; i++) {
            TextView wordView = new TextView(getContext());
            wordView.setText(mSuggestedWords.get(i));
            wordView.setTextColor(labelColor);
            wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            wordView.setGravity(Gravity.CENTER);
            wordView.setSingleLine();
            wordView.setOnClickListener(this);
            wordsView.addView(wordView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
    }

    public List<String> getmSuggestedWords() {
        return mSuggestedWords;
    }

    public void pickSuggestion(String word) {
        if (listener != null) {
            listener.pickSuggestion(word);
        }
    }

    @Override
    public void onClick(View v) {
        pickSuggestion(((TextView) v).getText().toString());
    }

    public void updateVisibility(int visibility) {
        setVisibility(visibility);
    }

    public boolean isPanelShowing() {
        return false;
    }

    public void dismissPanel() {
    }

    public interface Listener {
        void pickSuggestion(String word);
    }
}
