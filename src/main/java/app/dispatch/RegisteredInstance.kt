package app.dispatch

/** An instance that registers itself with [InstanceGuard] when made; [proceed] runs its action. */
class RegisteredInstance(private val action: Runnable) {

    /**
     * Registers during construction, so verify passes as soon as one exists.
     */
    init {
        InstanceGuard.register(this)
    }

    fun proceed() = action.run()
}
