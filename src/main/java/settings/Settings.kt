package settings

/** The settings a client runs with. */
data class Settings(val enabled: Boolean)
