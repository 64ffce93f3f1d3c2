package com.bradalia.luna.accessControl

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
    suspend fun saveCredential(deviceId: DeviceId, userId: UserId, credential: Credential, schedule: Schedule?): Outcome<AccessControlException, Unit> =
        run("save") {
            val lock = lock(deviceId)
            val user = lock.users[userId.id]?.let { EntryCodeUser(it.FirstName, it.LastName, userId.id, it.PhoneNo) }
                ?: EntryCodeUser(User(userId.id))
            val code = EntryCode(credential.value, credential.slot, EntryCodeState.LOADED, schedule?.toEntryCodeSchedule() ?: EntryCodeSchedule(), user)
            EntryCodeSequenceDriver.Builder().push(code, lock, user, null).execute().blockingAwait()
        }

    /** Bluetooth always; Wi-Fi when the lock has a bridge. */
    fun getDeviceConnectivity(deviceId: DeviceId): Map<DeviceId, DeviceConnectivity> {
        val lock = Lock.getFromDB(deviceId.id) ?: return emptyMap()
        return mapOf(deviceId to DeviceConnectivity(if (lock.hasBridge()) setOf(ConnectionType.BLE, ConnectionType.WIFI) else setOf(ConnectionType.BLE)))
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
