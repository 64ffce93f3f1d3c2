/*
 * Sorts access requests into the inbox's sections and draws them as one scrolling list.
 * groupAccessRequests builds the map that AccessRequestList expects. The map's key order decides
 * the order of the sections on screen, and each section keeps its requests in the order they came
 * in.
 */
package com.bradalia.luna.orchestra.v1.dashboard

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bradalia.luna.R
import com.bradalia.luna.orchestra.util.model.impl.AccessRequestStatus.Status
import com.bradalia.luna.orchestra.util.model.intf.AccessRequest

/** The inbox's sections, in the order they are shown. */
enum class AccessRequestGroup(val titleResId: Int) {
    PENDING(R.string.orchestra_group_pending),
    ACTIVE(R.string.orchestra_group_active),
    PAST(R.string.orchestra_group_past),
}

/** Pending requests first, then granted ones, then the rest; empty sections are left out. */
fun groupAccessRequests(requests: List<AccessRequest>): Map<AccessRequestGroup, List<AccessRequest>> =
    requests.groupBy {
        // Only PENDING and GRANTED get their own section, and every other status falls into PAST.
        // groupBy makes keys only for statuses that are present, so an empty section never
        // appears. toSortedMap then orders the keys by enum position, so a granted, a pending and
        // a third request give PENDING, ACTIVE, PAST.
        when (it.status.status2) {
            Status.PENDING -> AccessRequestGroup.PENDING
            Status.GRANTED -> AccessRequestGroup.ACTIVE
            else -> AccessRequestGroup.PAST
        }
    }.toSortedMap()

/** The requests under their section titles; a tap gives the request's id to [listener]. */
@Composable
fun AccessRequestList(messages: Map<AccessRequestGroup, List<AccessRequest>>, listener: (String) -> Unit) {
    LazyColumn {
        messages.forEach { (group, requests) ->
            item { Text(stringResource(group.titleResId), Modifier.padding(16.dp)) }
            items(requests) { request ->
                Column(Modifier.fillMaxWidth().clickable { listener(request.getAccessId()) }.padding(16.dp, 8.dp)) {
                    // The row falls back to the access id when the request has no service or the
                    // service has no provider label.
                    Text(request.getService()?.providerLabel ?: request.getAccessId())
                    Text(request.getLockLocation() ?: "")
                }
            }
        }
    }
}
