/*
 * Packs many unrelated small jobs into one Runnable, so a single class can be handed to executors,
 * handlers and listeners. The integer code picks the branch in run(), and that branch casts the
 * two captured values to the types it expects. A caller must pair each code with values of
 * matching types, because a mismatch only fails with ClassCastException when run() executes, not
 * at construction. The branches complete task sources and futures, return semaphore permits after
 * running a command, start a shared background engine for download workers, log and close streams,
 * restart streams on reachability changes, restore a stored token and remove listeners. The class
 * keeps no state beyond its three constructor values; any shared state lives in the objects passed
 * in.
 */
package app.dispatch

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Process
import android.os.StrictMode
import android.util.Log
import android.view.ViewGroup

import androidx.work.impl.workers.ConstraintTrackingWorker

import channel.CallChannel
import checks.Assertions
import cleanup.LifecycleListeners
import clients.ClientWrapper

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.tasks.TaskCompletionSource

import completion.CompletableResult
import components.DeferredProvider
import components.ProviderSet
import engine.IsolateEngine
import enums.Ordinals
import events.EventSink
import executors.Releasable
import executors.SemaphoreReleasable
import executors.ThrottledExecutor
import executors.TimedExecutor
import foreground.ForegroundTask
import futures.CancelledState
import futures.ResultFuture
import holders.FutureHolder
import injection.Injector

import io.flutter.plugin.platform.PlatformViewsController
import io.flutter.view.FlutterCallbackInformation

import jobs.JobProcessor
import jobs.JobRunner
import jobs.RunToken
import listenable.PendingResult
import listeners.ValueListener
import loading.BundleLoader
import logging.Logger
import providers.ValueProvider
import registry.ClientRegistry
import registry.ListenerKey
import remote.LoggedHeaders
import remote.NetworkStateCallback
import remote.NetworkStateReceiver
import remote.Reachability
import remote.StreamCallback
import remote.StreamCoordinator
import remote.StreamState
import results.RetryResult
import routing.ListForwarder
import scheduling.StopScheduler
import settings.SettingsEvent
import subscriptions.ListenerRegistry
import support.JobKey
import support.ServiceRefs
import support.TaggedArgs
import threading.TaskResult
import threading.ThreadSettings
import tokens.StoredToken
import tokens.TokenEvent
import tokens.TokenManager
import tokens.TokenStorage
import tracking.ValueTracker
import transport.CallStatus
import transport.HeaderKey
import transport.Headers
import transport.SerialRunner
import transport.ValueHolder
import updates.UpdateEvent

import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Semaphore

import vn.hunghd.flutterdownloader.DownloadWorker

