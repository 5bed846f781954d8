package registry

/** Names a registered listener. */
class ListenerKey
