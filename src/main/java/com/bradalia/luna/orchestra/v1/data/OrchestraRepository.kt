package com.bradalia.luna.orchestra.v1.data

import com.bradalia.luna.model.Lock
import com.bradalia.luna.model.User
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.utils.Result

/** Enrollment in the access-request services: the user, their locks, and the enroll call. */
class OrchestraRepository(private val api: ApiClient) {

    suspend fun loadUser(): Result<User> = result { api.getCurrentUser() }

    fun getLocks(user: User): List<Lock> = user.locks()

    suspend fun enroll(userId: String): Result<Unit> = result { api.enroll(userId) }
}
