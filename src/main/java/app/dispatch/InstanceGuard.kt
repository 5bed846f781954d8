package app.dispatch

/** Guards the work that needs a [RegisteredInstance] to have been made. */
object InstanceGuard {

    /**
     * Volatile, so a registration on one thread is seen by verify on another.
     */
    @Volatile
    private var instance: RegisteredInstance? = null

    fun register(instance: RegisteredInstance) {
        this.instance = instance
    }

    /**
     * Throws until some RegisteredInstance has been made; nothing here clears it afterwards.
     */
    fun verify() {
        if (instance == null) throw IllegalStateException("No instance is registered.")
    }
}
