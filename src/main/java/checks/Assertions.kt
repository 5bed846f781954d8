package checks

/** Checks of what the code expects to hold. */
object Assertions {
    /**
     * Throws IllegalStateException with message when condition is false, otherwise does nothing.
     */
    fun expect(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}
