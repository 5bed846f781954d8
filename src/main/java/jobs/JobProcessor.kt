package jobs

/** Processes jobs and tells its [listeners], under [lock], when one is done. */
class JobProcessor {
    val lock = Any()
    /**
     * An ArrayList with no locking of its own; lock guards it.
     */
    val listeners = ArrayList<CompletionListener>()
}
