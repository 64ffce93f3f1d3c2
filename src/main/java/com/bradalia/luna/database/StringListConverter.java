/*
 * Stores a list as one comma-joined TEXT value through DBFlow and splits that text back into a
 * list of strings on read.
 */
package com.bradalia.luna.database;

import com.raizlabs.android.dbflow.annotation.TypeConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@TypeConverter
public class StringListConverter extends com.raizlabs.android.dbflow.converter.TypeConverter<String, List> {

    @Override
    public String getDBValue(List model) {
        // An empty list is stored as null, and null or empty text reads back as a new empty list.
        if (model.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder(model.size() * 15);
        for (Object o : model) {
            builder.append(o).append(",");
        }
        // Drops the trailing separator, so a list [a, b] becomes "a,b" rather than "a,b,".
        if (builder.length() > 0) {
            builder.replace(builder.length() - 1, builder.length(), "");
        }
        return builder.toString();
    }

    @Override
    public List getModelValue(String data) {
        if (data == null || data.length() == 0) {
            return new ArrayList<>();
        }
        // Elements come back as strings, and an element that contained a comma comes back as
        // several elements.
        return Arrays.asList(data.split(","));
    }
}
