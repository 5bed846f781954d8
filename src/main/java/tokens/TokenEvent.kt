package tokens

/** Tells of a new token. */
class TokenEvent(val token: String?)
