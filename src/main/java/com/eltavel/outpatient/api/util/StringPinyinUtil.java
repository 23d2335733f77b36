/*
 * Builds a string of upper-case pinyin initials from Chinese text, keeping every other character
 * as it is.
 */
package com.eltavel.outpatient.api.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public final class StringPinyinUtil {

    private StringPinyinUtil() {
    }

    /**
     * The first letter of the pinyin of each Chinese character, upper case; other characters
     * stay as they are.
     */
    public static String toFirstChar(String str) {
        // null gives null; an empty string gives an empty string.
        if (str == null) {
            return null;
        }
        // A new format is built on each call, with upper case and no tones, so each initial is a
        // plain capital letter.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder result = new StringBuilder();
        // Works char by char, so a character outside the Basic Multilingual Plane arrives as two
        // surrogate chars, and each is kept as it is.
        for (char c : str.toCharArray()) {
            String[] pinyins = null;
            try {
                // Returns null for a char with no pinyin, such as a digit or Latin letter.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // The checked exception is rethrown unchecked so that the method declares none.
                throw new IllegalStateException(e);
            }
            // A character with several readings takes its first one; a non-Chinese char is kept
            // with its case unchanged, so "x光" becomes "xG".
            result.append(pinyins != null && pinyins.length > 0 ? pinyins[0].charAt(0) : c);
        }
        return result.toString();
    }
}
