package registry

/** Holds the registered [client]. */
class ClientRegistry {

    /**
     * Volatile, so a client registered on one thread is seen on others.
     */
    @Volatile
    var client: Any? = null

    companion object {
        val instance = ClientRegistry()
    }
}
