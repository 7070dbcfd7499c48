package com.obnelix.utils;

/**
 * Counts the characters of a text as the user sees them: every character (Chinese, letter, digit,
 * punctuation, emoji) counts once, whitespace does not count.
 */
public class CountCharacter {

    public static int getContentCount(String content) {
        if (content == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < content.length(); ) {
            int codePoint = content.codePointAt(i);
            if (!Character.isWhitespace(codePoint)) {
                count++;
            }
            i += Character.charCount(codePoint);
        }
        return count;
    }
}
