package components

import providers.ValueProvider

/** Waits for the provider of a [DeferredProvider]. */
fun interface DeferredHandler {
    /**
     * Receives the provider once it is supplied to the DeferredProvider.
     */
    fun handle(provider: ValueProvider)
}
