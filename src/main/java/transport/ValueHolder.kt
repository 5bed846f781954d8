package transport

/** Holds one value that may be changed. */
class ValueHolder(@Volatile var value: String?)
