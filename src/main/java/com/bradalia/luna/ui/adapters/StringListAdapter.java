/*
 * Backs a MaterialDialog list with a RecyclerView adapter over a list of strings. The dialog calls
 * setDialog to hand itself in, and a click on a bound row passes that dialog, the row view, the
 * row's position and its string to the callback.
 */
package com.bradalia.luna.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDAdapter;

import java.util.List;

/**
 * Lists strings as the choices of a {@link MaterialDialog}; a tap hands the choice to the
 * callback with the dialog, which sets itself here when it is built.
 */
public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.Holder> implements MDAdapter {
    /**
     * Public and replaceable; null counts as an empty list.
     */
    public List<String> strings;
    public final MaterialDialog.ListCallback callback;
    /**
     * Null until setDialog runs; a click before that passes null to the callback.
     */
    public MaterialDialog dialog;

    public StringListAdapter(@Nullable List<String> strings, @NonNull MaterialDialog.ListCallback callback) {
        this.strings = strings;
        this.callback = callback;
    }

    @Override
    public void setDialog(MaterialDialog dialog) {
        this.dialog = dialog;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.text.setText(strings.get(position));
        // The position is read when the row is tapped, not when it is bound, so a row that moved
        // since binding reports where it is now.
        holder.itemView.setOnClickListener(v -> callback.onSelection(dialog, v, holder.getAdapterPosition(), strings.get(holder.getAdapterPosition())));
    }

    @Override
    public int getItemCount() {
        return strings == null ? 0 : strings.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView text;

        public Holder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
