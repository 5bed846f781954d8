package completion

/** A result that is completed with a value or failed with an error. */
interface CompletableResult {
    /**
     * Takes the outcome of work that succeeded; fail takes its exception instead.
     */
    fun complete(value: Any?)
    fun fail(error: Exception)
}
