/*
 * Reads and changes dual locks on the server, where a dual lock is a group found through the
 * primary lock, holding linked devices and rules. Every request goes through call, which blocks on
 * the API's Single, parses the JSON body into the wanted type and returns an ApiResponse. toResult
 * then folds that into a Result for the methods that return one. checkLock fetches devices group
 * by group and stops at the first group with an undeleted device; a failed device fetch counts as
 * no match. The rule methods turn the server's rules into transitions keyed by rule id.
 */
package com.bradalia.luna.repository

import com.bradalia.luna.constants.GsonSingleton
import com.bradalia.luna.model.duallock.ApiResponse
import com.bradalia.luna.model.duallock.DeviceRequest
import com.bradalia.luna.model.duallock.DeviceType
import com.bradalia.luna.model.duallock.DualLockEventType
import com.bradalia.luna.model.duallock.DualLockGroup
import com.bradalia.luna.model.duallock.DualLockRuleRequest
import com.bradalia.luna.model.duallock.DualLockTransition
import com.bradalia.luna.model.duallock.GroupDevices
import com.bradalia.luna.model.duallock.GroupList
import com.bradalia.luna.model.duallock.GroupRules
import com.bradalia.luna.model.duallock.ResourceType
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.bradalia.luna.utils.Result
import com.google.gson.JsonObject
import io.reactivex.Single
import javax.inject.Inject
import retrofit2.HttpException

/** A dual lock on the server: the primary lock's group, the lock linked to it and their rules. */
class DualLockRepository @Inject constructor() {

    /**
     * This is a getter, so each call asks the adapter for its API afresh instead of keeping one.
     */
    private val api get() = AugustAPIRestAdapter.getAugustAPI()

    private fun <T> call(single: Single<JsonObject>, type: Class<T>): ApiResponse<T> = try {
        // blockingGet holds the calling thread until the request finishes or fails.
        val body = single.blockingGet()
        // An empty JSON object, {}, becomes Empty instead of being parsed into an object with
        // empty fields.
        if (body.size() == 0) ApiResponse.Empty else ApiResponse.Success(GsonSingleton.get().fromJson(body, type))
    } catch (e: Exception) {
        // For an HTTP error, the server's error body text is kept. For anything else, or when that
        // body is missing, the exception's message is used.
        ApiResponse.Error((e as? HttpException)?.response()?.errorBody()?.string() ?: e.message)
    }

    /**
     * Empty turns into a Failure as well, so through toResult a {} reply counts as a failed call.
     */
    private fun <T> ApiResponse<T>.toResult(): Result<T> = when (this) {
        is ApiResponse.Success -> Result.Success(data)
        is ApiResponse.Error -> Result.Failure(Exception(message))
        is ApiResponse.Empty -> Result.Failure(Exception("empty response"))
    }

    fun getGroups(deviceId: String, deviceType: DeviceType, resourceType: ResourceType) =
        call(api.getGroups(deviceId, deviceType.value, resourceType.value), GroupList::class.java)

    fun createGroup(deviceId: String, deviceType: String, resourceType: String): ApiResponse<DualLockGroup> {
        val group = JsonObject()
        group.addProperty("deviceID", deviceId)
        group.addProperty("deviceType", deviceType)
        group.addProperty("resourceType", resourceType)
        return call(api.createGroup(group), DualLockGroup::class.java)
    }

    fun getDevices(groupId: String) = call(api.getGroupDevices(groupId), GroupDevices::class.java)

    fun addDevices(groupId: String, devices: List<DeviceRequest>): Result<GroupDevices> {
        val body = JsonObject()
        body.add("devices", GsonSingleton.get().toJsonTree(devices))
        return call(api.addGroupDevices(groupId, body), GroupDevices::class.java).toResult()
    }

    fun getRules(groupId: String) = call(api.getGroupRules(groupId), GroupRules::class.java)

    fun setRules(groupId: String, rules: List<DualLockRuleRequest>): ApiResponse<GroupRules> {
        val body = JsonObject()
        body.add("rules", GsonSingleton.get().toJsonTree(rules))
        return call(api.addGroupRules(groupId, body), GroupRules::class.java)
    }

