package enums

/** Maps 1-based state and type codes. */
object Ordinals {
    /**
     * Both codes are 1-based, so they compare without shifting; index(1) is 0.
     */
    fun same(code: Int, expected: Int) = code == expected

    /** The 0-based ordinal of a 1-based code. */
    fun index(code: Int) = code - 1
}
