// Stand-in for WorkManager's ConstraintTrackingWorker: its lock f, its flag o and its future.
package androidx.work.impl.workers

import futures.ResultFuture

class ConstraintTrackingWorker {

    val f = Any()

    @Volatile
    var o = false

    val future = ResultFuture()
}
