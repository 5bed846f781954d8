package clients

/** A client that runs with a setting turned on or off. */
class SettingsClient {

    @Volatile
    var enabled = false
        private set

    /**
     * Volatile write, so another thread reading enabled sees the new setting.
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
