/*
 * Immutable pair of a description and a drawable resource id, compared by value so that equal tabs
 * match in collections and hash-based sets.
 */
package com.bradalia.luna.ui.main.house;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

public class TabMetadata {
    @NonNull
    public final String desc;
    @NonNull @DrawableRes
    public final int icon;

    public TabMetadata(@NonNull String desc, @NonNull @DrawableRes  int icon) {
        this.desc = desc;
        this.icon = icon;
    }


    public String getDesc() {
        return desc;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a TabMetadata.
        if (o == null || TabMetadata.class != o.getClass()) {
            return false;
        }

        TabMetadata that = (TabMetadata) o;

        if (icon != that.icon) {
            return false;
        }
        return desc.equals(that.desc);
    }

    @Override
    public int hashCode() {
        int result = desc.hashCode();
        // For example, an icon of 7 and a desc hash h give 31·h + 7; equal objects share both
        // parts.
        result = 31 * result + icon;
        return result;
    }
}
