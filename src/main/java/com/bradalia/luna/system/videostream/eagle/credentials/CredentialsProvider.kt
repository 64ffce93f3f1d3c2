/*
 * Supplies AWS session credentials for a doorbell, fetched through the app's API client, and
 * serves as both the provider and the credentials object, since getCredentials returns itself.
 * initializeForDoorbell must run first: it records the doorbell id and fetches the keys. The
 * getters throw until all three keys are non-empty, and refresh repeats the fetch by blocking the
 * calling thread.
 */
package com.bradalia.luna.system.videostream.eagle.credentials

import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.auth.AWSSessionCredentials
import com.bradalia.luna.network.http.ApiClient
import com.bradalia.luna.utils.DataResult
import kotlinx.coroutines.runBlocking
import unnamed.uja

class CredentialsProvider(private val apiClientWrapper: ApiClient) :
    AWSCredentialsProvider,
    AWSSessionCredentials {
    private var accessKey: String
    private var doorbellId: String
    private var secretKey: String
    private var sessionToken: String

    /**
     * Empty strings mean unset, and ensureInitialized and refreshCredentials check for them.
     */
    init {
        secretKey = ""
        accessKey = ""
        sessionToken = ""
        doorbellId = ""
    }

    private fun ensureInitialized() {
        if (this.secretKey.length == 0 || this.accessKey.length == 0 || this.sessionToken.length == 0) {
            throw IllegalStateException("secretKey, accessKey and sessionToken haven't been initialized. Did you forget to call initialize()?")
        }
    }

    private suspend fun refreshCredentials() {
        if (!this.doorbellId.isEmpty()) {
            val awsCredentialsResponseDataResult = this.apiClientWrapper.getAWSCredentials(this.doorbellId)
            when (awsCredentialsResponseDataResult) {
                is DataResult.Success -> {
                    // Only the access key, secret key and session token are copied from the
                    // response.
                    val credentials: AWSCredentialsResponse = awsCredentialsResponseDataResult.data as AWSCredentialsResponse
                    this.secretKey = credentials.secretAccessKey
                    this.accessKey = credentials.accessKeyId
                    this.sessionToken = credentials.sessionToken
                    return
                }
                is DataResult.Failure -> {
                    LOG.d(awsCredentialsResponseDataResult.exception.message)
                    // On failure the previous key values stay as they were, and the exception
                    // reaches the caller.
                    throw awsCredentialsResponseDataResult.exception
                }
            }
        }
        // Reached when doorbellId is empty, or when the result matched neither branch.
        throw IllegalStateException("Doorbell ID is empty")
    }

    override fun getAWSAccessKeyId(): String {
        ensureInitialized()
        return this.accessKey
    }

    /**
     * Returns itself, so callers read whatever keys the latest refresh stored.
     */
    override fun getCredentials(): AWSCredentials {
        return this
    }

    override fun getAWSSecretKey(): String {
        ensureInitialized()
        return this.secretKey
    }

    override fun getSessionToken(): String {
        ensureInitialized()
        return this.sessionToken
    }

    // Blocks the calling thread until the credentials have been fetched again.
    override fun refresh() {
        runBlocking {
            refreshCredentials()
        }
    }

    /**
     * The id must be set before refreshCredentials, which throws while it is empty.
     */
    suspend fun initializeForDoorbell(doorbellId: String) {
        this.doorbellId = doorbellId
        refreshCredentials()
    }

    companion object {
        private val LOG = uja.k(CredentialsProvider::class.java)
    }
}
