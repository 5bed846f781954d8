package futures

/** The outcome of a cancelled [ResultFuture]. */
object CancelledState
