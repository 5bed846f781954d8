package providers

/** Provides a value. */
fun interface ValueProvider {
    /**
     * May return null; DeferredProvider.EMPTY does so until a real provider arrives.
     */
    fun get(): Any?
}
