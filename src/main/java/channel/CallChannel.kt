package channel

import engine.IsolateExecutor

/** A named channel whose calls go to an isolate's [executor]. */
class CallChannel(val executor: IsolateExecutor, val name: String) {

    /**
     * Volatile, so a handler set on one thread is seen by calls on others.
     */
    @Volatile
    private var current: Any? = null

    /** Takes the calls that come in on this channel. */
    val handler: Any? get() = current

    fun setHandler(handler: Any?) {
        current = handler
    }

    /** Hands the call to the executor under this channel's name. */
    fun send(method: String, arguments: Any?, callback: ((Any?) -> Unit)?) {
        // The executor gets this channel's name, which keeps channels sharing one executor apart.
        executor.send(name, method, arguments, callback)
    }
}
