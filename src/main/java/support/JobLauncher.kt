package support

import java.util.concurrent.ConcurrentHashMap
import jobs.RunToken

/** Starts and stops job runs; keeps each run it was asked to stop, with the reason. */
class JobLauncher {

    val stopped = ConcurrentHashMap<RunToken, Int>()

    fun stop(token: RunToken, reason: Int) {
        // A second stop for the same token replaces the earlier reason.
        stopped[token] = reason
    }
}
