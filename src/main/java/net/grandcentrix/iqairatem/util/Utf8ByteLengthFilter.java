package net.grandcentrix.iqairatem.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits a text field to a number of bytes in UTF-8, the form in which the device stores its
 * name. Input that would pass the limit is cut at the last whole character that still fits.
 */
public class Utf8ByteLengthFilter implements InputFilter {
    private final int mMaxBytes;

    public Utf8ByteLengthFilter(int maxBytes) {
        mMaxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Bytes of the text that stays: everything of dest outside the replaced part.
        int keep = utf8Length(dest, 0, dstart) + utf8Length(dest, dend, dest.length());
        int available = mMaxBytes - keep;

        int used = 0;
        int i = start;
        while (i < end) {
            int codePoint = Character.codePointAt(source, i);
            int size = utf8Length(codePoint);
            if (used + size > available) {
                break;
            }
            used += size;
            i += Character.charCount(codePoint);
        }

        if (i >= end) {
            // Everything fits: keep the input as it is.
            return null;
        }
        return source.subSequence(start, i);
    }

    private static int utf8Length(CharSequence text, int from, int to) {
        int length = 0;
        for (int i = from; i < to; ) {
            int codePoint = Character.codePointAt(text, i);
            length += utf8Length(codePoint);
            i += Character.charCount(codePoint);
        }
        return length;
    }

    private static int utf8Length(int codePoint) {
        if (codePoint < 0x80) {
            return 1;
        } else if (codePoint < 0x800) {
            return 2;
        } else if (codePoint < 0x10000) {
            return 3;
        }
        return 4;
    }
}
