package routing

import java.util.function.Consumer

/** Forwards lists to [target]. */
class ListForwarder(val target: Consumer<List<*>>)
