package settings

/** Tells of changed [settings]. */
class SettingsEvent(val settings: Settings)
