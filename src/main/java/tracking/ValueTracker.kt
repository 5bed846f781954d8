package tracking

/** Tracks a value that listeners are told of. */
class ValueTracker(@Volatile var currentValue: Any?)
