package clients

/** Wraps the client that settings are applied to. */
class ClientWrapper(val delegate: SettingsClient)
