// Stand-in for WorkManager's ConstraintTrackingWorker: its lock, its flag for unmet constraints and its future.
package androidx.work.impl.workers

import futures.ResultFuture

class ConstraintTrackingWorker {

    val lock = Any()

    @Volatile
    var areConstraintsUnmet = false

    val future = ResultFuture()
}
