/*
 * Shows a message over a list of locks and enables the submit button once one is picked. showLocks
 * builds a new adapter with this view as its selection listener and clears any earlier pick; the
 * adapter's onLockSelected call then stores the lock in chosenLock and enables submit.
 */
package com.bradalia.luna.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.bradalia.luna.R;
import com.bradalia.luna.model.Lock;
import com.bradalia.luna.model.duallock.DualLockListItem;
import com.bradalia.luna.model.duallock.LockItem;
import com.bradalia.luna.orchestra.util.lockchooser.model.adapter.LockChooserAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A message, a list of locks to pick one from and a submit button, enabled once a lock is picked.
 */
public class ChooseFlagshipDeviceView extends LinearLayout implements LockChooserAdapter.OnLockSelectedListener {
    public TextView messageText;
    public RecyclerView recycler;
    public Button submitButton;

    /** The lock picked, null until one is. */
    public Lock chosenLock;

    public ChooseFlagshipDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates into this view itself, so the layout's views become its children and can be
        // bound next.
        inflate(context, R.layout.ui_view_choose_flagship_device, this);
        ButterKnife.bind(this);
        recycler.setLayoutManager(new LinearLayoutManager(context));
    }

    public void showLocks(String message, List<Lock> locks) {
        messageText.setText(message);
        List<DualLockListItem> items = new ArrayList<>();
        for (Lock lock : locks) {
            items.add(new DualLockListItem(0, new LockItem(lock, false)));
        }
        recycler.setAdapter(new LockChooserAdapter(items, this));
        // Reset after the new list goes in, so a lock picked from an earlier list can't be
        // submitted against this one.
        chosenLock = null;
        submitButton.setEnabled(false);
    }

    @Override
    public void onLockSelected(@NonNull Lock lock) {
        chosenLock = lock;
        submitButton.setEnabled(true);
    }
}
