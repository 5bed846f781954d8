package results

/** The result of a worker that is to be run again later. */
class RetryResult
