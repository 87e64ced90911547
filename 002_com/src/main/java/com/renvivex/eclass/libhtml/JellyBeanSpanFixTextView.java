package com.renvivex.eclass.libhtml;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link TextView} that recovers from an {@link IndexOutOfBoundsException} thrown while
 * measuring spanned text.
 * <p/>
 * When measuring fails, spaces are inserted around the spans of the text until a measure
 * succeeds. Afterwards each inserted space is removed again where the text can still be
 * measured without it. This may change the text as seen from the outside.
 */
public class JellyBeanSpanFixTextView extends TextView {

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JellyBeanSpanFixTextView(Context context) {
        super(context);
    }

    /**
     * Only an IndexOutOfBoundsException triggers the fallback; any other exception from measuring
     * propagates unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (final IndexOutOfBoundsException exc) {
            fallbackMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * As a fallback solution, this method measures a copy of the spanned text with spaces
     * inserted around its spans, or the plain string if the text is not spanned.
     *
     * @param widthMeasureSpec  Horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent.
     */
    private void fallbackMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // The fallback works on a copy in a SpannableStringBuilder; the view's text only changes
        // when measureSequence sets a candidate.
        final CharSequence text = getText();
        if (text instanceof Spanned) {
            final SpannableStringBuilder builder = new SpannableStringBuilder(text);

            // Some spans mess up TextView measures.
            // Insert spaces around them and measure again.
            fixAndMeasure(builder, widthMeasureSpec, heightMeasureSpec);

        } else {
            // text is not Spanned, measure it as a plain string
            measureAsString(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Inserts spaces (if needed) around the spans and measures again.
     * If inserting spaces made it work, tries to remove the inserted spaces again.
     * Otherwise the text is measured as a plain string.
     *
     * @param spannable         The {@link android.text.SpannableStringBuilder} that this {@link android.widget.TextView}
     *                          tries to measure and display.
     * @param widthMeasureSpec  Horizontal space requirements as imposed by the parent.
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent.
     */
    private void fixAndMeasure(final SpannableStringBuilder spannable,
                               final int widthMeasureSpec,
                               final int heightMeasureSpec) {

        System.currentTimeMillis();

        /* Step 1: Insert spaces (and remember if spaces were inserted) around
         * each span and measure again, until a measure succeeds.
         * If no measure succeeds, measure the text as a plain string.
         */
        FixingResult result = insertSpacesAroundSpans(spannable,
                widthMeasureSpec,
                heightMeasureSpec);
        // No span count made measuring succeed. By now the view holds the last spaced text from
        // step 1, so the plain string measured next still contains those spaces.
        if (!result.success) {
            measureAsString(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Step 2: Try removing each inserted space and measure again
        //         without the space. If this fails, revert removal and continue
        //         with the next space. If it succeeds, keep it removed.
        removeInsertedSpaces(widthMeasureSpec, heightMeasureSpec, spannable, result);
    }

    /**
     * Spaces accumulate: each span adds its spaces on top of those added for earlier spans, and
     * the method returns right after the first measure that succeeds. Later spans are left
     * untouched. With no spans at all it returns the failed result.
     */
    private FixingResult insertSpacesAroundSpans(final SpannableStringBuilder spannable,
                                                 final int widthMeasureSpec,
                                                 final int heightMeasureSpec) {
        final Object[] objects = spannable.getSpans(0, spannable.length(), Object.class);
        final List<Object> insertedBeforeSpans = new ArrayList<Object>(objects.length);
        final List<Object> insertedAfterSpans = new ArrayList<Object>(objects.length);
        for (final Object object : objects) {

            // Does this span have a whitespace before its start?
            final int start = spannable.getSpanStart(object);
            // Index start - 1 is -1 for a span at offset 0, which counts as needing a space, so
            // such a span always gets one.
            if (needsSpaceAt(spannable, start - 1)) {
                spannable.insert(start, " ");
                insertedBeforeSpans.add(object);
            }

            // Does this span have a whitespace after its end?
            final int end = spannable.getSpanEnd(object);
            // The end offset is read after the leading insert so it reflects any shift that insert
            // caused. An end equal to the text length also counts as needing a space.
            if (needsSpaceAt(spannable, end)) {
                spannable.insert(end, " ");
                insertedAfterSpans.add(object);
            }

            // measure, if it doesn't crash keep change in current string builder
            try {
                // Success leaves the spaced builder set as the view's text; the lists hold only
                // spans that actually received a space.
                measureSequence(spannable, widthMeasureSpec, heightMeasureSpec);
                return FixingResult.of(insertedBeforeSpans, insertedAfterSpans);

            } catch (final IndexOutOfBoundsException ignored) {
            }
        }
        return FixingResult.empty();
    }

    /**
     * @param text the string that might need a space at a specific index
     * @param i    the index in the string that might need a space
     * @return whether the text needs a space at this specific index or not
     */
    private boolean needsSpaceAt(final CharSequence text, final int i) {
        // Only the plain space character counts as present; a tab or newline next to a span still
        // gets a space inserted.
        return i < 0 || i >= text.length() || text.charAt(i) != ' ';
    }

    /**
     * @param sequence          the {@link CharSequence} that is set as text and measured
     * @param widthMeasureSpec  Horizontal space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}
     * @param heightMeasureSpec Vertical space requirements as imposed by the parent.
     *                          The requirements are encoded with
     *                          {@link android.view.View.MeasureSpec}
     */
    @SuppressLint("WrongCall")
    private void measureSequence(final CharSequence sequence,
                                 final int widthMeasureSpec,
                                 final int heightMeasureSpec) {
        setText(sequence);
        // Calls super directly so an IndexOutOfBoundsException reaches the caller instead of being
        // caught by this class's onMeasure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Trailing spaces are tried first, then leading ones. Offsets are read again before each
     * delete, since earlier deletes and reinserts shift the text.
     */
    @SuppressLint("WrongCall")
    private void removeInsertedSpaces(final int widthMeasureSpec,
                                      final int heightMeasureSpec,
                                      final SpannableStringBuilder spannable,
                                      final FixingResult result) {

        // Only the last leading-space attempt decides this flag. The trailing loop never changes
        // it, so with no leading spaces the text is always set and measured again at the end.
        boolean shouldCommitChanges = true;

        for (final Object object : result.insertedAfterSpans) {
            final int end = spannable.getSpanEnd(object);
            // try removing this space again and measure
            spannable.delete(end, end + 1);
            try {
                // On success the view already holds the shorter text, so the removal is kept.
                measureSequence(spannable, widthMeasureSpec, heightMeasureSpec);
            } catch (final IndexOutOfBoundsException exc) {
                // if this still crashes, add back removed space and continue
                spannable.insert(end, " ");
            }
        }
        for (final Object object : result.insertedBeforeSpans) {
            final int start = spannable.getSpanStart(object);
            // try removing this space again and measure
            spannable.delete(start - 1, start);
            try {
                measureSequence(spannable, widthMeasureSpec, heightMeasureSpec);
                // The view already shows this text and is measured, so no final pass is needed
                // unless a later attempt fails.
                shouldCommitChanges = false;
            } catch (final IndexOutOfBoundsException exc) {
                // if this still crashes, add back removed space and continue
                spannable.insert(start - 1, " ");
                // The view still holds the failing text; the final pass below sets the restored
                // builder.
                shouldCommitChanges = true;
            }
        }

        if (shouldCommitChanges) {
            setText(spannable);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void measureAsString(final int widthMeasureSpec,
                                 final int heightMeasureSpec) {
        // toString drops all spans; only the characters are measured.
        measureSequence(getText().toString(), widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Outcome of step 1. empty() leaves both lists null, so read them only when success is true.
     */
    private static class FixingResult {

        public final boolean success;
        public final List<Object> insertedBeforeSpans;
        public final List<Object> insertedAfterSpans;

        public static FixingResult of(final List<Object> insertedBeforeSpans, final List<Object> insertedAfterSpans) {
            return new FixingResult(true, insertedBeforeSpans, insertedAfterSpans);
        }

        public static FixingResult empty() {
            return new FixingResult(false, null, null);
        }

        private FixingResult(final boolean success,
                             final List<Object> insertedBeforeSpans,
                             final List<Object> insertedAfterSpans) {
            this.success = success;
            this.insertedBeforeSpans = insertedBeforeSpans;
            this.insertedAfterSpans = insertedAfterSpans;
        }
    }

}
