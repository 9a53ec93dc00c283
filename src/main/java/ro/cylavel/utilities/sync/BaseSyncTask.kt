/*
 * Subclasses start their work in sync() on the background thread and must call finishSync() from
 * every outcome, since synced stays false until they do.
 */
package ro.cylavel.utilities.sync

import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import ro.cylavel.utilities.bus.BusProvider
import ro.cylavel.utilities.bus.KeyEvent

/**
 * A task that starts one sync in the background. The sync reports its end, success or failure,
 * with finishSync(), which marks the task synced and posts "sync_finish" on the IO bus from the
 * main thread.
 */
abstract class BaseSyncTask : AsyncTask<Void, Void, Void>() {

    @Volatile
    private var synced = false

    fun isSynced(): Boolean = synced

    protected abstract fun sync()

    /**
     * Returns as soon as sync() returns, possibly before its callbacks run; isSynced is the signal
     * that the sync ended.
     */
    override fun doInBackground(vararg params: Void?): Void? {
        sync()
        return null
    }

    protected fun finishSync() {
        Handler(Looper.getMainLooper()).post {
            synced = true
            BusProvider.postOnIO(KeyEvent("sync_finish"))
        }
    }
}
