/*
 * Wraps the server client and the local database for doorbells in suspend functions. Fetch wraps
 * the server's answer in a Resource. Save and get run their database work on the IO dispatcher.
 * Delete removes the server copy first and then the local one. Server failures are logged and
 * returned as an error Resource or as false instead of being thrown.
 */
package com.bradalia.luna.model.doorbell

import android.content.Context
import com.bradalia.luna.model.Doorbell
import com.bradalia.luna.model.intermediary.DoorbellData
import com.bradalia.luna.network.http.AugustAPIClient
import com.bradalia.luna.network.http.AugustAPIRestAdapter
import com.bradalia.luna.utils.viewmodel.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.rx2.await
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/** Doorbells on the server and in the local database. */
class DoorbellRepository {

    suspend fun fetchDoorbell(doorbellId: String): Resource<Doorbell> = try {
        // await suspends until the client's Single succeeds, and any exception it raises is caught
        // below.
        Resource.Success.create(AugustAPIClient.getDoorbell(doorbellId).await())
    } catch (e: Exception) {
        LOG.warn("Fetching doorbell {} failed", doorbellId, e)
        Resource.Error.create(e.message)
    }

    suspend fun saveDoorbell(doorbell: Doorbell) = withContext(Dispatchers.IO) { doorbell.writeToDBAsync() }

    /**
     * A null id returns null without touching the database.
     */
    suspend fun getDoorbell(doorbellId: String?): Doorbell? =
        doorbellId?.let { withContext(Dispatchers.IO) { Doorbell.getFromDB(it) } }

    /** Removes the doorbell from the server, then from this phone; false if either fails. */
    suspend fun deleteDoorbell(context: Context, doorbell: Doorbell): Boolean = try {
        AugustAPIRestAdapter.getAugustAPI().deleteDoorbell(doorbell.id).await()
        // Runs only after the server delete succeeded, and the local delete's result becomes this
        // function's answer.
        withContext(Dispatchers.IO) { DoorbellData(doorbell).delete() }
    } catch (e: Exception) {
        LOG.error("Deleting doorbell {} failed", doorbell.id, e)
        false
    }

    companion object {
        private val LOG = LoggerFactory.getLogger(DoorbellRepository::class.java)
    }
}
