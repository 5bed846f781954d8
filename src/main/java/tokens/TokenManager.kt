package tokens

/** Keeps the token in use and the storage it is restored from. */
class TokenManager(val storage: TokenStorage) {
    /**
     * Left unchanged when the stored type is not recognized.
     */
    @Volatile
    var cachedToken: StoredToken? = null
}
