package com.bradalia.luna.orchestra.util.recycler.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bradalia.luna.orchestra.util.recycler.ListItemModel
import com.bradalia.luna.orchestra.util.recycler.UserAction

/** A row of a settings list; it shows its model in [bind] and reports taps on it. */
abstract class BaseListItemModelViewHolder<I, D>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal var item: ListItemModel<I, D>? = null
    internal var onAction: ((ListItemModel<I, D>, UserAction<I>) -> Unit)? = null

    abstract fun bind(listItemModel: ListItemModel<I, out D>)

    protected fun notifyItemClicked() = onItemClick()

    /** The row, or the field of it that [tag] names, was tapped. */
    protected fun onItemClick(tag: Any? = null) {
        val current = item ?: return
        onAction?.invoke(current, UserAction.Select(current.identifier, tag))
    }

    protected fun onValueChanged(value: Any?, tag: Any?) {
        val current = item ?: return
        onAction?.invoke(current, UserAction.Modify(current.identifier, value, tag))
    }
}
