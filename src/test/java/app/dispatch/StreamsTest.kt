/*
 * Checks how DispatchRunnable tags 3 to 7 act on stream callbacks, connectivity watchers and a
 * StreamCoordinator. The cases cover which headers get logged, the state a server close leaves,
 * unregistering network watchers, and restarts when reachability changes. Logger.level is a shared
 * static, so the setup sets it to debug before each test, and the header test lowers it to
 * warning.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.util.Log
import logging.Logger
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import remote.ManagedStream
import remote.NetworkStateCallback
import remote.NetworkStateReceiver
import remote.Reachability
import remote.StreamCallback
import remote.StreamCoordinator
import remote.StreamState
import support.ServiceRefs
import transport.CallStatus
import transport.HeaderKey
import transport.Headers

@RunWith(RobolectricTestRunner::class)
class StreamsTest {

    private val stream = ManagedStream()
    /**
     * Read again on each use, so each access sees the log lines written up to that point.
     */
    private val logs get() = ShadowLog.getLogsForTag("ManagedStream")

    @Before
    fun debugOn() {
        Logger.level = Logger.DEBUG
    }

    private fun headers(vararg entries: Pair<String, String>) = Headers().apply {
        for ((name, value) in entries) put(HeaderKey(name, Headers.asciiMarshaller), value)
    }

    @Test
    fun onlyAllowedHeadersAreLogged() {
        val callback = StreamCallback(stream)
        DispatchRunnable(3, callback, headers("content-type" to "text/plain")).run()
        assertTrue(logs.isEmpty())

        // Header names match LoggedHeaders ignoring case, and the logged map keeps each name as it
        // was sent. Here Date is logged and content-type is left out, and a set with no allowed
        // header logs nothing.
        DispatchRunnable(3, callback, headers("Date" to "today", "content-type" to "text/plain")).run()
        assertEquals(1, logs.size)
        assertTrue(logs[0].msg.endsWith("Stream received headers: {Date=today}"))

        // At warning level the debug header line is skipped, so the count stays at one.
        Logger.level = Logger.WARNING
        DispatchRunnable(3, callback, headers("Date" to "today")).run()
        assertEquals(1, logs.size)
    }

    @Test
    fun serverCloseLogsByStatusAndLeavesTheStreamInError() {
        val failed = CallStatus(14, "unavailable")
        stream.start()
        DispatchRunnable(4, StreamCallback(stream), CallStatus(0, null)).run()
        stream.start()
        DispatchRunnable(4, StreamCallback(stream), failed).run()
        // An ok status logs at debug, and a failed one logs at warning with the status text. The
        // failure leaves the stream in Error with that status.
        assertEquals(listOf(Log.DEBUG, Log.WARN), logs.map { it.type })
        assertTrue(logs[1].msg.contains(failed.toString()))
        assertEquals(StreamState.Error, stream.state)
        assertEquals(failed, stream.status)

        val idle = ManagedStream()
        // Closing a stream that was never started throws after logging a third line, and the
        // stream stays Initial.
        assertThrows(IllegalStateException::class.java) {
            DispatchRunnable(4, StreamCallback(idle), failed).run()
        }
        assertEquals(3, logs.size)
        assertEquals(StreamState.Initial, idle.state)
    }

    @Test
    fun networkWatchersAreUnregistered() {
        val context = RuntimeEnvironment.getApplication()
        val refs = ServiceRefs(context)
        val callback = NetworkStateCallback {}
        refs.service!!.registerDefaultNetworkCallback(callback)
        DispatchRunnable(5, refs, callback).run()
        assertFalse(shadowOf(refs.service).networkCallbacks.contains(callback))

        val receiver = NetworkStateReceiver {}
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        DispatchRunnable(6, refs, receiver).run()
        assertFalse(shadowOf(context).hasReceiverForIntent(Intent(ConnectivityManager.CONNECTIVITY_ACTION)))
    }

    @Test
    fun reachabilityChangeRestartsStreamsOnlyWhenTheStateChanges() {
        val coordinator = StreamCoordinator(ManagedStream(), ManagedStream())
        val error = CallStatus(14, null)
        coordinator.firstStream.close(StreamState.Error, error)
        coordinator.connectivity.setState(2)
        // Online (2) and now reachable is no change, so the errored stream stays as it is.
        DispatchRunnable(7, coordinator, Reachability.REACHABLE).run()
        assertEquals(StreamState.Error, coordinator.firstStream.state)

        coordinator.connectivity.setState(3)
        // A change from offline (3) is also ignored while canRestart is false.
        coordinator.canRestart = false
        DispatchRunnable(7, coordinator, Reachability.REACHABLE).run()
        assertEquals(StreamState.Error, coordinator.firstStream.state)

        coordinator.canRestart = true
        // A real change with canRestart set puts the state back to unknown (1) and restarts both
        // streams. It also clears their status and sets canRestart again.
        DispatchRunnable(7, coordinator, Reachability.REACHABLE).run()
        assertEquals(1, coordinator.connectivity.state)
        assertTrue(coordinator.firstStream.isStarted() && coordinator.secondStream.isStarted())
        assertNull(coordinator.firstStream.status)
        assertTrue(coordinator.canRestart)
    }
}
