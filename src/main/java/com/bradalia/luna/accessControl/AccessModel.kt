package com.bradalia.luna.accessControl

import androidx.lifecycle.ViewModel
import com.augustsdk.device.core.model.DeviceId
import com.augustsdk.foundation.model.UserId
import com.bradalia.luna.Injector
import com.bradalia.luna.accessControl.model.Credential
import com.bradalia.luna.accessControl.model.Schedule
import com.bradalia.luna.accessControl.model.UserProfile
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.User
import com.bradalia.luna.ui.accessControl.model.UserCredentialItem
import com.bradalia.luna.ui.accessControl.model.UserItem
import java.time.LocalDateTime
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** A user's standing on a lock: an owner (superuser) or a basic user. */
enum class AccessType { Basic, Owner }

/** The kinds of access an owner can add for a user. */
enum class AccessMethod { APP, ENTRY_CODE, FINGERPRINT }

/** What is done to a credential. */
enum class CredentialOperation { CREATE, UPDATE, DELETE }

/** A user's access to a lock, as granted (requestAccess) or with its details (getLockAccess). */
sealed class UserAccess {
    abstract val userId: UserId

    data class Granted(override val userId: UserId, val accessType: AccessType) : UserAccess()

    data class Member(override val userId: UserId, val role: AccessType, val displayName: String?, val schedule: Schedule?) : UserAccess()
}

/** A user of a lock. */
sealed class LockUser {
    abstract val userId: UserId

    data class Member(
        override val userId: UserId,
        val deviceId: DeviceId,
        val accessLevel: AccessType,
        val firstName: String?,
        val lastName: String?,
    ) : LockUser()
}

/** How credentials of one kind reach the lock. */
data class CredentialCapabilities(val connectionTypes: Set<ConnectionType>)

/** A lock's name and time zone. */
data class LockInfo(val name: String?, val timeZone: ZoneId?)

fun Lock.toLockInfo() = LockInfo(name, timeZone?.let { ZoneId.of(it) })

fun Device.zoneId(): ZoneId? = lock?.toLockInfo()?.timeZone

/** Names as the screens show them. */
class Formatters {
    fun formatDisplayName(name: String): String = name.trim().replace(Regex("\\s+"), " ")
}

/** The signed-in user. */
class UserStateProvider {
    fun userId(): UserId = UserId(User.currentUser()!!.userID)

    fun currentUserId(): UserId = userId()
}

/** The device the app is on now, shared by its screens. */
class AppStateProvider {
    fun deviceIdFlow(): StateFlow<DeviceId?> = currentDevice

    fun setCurrentDevice(deviceId: DeviceId) {
        currentDevice.value = deviceId
    }

    companion object {
        private val currentDevice = MutableStateFlow<DeviceId?>(null)
    }
}

typealias ViewState = HasStatus
typealias ViewStateWithStatus = HasStatus
typealias ErrorType = UiError

val String.asLogger get() = AccessLogger(this)

object AccessLoggerFactory {
    fun create(name: String) = AccessLogger(name)
}

fun ViewModel.logStateChanges(state: StateFlow<*>, logger: AccessLogger) = logStateChanges(this, state, logger)

fun ViewModel.attach(state: StateFlow<*>, logger: AccessLogger) = logStateChanges(this, state, logger)

fun <T> success(value: T) = com.bradalia.luna.utils.Outcome.success(value)

/** The app's graph, under the names the access-control view models reach it by. */
fun injector() = Injector.get()

fun appComponent() = Injector.get()

object Injection {
    fun get() = Injector.get()
}

private fun fullName(first: String?, last: String?, formatters: Formatters) = formatters.formatDisplayName("${first.orEmpty()} ${last.orEmpty()}")

fun LockUser.toUserItem(houseId: String, owners: Set<UserId>, now: LocalDateTime, formatters: Formatters): UserItem = when (this) {
    is LockUser.Member -> UserItem(userId, deviceId, fullName(firstName, lastName, formatters), null, userId in owners)
}

/** The holder of a credential: a member of the lock, or a user known only by the code. */
fun Credential.toCredentialUserItem(
    users: Map<UserId, LockUser.Member>, houseId: String, now: LocalDateTime, formatters: Formatters, owners: Set<UserId>,
): UserItem {
    val holder = userId!!
    val member = users[holder]
    val name = member?.let { fullName(it.firstName, it.lastName, formatters) } ?: fullName(holderName, null, formatters)
    return UserItem(holder, deviceId!!, name, schedule, holder in owners, state)
}

fun Credential.toItem() = UserCredentialItem(type, value, state, schedule)

fun List<Credential>.toCredentials(): List<Credential> = filter { it.userId != null }

fun UserAccess.Member.toUserProfile(formatters: Formatters) = UserProfile(userId, displayName, role == AccessType.Owner)
