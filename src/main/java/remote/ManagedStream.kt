package remote

import transport.CallStatus

/** A stream that is started, stopped and reset, and closed with a state and a status. */
class ManagedStream {

    @Volatile
    var state = StreamState.Initial
        private set

    /** The status of the last close, null since the last start or reset. */
    @Volatile
    var status: CallStatus? = null
        private set

    fun isStarted() = state == StreamState.Open

    fun start() {
        // Starting clears the last status, so a new run reports nothing stale.
        state = StreamState.Open
        status = null
    }

    fun stop() {
        // Only an open stream goes back to Initial; an Error state and its status stay.
        if (isStarted()) state = StreamState.Initial
    }

    fun reset() {
        state = StreamState.Initial
        status = null
    }

    /**
     * Sets state and status together, whatever the current state is.
     */
    fun close(state: StreamState, status: CallStatus) {
        this.state = state
        this.status = status
    }
}
