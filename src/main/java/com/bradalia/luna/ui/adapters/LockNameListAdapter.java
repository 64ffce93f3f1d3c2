package com.bradalia.luna.ui.adapters;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bradalia.luna.model.Lock;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for displaying lock names as choices in a {@link MaterialDialog} list.
  */
public class LockNameListAdapter extends StringListAdapter {


    /**
     * Construct a LockNameListAdapter
     *
     * @param locks locks whose names are listed
     */
    public LockNameListAdapter(@NonNull List<Lock> locks, @NonNull MaterialDialog.ListCallback callback) {
        // The superclass gets no strings because the list can only be built after the super call;
        // the field is set once it is filled.
        super(null, callback);
        List<String> strings = new ArrayList<>(locks.size());
        for (Lock lock : locks) {
            strings.add(lock.getName());
        }
        this.strings = strings;
    }

}
