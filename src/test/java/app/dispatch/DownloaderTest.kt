/*
 * Checks how DispatchRunnable tags 1 and 2 drive DownloadWorker. Tag 1 with a context finds the
 * dispatcher callback by the handle saved in preferences and sets up the shared background engine.
 * Tag 2 sends arguments on the worker's channel. Each test first clears the static engine, so no
 * engine carries over from an earlier test.
 */
package app.dispatch

import android.content.Context
import io.flutter.view.FlutterCallbackInformation
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import support.TaggedArgs
import vn.hunghd.flutterdownloader.DownloadWorker

@RunWith(RobolectricTestRunner::class)
class DownloaderTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun noEngine() {
        DownloadWorker.backgroundEngine = null
    }

    private fun storeHandle(handle: Long) {
        context.getSharedPreferences("vn.hunghd.downloader.pref", Context.MODE_PRIVATE).edit()
            .putLong("callback_dispatcher_handle_key", handle).commit()
    }

    @Test
    fun workersShareOneEngineAndSendOnTheirOwnChannels() {
        val callback = FlutterCallbackInformation("dispatcher")
        FlutterCallbackInformation.register(7L, callback)
        storeHandle(7L)
        val first = DownloadWorker(context)
        val second = DownloadWorker(context)
        DispatchRunnable(1, first, context).run()
        DispatchRunnable(1, second, context).run()

        val executor = DownloadWorker.backgroundEngine!!.executor
        // Two workers start the engine's entry point only once, with the assets, the bundle path,
        // the callback and tag 15. Each worker still gets its own channel on that one executor.
        assertEquals(listOf(TaggedArgs(context.assets, "flutter_assets", callback, 15)), executor.executed)
        assertNotSame(first.backgroundChannel, second.backgroundChannel)
        assertSame(executor, second.backgroundChannel!!.executor)
        assertSame(second, second.backgroundChannel!!.handler)

        val args = arrayListOf<Any?>("task", 100)
        DispatchRunnable(2, second, args).run()
        assertEquals(listOf("" to args), executor.calls["vn.hunghd/downloader_background"])
    }

    @Test
    fun missingCallbackLogsAndAttachesNoChannel() {
        // Handle 404 has no registered callback, so the worker logs one line and leaves both its
        // channel and the engine unset.
        storeHandle(404L)
        val worker = DownloadWorker(context)
        DispatchRunnable(1, worker, context).run()
        assertEquals("Fatal: failed to find callback", ShadowLog.getLogsForTag("DownloadWorker").single().msg)
        assertNull(worker.backgroundChannel)

        assertNull(DownloadWorker.backgroundEngine)
    }
}
