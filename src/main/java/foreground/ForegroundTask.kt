package foreground

import futures.ResultFuture

/** A task that starts its [delegate] in the foreground unless [future] was cancelled. */
class ForegroundTask(val delegate: TaskDelegate) {
    /**
     * Cancelling this future before dispatch keeps the delegate from ever starting.
     */
    val future = ResultFuture()
}
