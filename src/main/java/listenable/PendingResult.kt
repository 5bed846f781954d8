package listenable

/** A result that may still be pending. */
interface PendingResult {

    /** Null while pending, then the outcome. */
    val state: Any?

    /** Runs [listener] once this is done, at once if it already is. */
    fun addListener(listener: Runnable)

    /**
     * ResultFuture turns this into a CancelledState outcome and ignores mayInterrupt.
     */
    fun cancel(mayInterrupt: Boolean)
}