/** Runs one of several small tasks, selected by [code], on the two captured values. */
class DispatchRunnable(
    val code: Int,
    val first: Any?,
    val second: Any?,
) : Runnable {

    /**
     * Builds the code-8 job with the argument order swapped, so the Callable becomes first and the
     * source second, which is how branch 8 casts them.
     */
    constructor(source: TaskCompletionSource<*>, task: Callable<*>) : this(8, task, source)

    /**
     * Codes 0 through 28 each have their own branch; any other value, negatives included, falls
     * through to the listener-removal branch at the end.
     */
    override fun run() {
        when (code) {
            0 -> {
                val pf = first as RegisteredInstance
                @Suppress("UNCHECKED_CAST")
                val tcs = second as TaskCompletionSource<Any?>
                // The guard runs before anything is completed; if verify throws, the source stays
                // incomplete and proceed is not reached.
                InstanceGuard.verify()
                tcs.setResult(null)
                // The source is completed before proceed runs, so its waiters may resume before
                // proceed has finished.
                pf.proceed()
            }
            1 -> { // background isolate init
                val worker = first as DownloadWorker
                val context = second as Context
                // While a previous creation succeeded, later workers skip the creation block and
                // only attach their own channel to the existing engine; holding engineLock keeps
                // two workers from both creating one.
                synchronized(DownloadWorker.engineLock) {
                    if (DownloadWorker.backgroundEngine == null) {
                        val prefs = context.getSharedPreferences(
                            "vn.hunghd.downloader.pref", Context.MODE_PRIVATE
                        )
                        // When nothing is stored, the handle defaults to 0L and is passed to the
                        // lookup unchanged.
                        val callbackHandle = prefs.getLong(
                            "callback_dispatcher_handle_key", 0L
                        )
                        // The engine is stored in the shared field before the callback lookup, and
                        // the failure path below clears it again while still holding the lock.
                        DownloadWorker.backgroundEngine = IsolateEngine(
                            worker.applicationContext, null, PlatformViewsController(), false, false
                        )
                        val callbackInfo = FlutterCallbackInformation.lookupCallbackInformation(
                            callbackHandle
                        )
                        if (callbackInfo == null) {
                            worker.log("Fatal: failed to find callback")
                            // The unstarted engine is dropped, so a later worker creates its own. No
                            // channel is attached, so this worker's sends through backgroundChannel do
                            // nothing.
                            DownloadWorker.backgroundEngine = null
                            return
                        }
                        // The bundle path comes from the injector's loader and may be null; it is
                        // passed to the engine's executor together with the assets and the
                        // callback information.
                        val bundlePath =
                            ((Injector.instance().loader as BundleLoader).info as ValueHolder).value as String?
                        val assets = worker.applicationContext.assets
                        DownloadWorker.backgroundEngine?.executor?.execute(
                            TaggedArgs(
                                assets,
                                bundlePath,
                                callbackInfo,
                                15
                            )
                        )
                    }
                }
                // The failure path returned above, so reaching this point means the field was set
                // under the lock, either by this worker or by an earlier one.
                val engine = DownloadWorker.backgroundEngine!!
                val channel = CallChannel(
                    engine.executor, "vn.hunghd/downloader_background"
                )
                // Each worker gets its own channel on the shared engine's executor and handles
                // incoming calls itself; branch 2 later sends through this field.
                worker.backgroundChannel = channel
                channel.setHandler(worker)
            }
            2 -> {
                val worker = first as DownloadWorker
                val args = second as ArrayList<*>
                // If branch 1 never attached a channel, the safe call drops the arguments without
                // raising an error.
                worker.backgroundChannel?.send("", args, null)
            }
            3 -> { // logs the whitelisted response headers
                val callback = first as StreamCallback
                val metadata = second as Headers
                val stream = callback.stream
                // Header keys are decoded and filtered only when debug logging is on, so this work
                // is skipped otherwise.
                if (Logger.isDebugEnabled()) {
                    val metadata2 = HashMap<String, String?>()
                    // Keys go into a set, so a header name that appears more than once in the
                    // metadata is looked up and logged only once.
                    val keys: Set<String> = if (metadata.size == 0)
                        Collections.emptySet()
                    else
                        Collections.unmodifiableSet(HashSet<String>(metadata.size).also { set ->
                            for (i in 0 until metadata.size) {
                                // one char per byte
                                set.add(String(metadata.keyBytes(i), Charsets.ISO_8859_1))
                            }
                        })

                    for (key in keys) {
                        // Matching against the lowercase whitelist ignores case; the ENGLISH
                        // locale stops lowercasing from changing letters the way some locales do.
                        if (LoggedHeaders.names.contains(key.lowercase(Locale.ENGLISH))) {
                            metadata2[key] =
                                metadata.get(HeaderKey(key, Headers.asciiMarshaller)) as String?
                        }
                    }

                    // Nothing is logged when no header name passed the whitelist.
                    if (!metadata2.isEmpty()) {
                        Logger.log(
                            1,
                            stream.javaClass.simpleName,
                            "(%x) Stream received headers: %s",
                            System.identityHashCode(stream),
                            metadata2,
                        )
                    }
                }
            }
            4 -> {
                val callback = first as StreamCallback
                val status = second as CallStatus
                val stream = callback.stream
                // An OK status logs a short message, and any other status is logged at a different
                // level that includes the status itself.
                if (status.isOk()) {
                    Logger.log(
                        1,
                        stream.javaClass.simpleName,
                        "(%x) Stream closed.",
                        System.identityHashCode(stream),
                    )
                } else {
                    Logger.log(
                        2,
                        stream.javaClass.simpleName,
                        "(%x) Stream closed with status: %s.",
                        System.identityHashCode(stream),
                        status,
                    )
                }
                // The stream is closed in the Error state whatever the status is, OK included; the
                // expectation only checks that the stream had started.
                Assertions.expect(
                    "Can't handle server close on non-started stream!",
                    stream.isStarted(),
                )
                stream.close(StreamState.Error, status)
            }
            5 -> {
                val refs = first as ServiceRefs
                val callback = second as NetworkStateCallback
                (refs.service as ConnectivityManager).unregisterNetworkCallback(callback)
            }
            6 -> {
                val refs = first as ServiceRefs
                val receiver = second as NetworkStateReceiver
                // Undoes a receiver registration on the stored context; the platform throws
                // IllegalArgumentException if the receiver is not registered.
                refs.context.unregisterReceiver(receiver)
            }
            7 -> {
                val store = first as StreamCoordinator
                val newState = second as Reachability
                val eventDelegate = store.connectivity
                // When the new reachability pairs with the state the delegate already holds, the
                // branch returns without restarting, so repeated reports of the same kind cause no
                // churn.
                val alreadyOnline = newState == Reachability.REACHABLE && Ordinals.same(eventDelegate.state, 2)
                val alreadyOffline = newState == Reachability.UNREACHABLE && Ordinals.same(eventDelegate.state, 3)
                if (alreadyOffline || alreadyOnline) {
                    return
                }
                // canRestart is cleared below before the restart, so any later change returns here
                // until other code sets the flag again.
                if (!store.canRestart) {
                    return
                }

                Logger.log(
                    1,
                    "RemoteStore",
                    "Restarting streams for network reachability change.",
                )
                store.canRestart = false
                // Streams are stopped, the delegate state is set and both streams are reset before
                // starting, so the restart begins from fresh stream state.
                store.stopStreams()
                eventDelegate.setState(1)
                store.secondStream.reset()
                store.firstStream.reset()
                store.startStreams()
            }
            8 -> {
                val task = first as Callable<*>
                @Suppress("UNCHECKED_CAST")
                val source = second as TaskCompletionSource<Any?>
                try {
                    // The call runs on whichever thread runs this job, and its result, null
                    // included, completes the source.
                    source.setResult(task.call())
                } catch (e: Exception) {
                    // The exception is recorded on the source, so its waiters see the failure,
                    // and is not rethrown into the executor running this task.
                    source.setException(e)
                }
            }
            9 -> { // run the command, then return the permit
                val command = first as Runnable
                val releaser = second as Releasable
                // The permit is returned even when the command throws, and the exception still
                // propagates; the cast assumes the releaser is backed by a semaphore.
                try {
                    command.run()
                } finally {
                    (releaser as SemaphoreReleasable).semaphore.release()
                }
            }
            10 -> { // record the start time, then run
                val gate = first as TimedExecutor
                val task = second as Runnable
                // The time is taken before the task runs, so it marks when the run began, and it
                // is recorded even if the task throws.
                gate.lastRunTime = Date().time
                task.run()
            }
            11 -> { // run the command, then return the permit (also on failure)
                val releaser = first as ThrottledExecutor
                val command = second as Runnable
                try {
                    command.run()
                } finally {
                    releaser.permits.release()
                }
            }
            12 -> {
                val registry = first as JobProcessor
                val key = second as JobKey
                // The size is read once, so each listener present on entry gets exactly one
                // onCompleted call with false, and all of them are notified while the registry
                // lock is held.
                synchronized(registry.lock) {
                    val callbacks = registry.listeners
                    val size = callbacks.size
                    var index = 0
                    while (index < size) {
                        val callback = callbacks.get(index)
                        index++
                        callback.onCompleted(key, false)
                    }
                }
            }
            13 -> { // cancel the pending result once the job was cancelled
                val executor = first as JobRunner
                val future = second as PendingResult
                if (executor.result.state is CancelledState) {
                    future.cancel(true)
                }
            }
            14 -> {
                val scheduler = first as StopScheduler
                val token = second as RunToken
                scheduler.launcher.stop(token, 3)
            }
            15 -> {
                val node = first as List<*>
                val value = second as ValueTracker

                // The tracker's current value is read again for each listener, so a value that
                // changes during the loop reaches the later listeners as the new one; any element
                // that is not a ValueListener fails the cast.
                for (visitor in node) {
                    (visitor as ValueListener).onValue(value.currentValue)
                }
            }
            16 -> {
                val client = first as ForegroundTask
                val callback = second as ResultFuture
                // The delegate starts only if the foreground future was not seen as cancelled;
                // otherwise the result future is cancelled and start is never called.
                if (client.future.state !is CancelledState) {
                    client.delegate.start().let(callback::completeFrom)
                } else {
                    callback.cancel(true)
                }
            }
            17 -> { // restore the stored token
                val manager = first as TokenManager
                @Suppress("UNCHECKED_CAST")
                val tcs = second as TaskCompletionSource<Void?>

                val storage = manager.storage
                val tag = TokenStorage.logger.tag
                val persistedToken = storage.preferences
                val tokenString = (persistedToken.get() as SharedPreferences)
                    .getString("com.google.firebase.appcheck.TOKEN_TYPE", null)
                val appCheckToken = (persistedToken.get() as SharedPreferences)
                    .getString("com.google.firebase.appcheck.APP_CHECK_TOKEN", null)
                var restoredToken: StoredToken? = null
                // The type and the token must both be stored; if either is missing, nothing is
                // restored and the source still completes below.
                if (tokenString != null && appCheckToken != null) {
                    try {
                        // Only the two known type names parse; any other name throws, and the
                        // catch below treats the pair as bad data and deletes both entries.
                        val parsedType = when (tokenString) {
                            "DEFAULT_APP_CHECK_TOKEN" -> 1
                            "UNKNOWN_APP_CHECK_TOKEN" -> 2
                            else -> throw IllegalArgumentException("No enum constant com.google.firebase.appcheck.internal.StorageHelper.TokenType.$tokenString")
                        }

                        // A parsed value that maps to neither branch logs an error and leaves
                        // nothing to restore.
                        restoredToken = when (Ordinals.index(parsedType)) {
                            0 -> StoredToken.ofDefault(appCheckToken)
                            1 -> StoredToken.ofUnknown(appCheckToken)
                            else -> {
                                Log.e(
                                    tag,
                                    "Reached unreachable section in #retrieveAppCheckToken()",
                                    null,
                                )
                                null
                            }
                        }
                    } catch (t: IllegalArgumentException) {
                        Log.e(
                            tag,
                            "Failed to parse TokenType of stored token  with type [$tokenString] with exception: ${t.message}",
                            null,
                        )
                        (persistedToken.get() as SharedPreferences).edit()
                            .remove("com.google.firebase.appcheck.APP_CHECK_TOKEN")
                            .remove("com.google.firebase.appcheck.TOKEN_TYPE")
                            .apply()
                    }
                }
                // A failed or skipped restore leaves restoredToken null, so a token already cached
                // on the manager is kept.
                if (restoredToken != null) {
                    manager.cachedToken = restoredToken
                }
                // Every path that gets this far completes the source with null, so callers learn
                // only that the attempt finished, not whether a token was found.
                tcs.setResult(null)
            }
            18 -> {
                val worker = first as ConstraintTrackingWorker
                val state = second as PendingResult
                synchronized(worker.lock) {
                    // While the constraints are unmet, the future completes with a retry result and
                    // ignores the supplied state.
                    if (worker.areConstraintsUnmet) {
                        worker.future.complete(RetryResult())
                    } else {
                        worker.future.completeFrom(state)
                    }
                }
            }
            19 -> { // the provider may be supplied only once
                val deferred = first as DeferredProvider
                val provider = second as ValueProvider
                if (deferred.delegate !== DeferredProvider.EMPTY) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // The handler is taken and cleared, and the delegate stored, in one synchronized
                // step, so the handler is handed out only once.
                val handler = synchronized(deferred) {
                    val current = deferred.handler
                    deferred.handler = null
                    deferred.delegate = provider
                    current
                }
                // The handler is invoked outside the lock and must already be set; otherwise the
                // assertion throws after the delegate has been stored.
                handler!!.handle(provider)
            }
            20 -> {
                val queue = first as ProviderSet
                val task = second as ValueProvider
                synchronized(queue) {
                    // Until values exists, providers wait in pending; once it exists, each
                    // provider is resolved immediately with get and its value is stored.
                    if (queue.values == null) {
                        queue.pending.add(task)
                    } else {
                        queue.values.add(task.get())
                    }
                }
            }
            21 -> {
                val entry = first as Map.Entry<*, *>
                val event = second as SettingsEvent
                entry.key as ListenerKey
                // The event's enabled flag is applied to the shared registry's client under the
                // registry class lock, and checkNotNull throws if no registry instance exists.
                val enabled = event.settings.enabled
                synchronized(ClientRegistry::class.java) {
                    val registry = ClientRegistry.instance
                    Preconditions.checkNotNull(registry)
                    (registry.client as ClientWrapper).delegate.setEnabled(enabled)
                }
            }
            22 -> {
                val info = first as ThreadSettings
                val command = second as Runnable
                // Priority and the optional strict-mode policy are set on the current thread
                // before the command runs and are not restored afterwards, so they stay in effect
                // on that thread.
                Process.setThreadPriority(info.priority)
                info.policy?.let { StrictMode.setThreadPolicy(it) }
                command.run()
            }
            23 -> {
                val task = first as Callable<*>
                val feedback = second as FutureHolder
                val future: CompletableResult = feedback.future as TaskResult
                try {
                    // A normal return completes the result with the value and any Exception fails
                    // it; Errors are not caught and propagate to the caller.
                    future.complete(task.call())
                } catch (e: Exception) {
                    future.fail(e)
                }
            }
            24 -> {
                val info = first as SerialRunner
                val command = second as Runnable
                val permits = info.semaphore as Semaphore
                try {
                    command.run()
                } finally {
                    // The permit is released before the next command is scheduled, so the next one
                    // can acquire it, and both steps happen even when the command throws.
                    permits.release()
                    info.scheduleNext()
                }
            }
            25 -> {
                val listenerCaster = first as EventSink
                val result = second as TokenEvent
                // Only the event's token reaches the sink; branch 26 does the same with an update
                // event's value.
                listenerCaster.emit(result.token)
            }
            26 -> {
                val listenerCaster = first as EventSink
                val result = second as UpdateEvent
                listenerCaster.emit(result.value)
            }
            27 -> {
                val sceneRoot = first as ViewGroup
                sceneRoot.endViewTransition(null)
                throw NullPointerException()
            }
            28 -> {
                val router = first as ListForwarder
                val topology = second as ArrayList<*>
                // The list is handed to the router's target unchanged.
                router.target.accept(topology)
            }
            else -> {
                val unregister = first as ListenerRegistry
                val request: Any? = second
                // A null request throws before the lock is taken, so nothing is removed.
                Preconditions.checkNotNull(request)
                // The listener is removed from the map, the queue and the shared lifecycle
                // registry under the owner's lock, so code holding that lock sees either all three
                // removals or none of them.
                synchronized(unregister.owner.syncObject) {
                    @Suppress("UNCHECKED_CAST")
                    (unregister.byListener as HashMap<Any?, Any?>).remove(request)
                    @Suppress("UNCHECKED_CAST")
                    (unregister.queue as ConcurrentLinkedQueue<Any?>).remove(request)
                    LifecycleListeners.shared.unregister(request)
                }
            }
        }

    }
}
