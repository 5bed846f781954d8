package remote

/** Runs two streams and restarts them when the network's reachability changes. */
class StreamCoordinator(val firstStream: ManagedStream, val secondStream: ManagedStream) {

    val connectivity = OnlineState()

    /** Cleared while a restart is under way. */
    @Volatile
    var canRestart = true

    fun stopStreams() {
        firstStream.stop()
        secondStream.stop()
    }

    fun startStreams() {
        firstStream.start()
        secondStream.start()
        // Set again only once both streams are open, which ends the restart.
        canRestart = true
    }
}
