package remote

/** The lowercase names of the response headers worth logging. */
object LoggedHeaders {
    /**
     * Kept lowercase; a header sent as "Date" still matches and is logged.
     */
    val names = setOf("date", "x-request-id", "x-cloud-trace-context")
}
