package remote

/** Hears the events of one [stream]. */
class StreamCallback(val stream: ManagedStream)
