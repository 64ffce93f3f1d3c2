package com.bradalia.luna.db.sync

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface
import com.bradalia.luna.Luna
import com.bradalia.luna.database.DatabaseSyncService
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Where the full sync stands. Only ordinals travel, so every receiver shares this order. */
enum class SyncState { IDLE, FULL_SYNC_STARTED, FULL_SYNC_COMPLETED }

/** What [PrimaryDatabaseSyncService] can be started to do (its "command" extra is the ordinal). */
enum class SyncCommand { FULL_SYNC }

/** A value that tells its subscribers each time it is updated. */
class StateHolder<T>(@Volatile private var value: T) {
    private val listeners = CopyOnWriteArrayList<(T) -> Unit>()

    fun get(): T = value

    fun update(newValue: T) {
        value = newValue
        listeners.forEach { it(newValue) }
    }

    fun subscribe(listener: (T) -> Unit) {
        listeners.add(listener)
    }

    fun unsubscribe(listener: (T) -> Unit) {
        listeners.remove(listener)
    }
}

/** Brings the signed-in user's data (the user, the houses and their locks) up to date from the server. */
class SyncManager {
    suspend fun fullSync() = withContext(Dispatchers.IO) {
        DatabaseSyncService.performSync(null, Luna.getApp(), DatabaseSyncService.SYNC_ALL)
            .onErrorReturnItem(0).blockingGet()
    }
}

/** Told of each sync state change by the service it is registered with. */
interface SyncCallback : IInterface {
    fun onSyncStateChanged(state: Int, extras: Bundle)
}

/** The sync service's binder interface. */
interface ServiceStub : IInterface {
    fun requestFullSyncBlocking(): Boolean
    fun requestFullSync(): Boolean
    fun getSyncState(): Int
    fun registerCallback(callback: SyncCallback)
    fun unregisterCallback(callback: SyncCallback)

    /** The service's side; a client in the same process gets it back through [asInterface]. */
    abstract class Stub : Binder(), ServiceStub {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            const val DESCRIPTOR = "com.bradalia.luna.db.sync.ServiceStub"

            @JvmStatic
            fun asInterface(binder: IBinder): ServiceStub = binder.queryLocalInterface(DESCRIPTOR) as ServiceStub
        }
    }
}
