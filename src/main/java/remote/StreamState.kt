package remote

/** Where a [ManagedStream] is in its lifecycle. */
enum class StreamState {
    Initial,
    Open,
    /**
     * Kept after a failed close until start or reset moves the stream on.
     */
    Error,
}
