package cleanup

import java.util.concurrent.ConcurrentHashMap

/** Keeps listeners that live as long as their owner's lifecycle. */
class LifecycleListeners {

    val listeners: MutableSet<Any?> = ConcurrentHashMap.newKeySet()

    /**
     * A null listener throws NullPointerException, because the concurrent set refuses null.
     */
    fun unregister(listener: Any?) {
        listeners.remove(listener)
    }

    companion object {
        val shared = LifecycleListeners()
    }
}
