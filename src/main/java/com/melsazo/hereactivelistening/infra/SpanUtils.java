/*
 * Turns a TextView whose text marks one span with a pair of "@$@" tags into text where that span
 * is clickable and the tags are gone. Taps on the span go to the caller's SpanClickListener, and
 * the span uses the app's link color. If the tags don't form a usable pair, the whole tag-stripped
 * text becomes clickable instead.
 */
package com.melsazo.hereactivelistening.infra;

import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.melsazo.hereactivelistening.R;

public class SpanUtils {
    private static final String logTag = SpanUtils.class.getSimpleName();

    /**
     * Callback invoked with the clicked view when the user taps the span.
     */
    public interface SpanClickListener {
        void onSpanClicked(View view);
    }

    /**
     * Makes the part of the TextView's text between two "@$@" tags clickable, removing the tags.
     */
    public static void getClickableStringRes(final TextView textView, final SpanClickListener listener) {
        final CharSequence cs = textView.getText();
        final String originalStringWithTags = cs.toString();

        final int baseSpanTagLength = "@$@".length();

        textView.setLinkTextColor(ContextCompat.getColor(textView.getContext(), R.color.linkTextColor));

        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                listener.onSpanClicked(view);
            }

            // Paints the span in the link color set above; because it skips the superclass call,
            // it also drops the default underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
            }
        };


        try {
            // Example: "Tap @$@here@$@ now" gives a start of 4. The closing tag is found at 11,
            // and 11 minus 3 gives an end of 8, so in "Tap here now" the span covers 4 to 8, the
            // word "here". With no tags the start is -1 and the end -4; with one tag the end is
            // -4. setSpan rejects these, and the catch takes over.
            final int spanStartPosition = originalStringWithTags.indexOf("@$@");

            // Must be shifted back by 3 characters since the tags have since been deleted
            int spanEndPosition = originalStringWithTags.indexOf("@$@", spanStartPosition + 1) - baseSpanTagLength;

            String spannableString = originalStringWithTags.replace("@$@", "");

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannableString);
            spannableStringBuilder.setSpan(clickable, spanStartPosition, spanEndPosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(spannableStringBuilder);
        } catch (Exception e) {
            Log.e(logTag, "Error adding spans to string '" + cs + "'", e);

            // Assume the span goes the whole length of the string, trying to reduce potential errors.
            String spannableString = textView.getText().toString().replace("@$@", "");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spannableString);
            spannableStringBuilder.setSpan(clickable, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            textView.setText(spannableStringBuilder);
        }

        // Enable this new content to be clickable
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
