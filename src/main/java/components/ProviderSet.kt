package components

import java.util.concurrent.ConcurrentHashMap
import providers.ValueProvider

/** A set's providers: queued in [pending] while it has no [values], else resolved into them. */
class ProviderSet(val values: MutableSet<Any?>?) {
    /**
     * Concurrent set, so providers can be queued from several threads at once.
     */
    val pending: MutableSet<ValueProvider> = ConcurrentHashMap.newKeySet()
}
