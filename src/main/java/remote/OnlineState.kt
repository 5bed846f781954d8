package remote

/** The online state as a code: 1 unknown, 2 online, 3 offline. */
class OnlineState {

    @Volatile
    private var code = 1

    val state: Int get() = code

    /**
     * Takes any code without checking; only 1, 2 and 3 have meaning.
     */
    fun setState(code: Int) {
        this.code = code
    }
}
