package futures

import listenable.PendingResult

/** A [PendingResult] that keeps its first outcome: a value, or [CancelledState] once cancelled. */
class ResultFuture : PendingResult {

    @Volatile
    override var state: Any? = null
        private set

    /**
     * Guarded by this monitor with listeners; state is volatile for reads without the lock.
     */
    private var done = false
    private val listeners = ArrayList<Runnable>()

    /** Sets the outcome unless there is one already, then runs the listeners. */
    fun complete(value: Any?): Boolean {
        // Listeners are copied and cleared under the lock but run outside it, so one may call back
        // in.
        val waiting = synchronized(this) {
            // A later complete or cancel changes nothing: the first outcome stays.
            if (done) return false
            state = value
            done = true
            ArrayList(listeners).also { listeners.clear() }
        }
        waiting.forEach(Runnable::run)
        return true
    }

    /** Takes the outcome of [source] when it finishes. */
    fun completeFrom(source: PendingResult) {
        source.addListener { complete(source.state) }
    }

    override fun addListener(listener: Runnable) {
        synchronized(this) {
            // Checked under the lock, so a listener is either queued or run now.
            if (!done) {
                listeners.add(listener)
                return
            }
        }
        listener.run()
    }

    override fun cancel(mayInterrupt: Boolean) {
        complete(CancelledState)
    }
}
