/*
 * Checks ScriptUtils.isCharacterInScript for scripts looked up by language code in
 * LANGUAGE_SCRIPTS: letters of the script pass, while digits and signs fail. Script -1 accepts any
 * character, and an id the class doesn't know throws.
 */
package com.android.inputmethod.latin.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptUtilsTest {

    @Test
    public void scriptsAcceptTheirLettersOnly() {
        int latin = ScriptUtils.LANGUAGE_SCRIPTS.get("en");
        assertTrue(ScriptUtils.isCharacterInScript('é', latin));
        assertFalse(ScriptUtils.isCharacterInScript('7', latin));
        int cyrillic = ScriptUtils.LANGUAGE_SCRIPTS.get("ru");
        assertTrue(ScriptUtils.isCharacterInScript('ж', cyrillic));
        assertFalse(ScriptUtils.isCharacterInScript(0x0482, cyrillic)); // a cyrillic sign, no letter
        assertTrue(ScriptUtils.isCharacterInScript('%', -1));
    }

    @Test(expected = RuntimeException.class)
    public void unknownScriptThrows() {
        ScriptUtils.isCharacterInScript('a', 18);
    }
}
