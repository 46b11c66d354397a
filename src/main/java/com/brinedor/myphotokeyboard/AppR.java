package com.brinedor.myphotokeyboard;

import com.brinedor.wallpaperkeyboard.R;

/**
 * The styleable arrays the keyboard's views read by index. They come from the declare-styleable
 * entries in res/values/attrs.xml, whose attr order gives the indexes.
 */
public class AppR {

    public static final class Styleable {

        /**
         * 27 attrs, read by CandidatesContainer and InputView.
         */
        public static final int[] CandidatesContainer = R.styleable.CandidatesContainer;

        /**
         * 12 attrs, read by AdEmojiView and EmojiView.
         */
        public static final int[] FuncationEmoji = R.styleable.FuncationEmoji;
    }
}
