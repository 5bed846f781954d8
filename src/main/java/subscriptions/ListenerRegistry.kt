package subscriptions

import com.google.firebase.storage.StorageTask
import java.util.HashMap
import java.util.concurrent.ConcurrentLinkedQueue

/** The listeners of [owner], by listener and in the order they were added. */
class ListenerRegistry(val owner: StorageTask) {
    /**
     * Plain HashMap, unlike queue; remove a listener from both together.
     */
    val byListener = HashMap<Any, Any>()
    val queue = ConcurrentLinkedQueue<Any>()
}
