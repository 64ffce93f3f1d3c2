package com.bradalia.luna.orchestra.util.recycler

import android.view.View
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.DiffUtil

/** One row of a settings list: what it is ([identifier]), what it shows ([data]), and the layout kind it takes. */
data class ListItemModel<I, out D>(val identifier: I, val data: D, val viewType: Int = 1)

/** What the user did on a row: picked it (or, by [Select.tag], one of its fields), or changed a value in it. */
sealed class UserAction<out I> {
    data class Select<I>(val identifier: I, val tag: Any? = null) : UserAction<I>()

    data class Modify<I>(val identifier: I, val value: Any?, val tag: Any? = null) : UserAction<I>()
}

/** A value set in a row; [tag] tells which of its fields. */
sealed class ListItemEvent<out I> {
    data class ValueChanged<I>(val identifier: I, val value: Any?, val tag: Any?) : ListItemEvent<I>()
}

/** The list a [BaseRecyclerFragment] shows. */
interface ListDataProvider<T> {
    fun getListData(): LiveData<T>
}

/** Answers a row's [UserAction] with a result code and its data for the fragment. */
interface ItemActionHandler<I, D> {
    fun onItemAction(item: ListItemModel<I, out D>, userAction: UserAction<out I>): LiveData<Pair<Int, Any?>>
}

/** Makes the view holder of a view type around its inflated row. */
interface ViewHolderFactory<VH> {
    fun create(viewType: Int, view: View): VH
}

/** The row layout of each view type. */
class RecyclerConfig(val layouts: Map<Int, Int>)

class RecyclerConfigBuilder private constructor() {
    private val layouts = HashMap<Int, Int>()

    fun addViewType(viewType: Int, layoutRes: Int) = apply { layouts[viewType] = layoutRes }

    fun build() = RecyclerConfig(layouts)

    companion object {
        fun create() = RecyclerConfigBuilder()
    }
}

/** Rows are the same row when their identifiers match, and unchanged when they are equal. */
class SimpleListItemModelEqualityDiffer<I, D> : DiffUtil.ItemCallback<ListItemModel<I, D>>() {
    override fun areItemsTheSame(oldItem: ListItemModel<I, D>, newItem: ListItemModel<I, D>) = oldItem.identifier == newItem.identifier

    override fun areContentsTheSame(oldItem: ListItemModel<I, D>, newItem: ListItemModel<I, D>) = oldItem == newItem
}
