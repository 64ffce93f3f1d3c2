/*
 * Hosts a plain RecyclerView created in code and filled by a ListAdapter. Its rows come from the
 * view model's LiveData and are diffed by createDiffer. Subclasses supply the view model, a layout
 * for each view type, and a factory that wraps each inflated row in a holder. Each holder gets an
 * action callback that forwards to the view model's onItemAction. The callback relays the returned
 * result code and data to onUserActionResult while the view is alive.
 */
package com.bradalia.luna.orchestra.util.recycler

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bradalia.luna.R
import com.bradalia.luna.orchestra.util.recycler.viewholder.BaseListItemModelViewHolder

/**
 * A screen whose list (the view with id recyclerView) shows its view model's rows; a tapped row
 * goes to the view model, and its answer to [onUserActionResult].
 */
abstract class BaseRecyclerFragment<I, D, VH : BaseListItemModelViewHolder<I, D>, VM> : Fragment()
        where VM : ViewModel, VM : ListDataProvider<out BaseRecyclerFragment.ListContainer<ListItemModel<I, out D>>>, VM : ItemActionHandler<I, D> {

    /** What the view model publishes: the rows to show. */
    interface ListContainer<T> {
        fun getItems(): List<T>
    }

    private var viewModel: VM? = null

    abstract fun createViewModel(savedInstanceState: Bundle?): VM

    abstract fun createViewHolderFactory(): ViewHolderFactory<VH>

    abstract fun onUserActionResult(userActionResult: Int, data: Any?)

    abstract fun createListConfig(): RecyclerConfig

    open fun createDiffer(): DiffUtil.ItemCallback<ListItemModel<I, D>> = SimpleListItemModelEqualityDiffer()

    /**
     * If asked before onCreate has run, creates a view model without saved state. onCreate then
     * replaces it with one made from the saved state.
     */
    fun getViewModel(): VM = viewModel ?: createViewModel(null).also { viewModel = it }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = createViewModel(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        RecyclerView(inflater.context).apply { id = R.id.recyclerView }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = Adapter()
        // This lookup relies on the id set in onCreateView; a subclass view without that id fails
        // here.
        view.findViewById<RecyclerView>(R.id.recyclerView)!!.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // A null container clears the list, because submitList(null) shows no rows.
        getViewModel().getListData().observe(viewLifecycleOwner) { adapter.submitList(it?.getItems()) }
    }

    private inner class Adapter : ListAdapter<ListItemModel<I, D>, VH>(createDiffer()) {
        /**
         * The config and factory are requested once per adapter, which means once per created
         * view.
         */
        private val config = createListConfig()
        private val factory = createViewHolderFactory()

        override fun getItemViewType(position: Int) = getItem(position).viewType

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            // getValue throws for a view type with no layout in the config. For example, a row
            // with viewType 2 fails when only type 1 was added.
            val row = LayoutInflater.from(parent.context).inflate(config.layouts.getValue(viewType), parent, false)
            // Each action starts a new observation of the returned LiveData. The observation is
            // tied to the view lifecycle, so it ends when the view is destroyed.
            return factory.create(viewType, row).also { holder ->
                holder.onAction = { item, action ->
                    getViewModel().onItemAction(item, action).observe(viewLifecycleOwner) { onUserActionResult(it.first, it.second) }
                }
            }
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // The item is stored before bind so that taps on the bound row report this model.
            holder.item = getItem(position)
            holder.bind(getItem(position))
        }
    }
}
