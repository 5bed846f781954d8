package updates

/** Tells of an updated value. */
class UpdateEvent(val value: Any?)
