// Stand-in for the executor of a Dart isolate: keeps the callback it was asked to run and the calls sent to it, per channel.
package engine

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import support.TaggedArgs

class IsolateExecutor {

    val executed = CopyOnWriteArrayList<TaggedArgs>()

    /** The method and arguments of each call, by channel name. */
    val calls = ConcurrentHashMap<String, MutableList<Pair<String, Any?>>>()

    fun execute(args: TaggedArgs) {
        executed.add(args)
    }

    /**
     * The callback is never invoked here, unlike Flutter's.
     */
    fun send(channel: String, method: String, arguments: Any?, callback: ((Any?) -> Unit)?) {
        calls.getOrPut(channel) { CopyOnWriteArrayList() }.add(method to arguments)
    }
}
