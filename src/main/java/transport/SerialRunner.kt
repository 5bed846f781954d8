package transport

import app.dispatch.DispatchRunnable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore

/** Runs the commands in [queue] one at a time on [executor]. */
class SerialRunner(val executor: Executor) {

    /**
     * One permit: at most one command is handed to executor at a time.
     */
    val semaphore = Semaphore(1)
    val queue = ConcurrentLinkedQueue<Runnable>()

    /** Runs the next queued command if none is running; the command gives the permit back. */
    fun scheduleNext() {
        // Loops so a command added after the poll but before the release still runs.
        while (semaphore.tryAcquire()) {
            val next = queue.poll()
            if (next != null) {
                // The dispatched command gives the permit back when it ends, even if it throws.
                executor.execute(DispatchRunnable(24, this, next))
                return
            }
            semaphore.release()
            // A command queued while the permit was held is picked up here.
            if (queue.isEmpty()) return
        }
    }
}
