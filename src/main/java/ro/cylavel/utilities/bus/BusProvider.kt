/*
 * Subscriber registration goes by tag on each bus: a register and its unregister must use the same
 * tag, and one tag may be used on both buses independently.
 */
package ro.cylavel.utilities.bus

import android.os.Handler
import android.os.Looper
import com.squareup.otto.Bus
import com.squareup.otto.ThreadEnforcer

/**
 * Two Otto buses: IO delivers on the posting thread, UI on the main thread. The tags keep an
 * object from being registered or unregistered twice, which Otto rejects.
 */
object BusProvider {
    private val ioBus = Bus(ThreadEnforcer.ANY, "io")
    private val uiBus = Bus(ThreadEnforcer.MAIN, "ui")
    private val ioTags = HashSet<String>()
    private val uiTags = HashSet<String>()
    private val mainHandler = Handler(Looper.getMainLooper())

    @Synchronized
    fun registerOnIO(tag: String, obj: Any) {
        // add and remove return false for a tag already present or already absent, so repeated
        // calls are skipped whatever object they pass.
        if (ioTags.add(tag)) ioBus.register(obj)
    }

    @Synchronized
    fun unregisterFromIO(tag: String, obj: Any) {
        if (ioTags.remove(tag)) ioBus.unregister(obj)
    }

    fun registerOnUI(tag: String, obj: Any) {
        if (uiTags.add(tag)) uiBus.register(obj)
    }

    fun unregisterFromUI(tag: String, obj: Any) {
        if (uiTags.remove(tag)) uiBus.unregister(obj)
    }

    fun postOnIO(event: Any) {
        ioBus.post(event)
    }

    fun postOnUI(event: Any) {
        // Off the main thread the post is queued on the main looper and delivered after postOnUI
        // returns; on the main thread delivery is immediate.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            uiBus.post(event)
        } else {
            mainHandler.post { uiBus.post(event) }
        }
    }
}
