package com.bradalia.luna.orchestra.util.simplified

import com.bradalia.luna.model.Lock
import com.bradalia.luna.orchestra.util.model.impl.AccessRequestStatus

/** A lock as the access-request screens show it: its bridge, instructions, and the house it is grouped under. */
data class LockInfo(
    val id: String,
    val name: String,
    val group: Group,
    val bridgeInfo: BridgeInfo?,
    val instructions: String?,
    val accessStatus: AccessRequestStatus? = null,
) {
    data class Group(val key: String)

    companion object {
        fun fromLock(lock: Lock, instructions: String?) = LockInfo(
            id = lock.id,
            name = lock.name ?: "",
            group = Group(lock.houseName ?: ""),
            bridgeInfo = lock.bridge?.let { BridgeInfo.fromBridge(it) },
            instructions = instructions,
        )
    }
}
