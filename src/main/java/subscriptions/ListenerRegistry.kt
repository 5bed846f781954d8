package subscriptions

import com.google.firebase.storage.u_2
import java.util.HashMap
import java.util.concurrent.ConcurrentLinkedQueue

/** The listeners of [owner], by listener and in the order they were added. */
class ListenerRegistry(val owner: u_2) {
    val byListener = HashMap<Any, Any>()
    val queue = ConcurrentLinkedQueue<Any>()
}
