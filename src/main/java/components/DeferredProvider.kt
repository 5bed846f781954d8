package components

import providers.ValueProvider

/** A provider supplied later: it answers through [delegate], [EMPTY] until then. */
class DeferredProvider(@Volatile var handler: DeferredHandler?) : ValueProvider {

    @Volatile
    var delegate: ValueProvider = EMPTY

    /**
     * Returns null through EMPTY until delegate is replaced by a supplied provider.
     */
    override fun get() = delegate.get()

    companion object {
        val EMPTY = ValueProvider { null }
    }
}
