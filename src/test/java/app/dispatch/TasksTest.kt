/*
 * Checks how DispatchRunnable runs commands and carries task outcomes, above all on failure or
 * cancellation. Exceptions from callables are stored in the result and are not rethrown. A failing
 * Runnable still throws, but only after its cleanup, such as returning a permit.
 */
package app.dispatch

import android.os.Process
import androidx.work.impl.workers.ConstraintTrackingWorker
import com.google.android.gms.tasks.TaskCompletionSource
import executors.SemaphoreReleasable
import executors.ThrottledExecutor
import executors.TimedExecutor
import foreground.ForegroundTask
import futures.CancelledState
import futures.ResultFuture
import holders.FutureHolder
import java.io.IOException
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Semaphore
import jobs.JobRunner
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import results.RetryResult
import threading.TaskResult
import threading.ThreadSettings
import transport.SerialRunner

@RunWith(RobolectricTestRunner::class)
class TasksTest {

    private val error = IOException("broken")
    private val failing = Runnable { throw IllegalStateException("broken") }

    @Test
    fun instanceProceedsAfterItsSourceCompletes() {
        val source = TaskCompletionSource<Any?>()
        var completedFirst = false
        // Tag 0 completes the source before the instance's action runs, so the action sees the
        // source as complete.
        DispatchRunnable(0, RegisteredInstance { completedFirst = source.task.isComplete }, source).run()
        assertTrue(completedFirst)
    }

    @Test
    fun callableOutcomeReachesTheSourceWithoutRethrow() {
        val ok = TaskCompletionSource<Any?>()
        // The two-argument form puts the callable's value or exception into the source, and run
        // returns normally even when the callable throws.
        DispatchRunnable(ok, Callable { 42 }).run()
        assertEquals(42, ok.task.result)

        val failed = TaskCompletionSource<Any?>()
        DispatchRunnable(failed, Callable { throw error }).run()
        assertSame(error, failed.task.exception)
    }

    @Test
    fun callableOutcomeReachesTheResultWithoutRethrow() {
        val ok = TaskResult()
        // Tag 23 does the same through the holder's TaskResult.
        DispatchRunnable(23, Callable { "value" }, FutureHolder(ok)).run()
        assertEquals("value", ok.value)

        val failed = TaskResult()
        DispatchRunnable(23, Callable { throw error }, FutureHolder(failed)).run()
        assertSame(error, failed.error)
    }

    @Test
    fun permitIsReturnedAfterFailure() {
        // Starting from zero permits makes the release visible. After the failing command the
        // count is one, and the exception still reaches the caller.
        val semaphore = Semaphore(0)
        assertThrows(IllegalStateException::class.java) {
            DispatchRunnable(9, failing, SemaphoreReleasable(semaphore)).run()
        }
        assertEquals(1, semaphore.availablePermits())

        val throttled = ThrottledExecutor(Semaphore(0))
        // Each run returns one permit, whether its command ends normally or throws, which gives
        // two.
        DispatchRunnable(11, throttled, Runnable {}).run()
        assertThrows(IllegalStateException::class.java) { DispatchRunnable(11, throttled, failing).run() }
        assertEquals(2, throttled.permits.availablePermits())
    }

    @Test
    fun startTimeIsRecordedBeforeTheCommandRuns() {
        val executor = TimedExecutor()
        val before = System.currentTimeMillis()
        var seen = 0L
        // The command reads lastRunTime while it runs, so the time must be written before the
        // command starts.
        DispatchRunnable(10, executor, Runnable { seen = executor.lastRunTime }).run()
        assertTrue(seen >= before)
    }

    @Test
    fun commandRunsWithThePriority() {
        var priority = 0
        val settings = ThreadSettings(Process.THREAD_PRIORITY_BACKGROUND, null)
        // The command reads its own thread's priority, so the priority must be set on that thread
        // before the command starts.
        DispatchRunnable(22, settings, Runnable { priority = Process.getThreadPriority(Process.myTid()) }).run()
        assertEquals(Process.THREAD_PRIORITY_BACKGROUND, priority)
    }

    @Test
    fun pendingResultIsCancelledOnlyOnceTheJobIs() {
        val runner = JobRunner()
        val pending = ResultFuture()
        // While the runner's result is pending, the pending result is left alone. Once that result
        // is cancelled, tag 13 cancels it too.
        DispatchRunnable(13, runner, pending).run()
        assertNull(pending.state)

        runner.result.cancel(true)
        DispatchRunnable(13, runner, pending).run()
        assertSame(CancelledState, pending.state)
    }

    @Test
    fun foregroundTaskStartsItsDelegateUnlessCancelled() {
        val started = ResultFuture()
        val callback = ResultFuture()
        // The callback takes the delegate's outcome once that completes. If the task's own future
        // was cancelled, the delegate never starts and the callback gets CancelledState.
        DispatchRunnable(16, ForegroundTask { started }, callback).run()
        assertNull(callback.state)
        started.complete("done")
        assertEquals("done", callback.state)

        val cancelled = ForegroundTask { fail("started"); started }
        cancelled.future.cancel(true)
        val other = ResultFuture()
        DispatchRunnable(16, cancelled, other).run()
        assertSame(CancelledState, other.state)
    }

    @Test
    fun workerFutureRetriesWhileFlaggedAndKeepsItsFirstOutcome() {
        val given = ResultFuture().apply { complete("ok") }
        val flagged = ConstraintTrackingWorker().apply { areConstraintsUnmet = true }
        // While constraints are unmet, the worker's future gets a RetryResult. The second run
        // cannot replace it, because ResultFuture keeps only its first outcome.
        DispatchRunnable(18, flagged, given).run()
        flagged.areConstraintsUnmet = false
        DispatchRunnable(18, flagged, given).run()
        assertTrue(flagged.future.state is RetryResult)

        val worker = ConstraintTrackingWorker()
        // Without the flag, the worker's future takes the given future's value.
        DispatchRunnable(18, worker, given).run()
        assertEquals("ok", worker.future.state)
    }

    @Test
    fun serialRunnerRunsQueuedCommandsInOrderPastAFailure() {
        val order = ArrayList<String>()
        val runner = SerialRunner(Executor { it.run() })
        // The first command throws, yet the second still runs after it. With this direct executor
        // the exception reaches the caller of scheduleNext, and the permit count ends at one.
        runner.queue.add(Runnable { order.add("first"); throw IllegalStateException("broken") })
        runner.queue.add(Runnable { order.add("second") })
        assertThrows(IllegalStateException::class.java) { runner.scheduleNext() }
        assertEquals(listOf("first", "second"), order)
        assertEquals(1, runner.semaphore.availablePermits())
    }
}
