/*
 * Tests whether a code point belongs to a writing script that a small integer identifies, using
 * fixed Unicode ranges. LANGUAGE_SCRIPTS maps language codes to those integers for use with
 * isCharacterInScript. Going by the switch, 11 is Latin, 6 is Greek and 3 is Cyrillic.
 */
package com.android.inputmethod.latin.utils;

import java.util.TreeMap;

public class ScriptUtils {
    /**
     * The map is public and mutable, and its keys are kept sorted. get returns null for a language
     * that is not listed.
     */
    public static final TreeMap<String, Integer> LANGUAGE_SCRIPTS = new TreeMap<>();

    static {
        LANGUAGE_SCRIPTS.put("cs", 11);
        LANGUAGE_SCRIPTS.put("da", 11);
        LANGUAGE_SCRIPTS.put("de", 11);
        LANGUAGE_SCRIPTS.put("el", 6);
        LANGUAGE_SCRIPTS.put("en", 11);
        LANGUAGE_SCRIPTS.put("es", 11);
        LANGUAGE_SCRIPTS.put("fi", 11);
        LANGUAGE_SCRIPTS.put("fr", 11);
        LANGUAGE_SCRIPTS.put("hr", 11);
        LANGUAGE_SCRIPTS.put("it", 11);
        LANGUAGE_SCRIPTS.put("lt", 11);
        LANGUAGE_SCRIPTS.put("lv", 11);
        LANGUAGE_SCRIPTS.put("nb", 11);
        LANGUAGE_SCRIPTS.put("nl", 11);
        LANGUAGE_SCRIPTS.put("pt", 11);
        LANGUAGE_SCRIPTS.put("sl", 11);
        LANGUAGE_SCRIPTS.put("ru", 3);
    }

    /**
     * Script -1 accepts every code point, and 0 through 17 select ranges. Any other value throws.
     */
    public static boolean isCharacterInScript(int codePoint, int script) {
        switch (script) {
            case -1:
                return true;

            // check arabic
            case 0:
                // Covers five ranges, from the base Arabic block through the presentation-form
                // blocks at FB50 and FE70.
                return (codePoint >= 0x0600 && codePoint <= 0x06FF) ||
                        (codePoint >= 0x0750 && codePoint <= 0x07BF) ||
                        (codePoint >= 0x08A0 && codePoint <= 0x08FF) ||
                        (codePoint >= 0xFB50 && codePoint <= 0xFDFF) ||
                        (codePoint >= 0xFE70 && codePoint <= 0xFEFF);

            // check armenian
            case 1:
                return (codePoint >= 0x0530 && codePoint <= 0x058F) ||
                        (codePoint >= 0xFB13 && codePoint <= 0xFB17);

            // check bengali
            case 2:
                return (codePoint >= 0x0980 && codePoint <= 0x09FF);

            // check cyrillic
            case 3:
                // Both conditions must hold. The range is the Cyrillic block plus its supplement,
                // and isLetter drops signs, e.g. U+0482 returns false.
                return (codePoint >= 0x0400 && codePoint <= 0x052F) &&
                        Character.isLetter(codePoint);

            // check devanagari
            case 4:
                return (codePoint >= 0x0900 && codePoint <= 0x097F);

            // check georgian
            case 5:
                return (codePoint >= 0x10A0 && codePoint <= 0x10FF) ||
                        (codePoint >= 0x2D00 && codePoint <= 0x2D2F);

            // check greek
            case 6:
                // Covers the Greek block and the extended block at 1F00, plus the single code
                // point 0x00F2.
                return (codePoint >= 0x0370 && codePoint <= 0x03FF) ||
                        (codePoint >= 0x1F00 && codePoint <= 0x1FFF) ||
                        codePoint == 0x00F2;

            // check hebrew
            case 7:
                return (codePoint >= 0x0590 && codePoint <= 0x05FF) ||
                        (codePoint >= 0xFB1D && codePoint <= 0xFB4F);

            // check kannada
            case 8:
                return (codePoint >= 0x0C80 && codePoint <= 0x0CFF);

            // check khmer
            case 9:
                return (codePoint >= 0x1780 && codePoint <= 0x17FF) ||
                        (codePoint >= 0x19E0 && codePoint <= 0x19FF);

            // check lao
            case 10:
                return (codePoint >= 0x0E80 && codePoint <= 0x0EFF);

            // check latin
            case 11:
                // There is no lower bound, so any letter up to 0x02AF passes. Example: 'A' (0x41)
                // and 'é' (0xE9) return true, while '5' and 0x1E00 return false.
                return (codePoint <= 0x02AF && Character.isLetter(codePoint));

            // check malayalam
            case 12:
                return (codePoint >= 0x0D00 && codePoint <= 0x0D7F);

            // check myanmar
            case 13:
                // Covers the main Myanmar block plus the two extension blocks at AA60 and A9E0.
                return (codePoint >= 0x1000 && codePoint <= 0x109F) ||
                        (codePoint >= 0xAA60 && codePoint <= 0xAA7F) ||
                        (codePoint >= 0xA9E0 && codePoint <= 0xA9FF);

            // check sinhala
            case 14:
                return (codePoint >= 0x0D80 && codePoint <= 0x0DFF);

            // check tamil
            case 15:
                return (codePoint >= 0x0B80 && codePoint <= 0x0BFF);

            // check telugu
            case 16:
                return (codePoint >= 0x0C00 && codePoint <= 0x0C7F);

            // check thai
            case 17:
                return (codePoint >= 0x0E00 && codePoint <= 0x0E7F);

            default:
                // Unknown script ids raise an unchecked exception, so callers must pass a value
                // from -1 to 17.
                throw new RuntimeException("Impossible value of script: " + script);
        }
    }
}
