/*
 * Shows each entry of a lock list as a single-choice row whose tick comes from the entry's
 * shouldChecked flag. A tap rewrites that flag on every entry so only the tapped one stays set. It
 * then redraws the whole list and reports the tapped lock to the listener.
 */
package com.bradalia.luna.orchestra.util.lockchooser.model.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.duallock.DualLockListItem
import com.bradalia.luna.model.duallock.LockItem

/** A list of locks to pick one from; the picked lock is ticked and handed to the listener. */
class LockChooserAdapter(
    private val items: List<DualLockListItem>,
    private val listener: OnLockSelectedListener
) : RecyclerView.Adapter<LockChooserAdapter.Holder>() {

    interface OnLockSelectedListener {
        fun onLockSelected(lock: Lock)
    }

    class Holder(val row: CheckedTextView) : RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_single_choice, parent, false) as CheckedTextView
    )

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Every entry's lock must be a LockItem; any other type fails this cast.
        val item = items[position].lock as LockItem
        holder.row.text = item.lock.name
        holder.row.isChecked = item.shouldChecked
        holder.row.setOnClickListener {
            // Identity comparison marks exactly the tapped entry, even when two entries hold equal
            // data.
            items.forEach { (it.lock as LockItem).shouldChecked = it.lock === item }
            notifyDataSetChanged()
            listener.onLockSelected(item.lock)
        }
    }
}
