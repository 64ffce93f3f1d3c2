package com.bradalia.luna.utils;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds styled text. A span is pushed at the current end and, when popped, covers the text
 * appended since the push.
 */
public class Truss {

    public final SpannableStringBuilder builder;
    public final Deque<SpanMark> spanStack;

    public Truss() {
        this.builder = new SpannableStringBuilder();
        // This is only the initial capacity. The deque grows for deeper nesting.
        spanStack = new ArrayDeque<>(3);
    }

    /**
     * Appends the string {@code text} to this {@code Truss}.
     *
     * @param text text to be appended
     * @return this {@code Truss} instance
     */
    public Truss append(String text) {
        builder.append(text);
        return this;
    }

    /**
     * Applies all still open spans and returns the underlying character sequence.
     *
     * @return character sequence with text and span changes applied
     */
    public CharSequence build() {
        // Closes the open spans innermost first, each one reaching to the current end.
        while (!spanStack.isEmpty()) {
            popSpan();
        }

        return builder;
    }

    /**
     * Applies the most recent span added with {@link #pushSpan} to the text appended since then.
     *
     * @return this {@code Truss} instance
     * @throws java.util.NoSuchElementException if there is no corresponding call to {@link #pushSpan}
     */
    public Truss popSpan() {
        final SpanMark mark = spanStack.removeLast();
        // SPAN_INCLUSIVE_EXCLUSIVE means text later inserted at the span's start is included and
        // text at its end is not. A pop with nothing appended since the push gives a zero-length
        // span.
        builder.setSpan(mark.span, mark.start, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * Associates all text added to this {@code Truss} until the next unmatched call to {@link
     * #popSpan()} to the tag {@code span}.
     *
     * @param span tag to associate with subsequently added text until the next call to {@link
     *             #popSpan()}
     * @return this {@code Truss} instance
     */
    public Truss pushSpan(Object span) {
        // Records the current length as the start. For example, after "ab", pushing, appending
        // "cd" and popping covers 2 to 4.
        spanStack.addLast(new SpanMark(builder.length(), span));
        return this;
    }

    /**
     * Appends the character sequence {@code text} to this {@code Truss}.
     *
     * @return this {@code Truss} instance
     */
    public Truss append(CharSequence text) {
        builder.append(text);
        return this;
    }

    /**
     * Appends the character {@code character} to this {@code Truss}.
     *
     * @return this {@code Truss} instance
     */
    public Truss append(char character) {
        builder.append(character);
        return this;
    }

    /**
     * Appends the String of the {@code value} to this {@code Truss}.
     *
     * @return this {@code Truss} instance
     */
    public Truss append(int value) {
        builder.append(String.valueOf(value));
        return this;
    }

    public static final class SpanMark {
        public final int start;
        public final Object span;

        public SpanMark(int start, Object span) {
            this.start = start;
            this.span = span;
        }
    }
}
