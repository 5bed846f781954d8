package jobs

import support.JobKey

/** Hears that a job finished. */
fun interface CompletionListener {
    /**
     * Called on each listener for a finished job, with that job's key.
     */
    fun onCompleted(key: JobKey, needsReschedule: Boolean)
}
