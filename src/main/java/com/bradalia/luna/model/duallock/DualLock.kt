package com.bradalia.luna.model.duallock

import com.bradalia.luna.model.Lock

/** What the server answered: its body, its error message, or nothing. */
sealed class ApiResponse<out T> {
    data class Success<out T>(val data: T) : ApiResponse<T>()
    data class Error(val message: String?) : ApiResponse<Nothing>()
    object Empty : ApiResponse<Nothing>()
}

enum class DeviceType(val value: String) { LOCK("lock") }

enum class ResourceType(val value: String) { DUALLOCKS("duallocks") }

/** The lock events a dual-lock rule links; `value` upper-cased is the constant's name. */
enum class DualLockEventType(val value: String) { LOCK("lock"), UNLOCK("unlock"), SECURE("secure") }

/** The five rules a dual lock can hold, named by cause and effect. */
enum class DualLockTransition {
    PRIMARY_LOCK_TO_SECONDARY_LOCK,
    SECONDARY_LOCK_TO_PRIMARY_LOCK,
    PRIMARY_UNLOCK_TO_SECONDARY_UNLOCK,
    PRIMARY_SECURE_LOCK_TO_SECONDARY_SECURE_LOCK,
    SECONDARY_SECURE_LOCK_TO_PRIMARY_SECURE_LOCK
}

data class DeviceRequest(val id: String, val type: String)

data class DualLockDevice(val id: String, val isDeleted: Boolean = false)

data class DualLockGroup(val id: String)

data class GroupList(val groups: List<DualLockGroup> = emptyList())

data class GroupDevices(val devices: List<DualLockDevice> = emptyList())

/** A rule: when [cause] does [causeEvent], [effect] does [effectEvent]. */
data class DualLockRuleRequest(
    val cause: String,
    val effect: String,
    val causeEvent: String,
    val effectEvent: String,
    val causeType: String,
    val effectType: String,
    val id: String? = null
)

typealias DualLockRule = DualLockRuleRequest

data class GroupRules(val rules: List<DualLockRuleRequest> = emptyList())

/** The linked actions chosen while registering. */
data class DualLockSettings(var unLockTogether: Boolean, var lockTogether: Boolean, var secureLockTogether: Boolean)

/** A lock offered as the second lock, and whether it is ticked. */
data class LockItem(val lock: Lock, var shouldChecked: Boolean = false)

data class DualLockListItem(val type: Int, val lock: Any)

/** The try-out page's lock animation; the lock view plays it from the primary lock's state. */
class TryOutAnimation
