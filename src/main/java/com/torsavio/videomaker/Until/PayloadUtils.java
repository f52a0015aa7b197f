package com.torsavio.videomaker.Until;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of the values exchanged with the app's server: Base64 (no line breaks) of UTF-8 text.
 */
public class PayloadUtils {

    public static String encode(String text) {
        // NO_WRAP keeps the result on one line, e.g. "hi" becomes "aGk=".
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /**
     * Throws IllegalArgumentException when the text is not valid Base64.
     */
    public static String decode(String text) {
        // Bytes that are not valid UTF-8 become replacement characters rather than throwing.
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
