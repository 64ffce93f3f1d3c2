/*
 * Binds one access-level row. The title comes from the AccessLevel value, and a checkmark shows
 * only on the selected row. The item's state decides whether the row can be tapped. Setup shared
 * by all rows happens once in init, while bind runs for each item and clicks go out through
 * notifyItemClicked.
 */
package com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.view

import android.content.Context
import android.content.res.Resources
import android.view.View
import com.bradalia.luna.R
import com.bradalia.luna.databinding.Gmv2ItemTitleValueLinkBinding
import com.bradalia.luna.orchestra.util.recycler.viewholder.BaseListItemModelViewHolder
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model.AccessLevel
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model.AccessLevelListItemData
import com.bradalia.luna.ui.settings.accessManagement.alarmAccessLevel.model.AccessLevelItemIdentifier
import com.bradalia.luna.orchestra.util.recycler.ListItemModel

class AlarmAccessLevelViewHolder constructor(itemView: View) :
    BaseListItemModelViewHolder<AccessLevelItemIdentifier, AccessLevelListItemData>(itemView) {
    private val binding: Gmv2ItemTitleValueLinkBinding = Gmv2ItemTitleValueLinkBinding.bind(itemView)
    private val context: Context = itemView.context
    private val resources: Resources = context.resources

    /**
     * The value text is hidden and the checkmark drawable is set once here, because every row uses
     * the same icon; bind only toggles its visibility.
     */
    init {
        binding.valueText.visibility = View.GONE
        binding.valueImage.setImageDrawable(resources.getDrawable(R.drawable.ic_settings_checkmark, context.theme))
        binding.root.setOnClickListener { notifyItemClicked() }
    }

    override fun bind(listItemModel: ListItemModel<AccessLevelItemIdentifier, out AccessLevelListItemData>) {
        // The cast requires every item on this view type to be AccessLevelItemData; any other
        // subtype throws ClassCastException.
        val model = listItemModel.data as AccessLevelListItemData.AccessLevelItemData
        val titleRes = when (model.accessLevel) {
            AccessLevel.OWNER -> R.string.accessmanagement_pref_title_type_owner
            AccessLevel.GUEST -> R.string.accessmanagement_pref_title_type_guest
            AccessLevel.NONE -> R.string.accessmanagement_option_none
        }
        binding.title.text = resources.getString(titleRes)
        // INVISIBLE rather than GONE keeps the icon's space, so unselected rows keep the same
        // layout.
        binding.valueImage.visibility = if (model.state.isSelected) View.VISIBLE else View.INVISIBLE
        binding.root.isSelected = model.state.isSelected
        // When isClickable is false, the row takes no taps, so the listener set in init does not
        // fire.
        binding.root.isClickable = model.state.isEnable()
        // A selected row keeps its title enabled even when its state is not enabled. For example,
        // selected and disabled gives an enabled title on a row that cannot be tapped.
        binding.title.isEnabled = model.state.isEnable() || model.state.isSelected
    }
}
