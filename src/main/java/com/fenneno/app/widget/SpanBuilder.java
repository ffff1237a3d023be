package com.fenneno.app.widget;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * SpannableStringBuilder that appends a text together with one span covering just that text.
 */
public class SpanBuilder extends SpannableStringBuilder {

    public SpanBuilder append(CharSequence text, Object span) {
        append(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
