/*
 * Colors the first case-insensitive occurrence of a search string inside a text and shows the
 * result in a TextView, returning the plain string when there is no match.
 */
package com.talletia.videoplayer.format;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

public class PrefixHighlighter {
    private final int mPrefixHighlightColor;
    private ForegroundColorSpan mPrefixColorSpan;

    public PrefixHighlighter(int color) {
        mPrefixHighlightColor = color;
    }

    public void setText(TextView view, String fullString, String prefix) {
        view.setText(apply(fullString, prefix));
    }

    public CharSequence apply(final String fullString, final String prefix) {
        // Both strings are lowercased so matching ignores case, and the match may sit anywhere,
        // not only at the start: "Holiday" with "DAY" colors characters 4 to 7.
        int prefixPos = fullString.toLowerCase().indexOf(prefix.toLowerCase());
        if (prefixPos == -1) return fullString;
        if (mPrefixColorSpan == null) {
            mPrefixColorSpan =
                    new ForegroundColorSpan(mPrefixHighlightColor);
        }
        SpannableString highlightPrefix =
                new SpannableString(fullString);
        highlightPrefix.setSpan(mPrefixColorSpan, prefixPos, prefixPos + prefix.length(), 0);
        return highlightPrefix;
    }
}
