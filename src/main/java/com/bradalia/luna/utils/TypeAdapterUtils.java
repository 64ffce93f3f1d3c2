/*
 * Reads a JSON array from a Gson JsonReader into a list or an enum set, using a given element
 * adapter for each item. The reader must be positioned at the start of an array, and it is left
 * just past the array's end.
 */
package com.bradalia.luna.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class TypeAdapterUtils {

    /**
     * An empty array yields Collections.emptyList(), and a non-empty one an ArrayList that keeps
     * order and duplicates. Both come back wrapped as unmodifiable.
     */
    public static <T> List<T> parseList(JsonReader reader, TypeAdapter<T> elementAdapter) throws IOException {
        List<T> list;
        reader.beginArray();
        if (reader.hasNext()) {
            list = new ArrayList<>();
            while (reader.hasNext()) {
                T element = elementAdapter.read(reader);
                list.add(element);
            }
        } else {
            list = Collections.emptyList();
        }
        reader.endArray();
        return Collections.unmodifiableList(list);
    }

    /**
     * A non-empty array fills an EnumSet, so duplicates collapse and iteration follows enum order.
     * An empty array returns the immutable Collections.emptySet() instead.
     */
    public static <T extends Enum<T>> Set<T> parseSet(JsonReader reader, TypeAdapter<T> elementAdapter, Class<T> clazz) throws IOException {
        Set<T> set;
        reader.beginArray();
        if (reader.hasNext()) {
            set = EnumSet.noneOf(clazz);
            while (reader.hasNext()) {
                T element = elementAdapter.read(reader);
                set.add(element);
            }
        } else {
            set = Collections.emptySet();
        }
        reader.endArray();
        return set;
    }
}
