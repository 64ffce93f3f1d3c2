package com.bradalia.luna.accessControl

import com.augustsdk.device.communication.exception.DeviceConnectionException
import com.augustsdk.device.communication.model.CredentialType
import com.augustsdk.device.core.model.DeviceId
import com.augustsdk.foundation.model.UserId
import com.bradalia.luna.accessControl.exception.AccessControlException
import com.bradalia.luna.accessControl.model.Credential
import com.bradalia.luna.accessControl.model.Schedule
import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.User
import com.bradalia.luna.model.entrycode.EntryCode
import com.bradalia.luna.model.entrycode.EntryCodeState
import com.bradalia.luna.model.entrycode.EntryCodeUser
import com.bradalia.luna.model.schedule.EntryCodeSchedule
import com.bradalia.luna.network.http.AugustAPIClient
import com.bradalia.luna.system.lock.EntryCodeSequenceDriver
import com.bradalia.luna.utils.Outcome
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

enum class ConnectionType { BLE, WIFI }

/** How a device can be reached now. */
data class DeviceConnectivity(val connectionTypes: Set<ConnectionType>)

/**
 * Credentials of a lock's users: PINs are reserved on the server, then saved through
 * EntryCodeSequenceDriver (server intent and commit, and the lock over Bluetooth or its bridge).
 */
class AccessControlManager {

    /** A free PIN and slot the server reserves for the user. */
    suspend fun allocateCredential(deviceId: DeviceId, userId: UserId, type: CredentialType): Outcome<AccessControlException, Credential> =
        run("allocate") {
            val pin = AugustAPIClient.generatePinForLock(lock(deviceId), User(userId.id)).blockingGet()
            Credential(pin.first, pin.second, type)
        }

    /** Puts the credential on the server and on the lock; a PIN another user holds fails with CODE_ALREADY_EXISTS. */
    suspend fun saveCredential(deviceId: DeviceId, userId: UserId, credential: Credential, schedule: Schedule?): Outcome<AccessControlException, Unit> {
        return run("save") {
            val lock = lock(deviceId)
            val user = lock.users[userId.id]?.let { EntryCodeUser(it.FirstName, it.LastName, userId.id, it.PhoneNo) }
                ?: EntryCodeUser(User(userId.id))
            val code = EntryCode(credential.value, credential.slot, EntryCodeState.LOADED, schedule?.toEntryCodeSchedule() ?: EntryCodeSchedule(), user)
            EntryCodeSequenceDriver.Builder().push(code, lock, user, null).execute().blockingAwait()
        }
    }

    /** Bluetooth always; Wi-Fi when the lock has a bridge. */
    fun getDeviceConnectivity(deviceId: DeviceId): Map<DeviceId, DeviceConnectivity> {
        val lock = Lock.getFromDB(deviceId.id) ?: return emptyMap()
        return mapOf(deviceId to DeviceConnectivity(if (lock.hasBridge()) setOf(ConnectionType.BLE, ConnectionType.WIFI) else setOf(ConnectionType.BLE)))
    }

    /** Nothing is opened ahead: each call reads the server or the stored locks. */
    fun start() {}

    /** Who may use the lock, from the server; from the stored lock when the server fails, unless excluded. */
    suspend fun requestAccess(deviceId: DeviceId, excludeLocalDevicesOnFailure: Boolean): Result<List<UserAccess>> = withContext(Dispatchers.IO) {
        val lock = runCatching { AugustAPIClient.getLock(deviceId.id).blockingGet() }.getOrNull()
            ?: Lock.getFromDB(deviceId.id).takeUnless { excludeLocalDevicesOnFailure }
            ?: return@withContext Result.failure(AccessControlException("no access to ${deviceId.id}", null, "DEVICE_NOT_FOUND"))
        Result.success(members(lock).map { UserAccess.Granted(it.userId, it.accessLevel) })
    }

    suspend fun getUsers(deviceId: DeviceId, fetchFromServer: Boolean): Outcome<AccessControlException, List<LockUser>> =
        run("users") { members(lock(deviceId, fetchFromServer)) }

