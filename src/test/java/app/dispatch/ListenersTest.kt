/*
 * Drives DispatchRunnable with one tag per case and checks what each case does to its two
 * arguments, mostly by reading the state left in plain holders. Each test builds its own objects,
 * except the shared ClientRegistry and LifecycleListeners singletons, which keep their contents
 * between tests.
 */
package app.dispatch

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.FrameLayout
import cleanup.LifecycleListeners
import clients.ClientWrapper
import clients.SettingsClient
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.storage.StorageTask
import components.DeferredProvider
import components.ProviderSet
import events.EventSink
import jobs.JobProcessor
import jobs.RunToken
import listeners.ValueListener
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import providers.ValueProvider
import registry.ClientRegistry
import registry.ListenerKey
import routing.ListForwarder
import scheduling.StopScheduler
import settings.Settings
import settings.SettingsEvent
import subscriptions.ListenerRegistry
import support.JobKey
import support.JobLauncher
import tokens.StoredToken
import tokens.TokenEvent
import tokens.TokenManager
import tokens.TokenStorage
import tracking.ValueTracker
import updates.UpdateEvent

@RunWith(RobolectricTestRunner::class)
class ListenersTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Writes a type and a token into the storage's preferences on top of an already cached default
     * token, then runs tag 17. The completion source must succeed even when the type is rejected,
     * so the outcome shows only in the cache and the preferences.
     */
    private fun restore(type: String, token: String): TokenManager {
        val manager = TokenManager(TokenStorage(context, "tokens"))
        manager.cachedToken = StoredToken.ofDefault("cached")
        (manager.storage.preferences.get() as SharedPreferences).edit()
            .putString("com.google.firebase.appcheck.TOKEN_TYPE", type)
            .putString("com.google.firebase.appcheck.APP_CHECK_TOKEN", token).commit()
        val source = TaskCompletionSource<Void?>()
        DispatchRunnable(17, manager, source).run()
        assertTrue(source.task.isSuccessful)
        return manager
    }

    @Test
    fun storedTokenIsRestoredWithItsTypeAndABadTypeIsDropped() {
        assertEquals(StoredToken.ofDefault("a"), restore("DEFAULT_APP_CHECK_TOKEN", "a").cachedToken)
        assertEquals(StoredToken.ofUnknown("b"), restore("UNKNOWN_APP_CHECK_TOKEN", "b").cachedToken)

        // An unknown type keeps the earlier cached token, clears every stored preference and logs
        // one line that names the type in brackets.
        val bad = restore("OTHER", "c")
        assertEquals(StoredToken.ofDefault("cached"), bad.cachedToken)
        assertTrue((bad.storage.preferences.get() as SharedPreferences).all.isEmpty())
        assertTrue(ShadowLog.getLogsForTag(TokenStorage.logger.tag).single().msg.contains("[OTHER]"))
    }

    @Test
    fun eventsReachTheSink() {
        val seen = ArrayList<Any?>()
        // Each event reaches the sink as its inner value, the token string or the update's value,
        // not as the event object.
        DispatchRunnable(25, EventSink { seen.add(it) }, TokenEvent("token")).run()
        DispatchRunnable(26, EventSink { seen.add(it) }, UpdateEvent(3)).run()
        assertEquals(listOf<Any?>("token", 3), seen)
    }

    @Test
    fun listenersHearTheValueAndTheFinishedJob() {
        val values = ArrayList<Any?>()
        DispatchRunnable(15, listOf(ValueListener { values.add(it) }, ValueListener { values.add(it) }), ValueTracker("v")).run()
        assertEquals(listOf("v", "v"), values)

        val key = JobKey("job")
        val heard = ArrayList<Pair<JobKey, Boolean>>()
        val processor = JobProcessor()
        // Both listeners are told, and each gets the key with false for rescheduling.
        repeat(2) { processor.listeners.add { k, reschedule -> heard.add(k to reschedule) } }
        DispatchRunnable(12, processor, key).run()
        assertEquals(listOf(key to false, key to false), heard)
    }

    @Test
    fun launcherIsAskedToStopTheRun() {
        val launcher = JobLauncher()
        val token = RunToken(JobKey("job"))
        DispatchRunnable(14, StopScheduler(launcher), token).run()
        // The launcher records this token with reason 3 and nothing else.
        assertEquals(mapOf(token to 3), launcher.stopped)
    }

    @Test
    fun deferredProviderIsSuppliedOnce() {
        val handled = ArrayList<ValueProvider>()
        val deferred = DeferredProvider { handled.add(it) }
        val provider = ValueProvider { "value" }
        DispatchRunnable(19, deferred, provider).run()
        assertEquals(listOf(provider), handled)
        assertEquals("value", deferred.get())
        // Supplying the same deferred provider a second time throws, so the handler runs once and
        // the delegate is set only once.
        assertThrows(IllegalStateException::class.java) { DispatchRunnable(19, deferred, provider).run() }
    }

    @Test
    fun providerIsQueuedUntilTheSetHasValues() {
        val provider = ValueProvider { "value" }
        // A set whose values are null keeps the provider itself in pending. A set that has values
        // gets the provider's result instead of the provider.
        val waiting = ProviderSet(null)
        DispatchRunnable(20, waiting, provider).run()
        assertEquals(setOf(provider), waiting.pending)

        val ready = ProviderSet(HashSet())
        DispatchRunnable(20, ready, provider).run()
        assertEquals(setOf<Any?>("value"), ready.values)
    }

    @Test
    fun settingReachesTheRegisteredClient() {
        val client = SettingsClient()
        // The map entry is passed as the listener. Only the client held by the shared
        // ClientRegistry is checked, and it must wrap the SettingsClient.
        ClientRegistry.instance.client = ClientWrapper(client)
        DispatchRunnable(21, mapOf(ListenerKey() to "listener").entries.single(), SettingsEvent(Settings(true))).run()
        assertTrue(client.enabled)
    }

    @Test
    fun listReachesTheTarget() {
        var forwarded: List<*>? = null
        DispatchRunnable(28, ListForwarder { forwarded = it }, arrayListOf(1, 2)).run()
        assertEquals(listOf(1, 2), forwarded)
    }

    @Test
    fun listenerIsUnregisteredEverywhereAndNullIsRefused() {
        val listener = Any()
        val registry = ListenerRegistry(StorageTask())
        registry.byListener[listener] = "subscription"
        registry.queue.add(listener)
        LifecycleListeners.shared.listeners.add(listener)
        // Tag 29 removes the listener from the registry's map, from its queue and from the shared
        // LifecycleListeners. A null listener throws NullPointerException.
        DispatchRunnable(29, registry, listener).run()
        assertTrue(registry.byListener.isEmpty() && registry.queue.isEmpty())
        assertFalse(LifecycleListeners.shared.listeners.contains(listener))
        assertThrows(NullPointerException::class.java) { DispatchRunnable(29, registry, null).run() }
    }

    @Test
    fun viewTransitionEndsBeforeTheNullPointerException() {
        var ended = false
        val root = object : FrameLayout(context) {
            override fun endViewTransition(view: View?) {
                ended = true
                super.endViewTransition(view)
            }
        }
        // With a null view, endViewTransition still runs on the root before the
        // NullPointerException is thrown.
        assertThrows(NullPointerException::class.java) { DispatchRunnable(27, root, null).run() }
        assertTrue(ended)
    }
}
