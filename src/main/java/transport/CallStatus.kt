package transport

/** The status a call ended with: a code (0 is ok) and a description. */
data class CallStatus(val code: Int, val description: String?) {
    /**
     * Only code 0 is ok; the description plays no part.
     */
    fun isOk() = code == 0
}
