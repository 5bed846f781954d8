package jobs

import futures.ResultFuture

/** Runs a job; [result] is cancelled when the job is. */
class JobRunner {
    /**
     * Cancelling this result is what lets a pending result be cancelled too.
     */
    val result = ResultFuture()
}
