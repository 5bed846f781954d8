package foreground

import listenable.PendingResult

/** The work that a [ForegroundTask] starts. */
fun interface TaskDelegate {
    /**
     * The returned result's outcome is what the caller's future later takes.
     */
    fun start(): PendingResult
}