    /** Each user's standing on the lock, with the schedule of their entry code (always, without one). */
    suspend fun getLockAccess(deviceId: DeviceId, fetchFromServer: Boolean): Outcome<AccessControlException, List<UserAccess>> =
        run("access") {
            val lock = lock(deviceId, fetchFromServer)
            val codes = credentials(lock)
            members(lock).map { user ->
                val schedule = codes.firstOrNull { it.userId == user.userId }?.schedule ?: Schedule(EntryCodeSchedule.ScheduleType.ALWAYS)
                UserAccess.Member(user.userId, user.accessLevel, "${user.firstName.orEmpty()} ${user.lastName.orEmpty()}", schedule)
            }
        }

    /** The user's own credentials on the lock. */
    suspend fun getUserAccessDetail(deviceId: DeviceId, userId: UserId): Outcome<AccessControlException, List<Credential>> =
        run("detail") { credentials(lock(deviceId)).filter { it.userId == userId } }

    /** Every user's entry codes on the lock, in each state the server keeps them. */
    suspend fun getCredentials(deviceId: DeviceId): Outcome<AccessControlException, List<Credential>> =
        run("credentials") { credentials(lock(deviceId)) }

    /** The lock's users are read again from the server and stored. */
    suspend fun syncUsers(deviceId: DeviceId, startSync: Boolean, force: Boolean) {
        if (startSync) {
            run("sync") { AugustAPIClient.getLock(deviceId.id).blockingGet() }
        }
    }

    /** Opens the lock's Bluetooth connection for a credential change, unless its bridge carries it. */
    suspend fun connectDevice(deviceId: DeviceId, type: CredentialType, operation: CredentialOperation): Outcome<DeviceConnectionException, Any> =
        if (getDeviceConnectivity(deviceId)[deviceId]?.connectionTypes?.contains(ConnectionType.WIFI) == true) Outcome.success(Unit)
        else BleConnector(deviceId).connect()

    private fun lock(deviceId: DeviceId, fromServer: Boolean): Lock =
        if (fromServer) AugustAPIClient.getLock(deviceId.id).blockingGet() else lock(deviceId)

    private fun members(lock: Lock) = lock.users.map { (id, info) ->
        LockUser.Member(UserId(id), DeviceId(lock.id), if (info.UserType == "superuser") AccessType.Owner else AccessType.Basic, info.FirstName, info.LastName)
    }

    private fun credentials(lock: Lock): List<Credential> = AugustAPIClient.getAllEntryCodes(lock).blockingGet().flatMap { (state, codes) ->
        codes.map {
            Credential(it.code, it.slot, CredentialType.Pin, it.user?.userId?.let(::UserId), DeviceId(lock.id), state, it.schedule?.let(Schedule::of),
                "${it.user?.firstName.orEmpty()} ${it.user?.lastName.orEmpty()}")
        }
    }

    private fun lock(deviceId: DeviceId): Lock = Lock.getFromDB(deviceId.id) ?: throw AccessControlException("no lock ${deviceId.id}", null, "DEVICE_NOT_FOUND")

    private suspend fun <T> run(step: String, work: () -> T): Outcome<AccessControlException, T> = withContext(Dispatchers.IO) {
        try {
            Outcome.success(work())
        } catch (e: AccessControlException) {
            Outcome.failure(e)
        } catch (e: EntryCodeSequenceDriver.EntryCodeSyncException) {
            val taken = e.error == EntryCodeSequenceDriver.EntryCodeSyncException.EntryCodeSyncError.CODE_TAKEN
            Outcome.failure(AccessControlException("$step failed", e, if (taken) "CODE_ALREADY_EXISTS" else null))
        } catch (e: RuntimeException) {
            Outcome.failure(AccessControlException("$step failed", e, null))
        }
    }
}

/** The kinds of credential the lock takes, and how each reaches it: PINs, over the lock's connections. */
fun AccessControlManager.getCredentialCapabilities(deviceId: DeviceId): Map<CredentialType, CredentialCapabilities> =
    getDeviceConnectivity(deviceId)[deviceId]?.let { mapOf(CredentialType.Pin to CredentialCapabilities(it.connectionTypes)) } ?: emptyMap()
