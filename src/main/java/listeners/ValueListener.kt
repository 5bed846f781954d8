package listeners

/** Hears a tracked value. */
fun interface ValueListener {
    /**
     * Every listener in a list hears the same current value of the tracker.
     */
    fun onValue(value: Any?)
}