    /**
     * Only a failure is passed on, and a parsed body is dropped in favour of Success(Unit). An
     * empty {} reply still comes back as a failure via toResult.
     */
    fun deleteRule(groupId: String, ruleId: String): Result<Unit> =
        call(api.deleteGroupRule(groupId, ruleId), JsonObject::class.java).toResult().let { if (it is Result.Failure) it else Result.Success(Unit) }

    /** Whether the lock is already part of a dual lock (a group that links another device). */
    fun checkLock(lockId: String): Result<Boolean> =
        getGroups(lockId, DeviceType.LOCK, ResourceType.DUALLOCKS).toResult().let { result ->
            when (result) {
                is Result.Success -> Result.Success(result.data.groups.any { group ->
                    (getDevices(group.id) as? ApiResponse.Success)?.data?.devices?.any { !it.isDeleted } == true
                })
                is Result.Failure -> result
            }
        }

    /**
     * Takes the first dual-lock group of the lock. A lock with no group gives a Failure that names
     * the lock id.
     */
    fun getGroupId(lockId: String): Result<String> =
        getGroups(lockId, DeviceType.LOCK, ResourceType.DUALLOCKS).toResult().let { result ->
            when (result) {
                is Result.Success -> result.data.groups.firstOrNull()?.let { Result.Success(it.id) }
                    ?: Result.Failure(Exception("no dual lock group for $lockId"))
                is Result.Failure -> result
            }
        }

    /** The group's rules by id, each named as the transition it makes seen from the primary lock. */
    fun getGroupRules(primaryLockId: String, groupId: String): Result<HashMap<String, DualLockTransition>> =
        getRules(groupId).toResult().let { result ->
            when (result) {
                is Result.Success -> Result.Success(transitions(primaryLockId, result.data.rules))
                is Result.Failure -> result
            }
        }

    /**
     * The transitions are built from the rules the server returns after saving, not from the rules
     * that were sent.
     */
    fun updateGroupRules(groupId: String, primaryLockId: String, rules: List<DualLockRuleRequest>): Result<HashMap<String, DualLockTransition>> =
        setRules(groupId, rules).toResult().let { result ->
            when (result) {
                is Result.Success -> Result.Success(transitions(primaryLockId, result.data.rules))
                is Result.Failure -> result
            }
        }

    fun deleteGroupRule(groupId: String, ruleId: String) = deleteRule(groupId, ruleId)

    /**
     * Deletes the whole group. As with deleteRule, an empty reply counts as a failure.
     */
    fun delinkDualLockGroup(groupId: String): Result<Unit> =
        call(api.deleteGroup(groupId), JsonObject::class.java).toResult().let { if (it is Result.Failure) it else Result.Success(Unit) }

    private fun transitions(primaryLockId: String, rules: List<DualLockRuleRequest>): HashMap<String, DualLockTransition> {
        val map = HashMap<String, DualLockTransition>()
        for (rule in rules) {
            // The direction depends only on whether the rule's cause is the primary lock's id. Any
            // other cause counts as the secondary lock.
            val fromPrimary = rule.cause == primaryLockId
            // A LOCK rule caused by the primary maps to PRIMARY_LOCK_TO_SECONDARY_LOCK, and one
            // caused by the other lock maps to SECONDARY_LOCK_TO_PRIMARY_LOCK. An UNLOCK caused by
            // the secondary, or any unknown event, maps to null.
            val transition = when (rule.causeEvent) {
                DualLockEventType.LOCK.value -> if (fromPrimary) DualLockTransition.PRIMARY_LOCK_TO_SECONDARY_LOCK else DualLockTransition.SECONDARY_LOCK_TO_PRIMARY_LOCK
                DualLockEventType.UNLOCK.value -> if (fromPrimary) DualLockTransition.PRIMARY_UNLOCK_TO_SECONDARY_UNLOCK else null
                DualLockEventType.SECURE.value -> if (fromPrimary) DualLockTransition.PRIMARY_SECURE_LOCK_TO_SECONDARY_SECURE_LOCK else DualLockTransition.SECONDARY_SECURE_LOCK_TO_PRIMARY_SECURE_LOCK
                else -> null
            }
            // Rules without an id or a transition are left out. If two rules share an id, the
            // later one wins.
            if (rule.id != null && transition != null) {
                map[rule.id] = transition
            }
        }
        return map
    }
}
