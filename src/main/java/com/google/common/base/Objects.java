/*
 * Provides null-safe equality and hashing helpers plus a deprecated builder that renders strings
 * like "Name{a=1, x}". ToStringHelper appends each entry to a singly linked list behind a sentinel
 * head and a moving tail, and toString walks that list once in insertion order, skipping null
 * values when omitNullValues was called. The three toStringHelper factories differ only in where
 * the class name comes from, and firstNonNull delegates to MoreObjects.
 */
package com.google.common.base;

import com.google.common.annotations.GwtCompatible;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import f.f.b.a.e_2;

import java.util.Arrays;

import javax.annotation.Nullable;

@GwtCompatible
public final class Objects extends e_2 {

    @Deprecated
    public static final class ToStringHelper {

        public final String className;

        // Sentinel head of the linked list of added values
        public final Node head = new Node();

        /**
         * Always the last node, starting at the sentinel, so each append takes constant time and
         * entries keep insertion order.
         */
        public Node tail = this.head;

        /**
         * Read only inside toString, so calling omitNullValues after adding entries still hides
         * the earlier null values.
         */
        public boolean omitNulls = false;

        public ToStringHelper(String str) {
            this.className = Preconditions.checkNotNull(str);
        }

        /**
         * Returns the new node empty; callers fill in the value and, for named entries, the name.
         */
        public final Node newNode() {
            Node node = new Node();
            this.tail.next = node;
            this.tail = node;
            return node;
        }

        public final ToStringHelper addValueNode(@Nullable Object obj) {
            newNode().value = obj;
            return this;
        }

        /**
         * Named entries print as name=value, while unnamed ones from addValueNode print the value
         * alone.
         */
        public final ToStringHelper addNamedNode(String str, @Nullable Object obj) {
            Node node = newNode();
            node.value = obj;
            node.name = Preconditions.checkNotNull(str);
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper add(String str, boolean z) {
            addNamedNode(str, String.valueOf(z));
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper addValue(boolean z) {
            addValueNode(String.valueOf(z));
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper add(String str, char c) {
            addNamedNode(str, String.valueOf(c));
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper addValue(char c) {
            addValueNode(String.valueOf(c));
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper add(String str, double d) {
            addNamedNode(str, String.valueOf(d));
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper addValue(double d) {
            addValueNode(String.valueOf(d));
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper add(String str, float f) {
            addNamedNode(str, String.valueOf(f));
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper addValue(float f) {
            addValueNode(String.valueOf(f));
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper add(String str, int i) {
            addNamedNode(str, String.valueOf(i));
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper addValue(int i) {
            addValueNode(String.valueOf(i));
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper add(String str, long l) {
            addNamedNode(str, String.valueOf(l));
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper addValue(long l) {
            addValueNode(String.valueOf(l));
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper add(String str, @Nullable Object obj) {
            addNamedNode(str, obj);
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper addValue(@Nullable Object obj) {
            addValueNode(obj);
            return this;
        }

        @CanIgnoreReturnValue
        public ToStringHelper omitNullValues() {
            this.omitNulls = true;
            return this;
        }

        @Override
        public String toString() {
            boolean z = this.omitNulls;
            StringBuilder builder = new StringBuilder(32).append(this.className).append('{');
            // The separator stays empty until the first printed entry, so skipped nulls leave no
            // stray comma: add("a",1), add("b",null), addValue("x") gives Name{a=1, x} with nulls
            // omitted and Name{a=1, b=null, x} otherwise.
            String str = "";
            for (Node node = this.head.next; node != null; node = node.next) {
                if (!z || node.value != null) {
                    builder.append(str);
                    str = ", ";
                    if (node.name != null) {
                        builder.append(node.name).append('=');
                    }
                    // A null value appends the text "null", as StringBuilder.append does for a
                    // null object.
                    builder.append(node.value);
                }
            }
            return builder.append('}').toString();
        }

        public static final class Node {

            public String name;

            public Object value;

            public Node next;

            public Node() {
            }
        }
    }

    public static boolean equal(@Nullable Object obj, @Nullable Object obj2) {
        // Reference equality covers the both-null case first; otherwise the first argument's
        // equals decides, so argument order matters when equals is not symmetric.
        return obj == obj2 || (obj != null && obj.equals(obj2));
    }

    @Deprecated
    public static <T> T firstNonNull(@Nullable T t, @Nullable T t2) {
        return MoreObjects.firstNonNull(t, t2);
    }

    public static int hashCode(@Nullable Object... objects) {
        // Combines element hash codes in order, so hashCode(a, b) and hashCode(b, a) usually
        // differ; a null array gives 0.
        return Arrays.hashCode(objects);
    }

    @Deprecated
    public static ToStringHelper toStringHelper(Object obj) {
        // Uses the runtime class's simple name, so a subclass instance prints the subclass name
        // rather than the declared type.
        return new ToStringHelper(obj.getClass().getSimpleName());
    }

    @Deprecated
    public static ToStringHelper toStringHelper(Class<?> cls) {
        return new ToStringHelper(cls.getSimpleName());
    }

    @Deprecated
    public static ToStringHelper toStringHelper(String str) {
        return new ToStringHelper(str);
    }
}
