package events

/** Takes the events that are emitted to it. */
fun interface EventSink {
    /**
     * One abstract method, so a lambda can record each emitted value.
     */
    fun emit(event: Any?)
}
