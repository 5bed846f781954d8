package tokens

/** A token and its type: [DEFAULT] or [UNKNOWN]. */
data class StoredToken(val type: Int, val token: String) {

    companion object {
        /**
         * DEFAULT and UNKNOWN are the only types; any other stored type is dropped.
         */
        const val DEFAULT = 1
        const val UNKNOWN = 2

        fun ofDefault(token: String) = StoredToken(DEFAULT, token)

        fun ofUnknown(token: String) = StoredToken(UNKNOWN, token)
    }
}
