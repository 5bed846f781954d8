// Stand-in for Flutter's FlutterCallbackInformation: keeps the callbacks the Dart side registered, by handle.
package io.flutter.view

import java.util.concurrent.ConcurrentHashMap

class FlutterCallbackInformation(val callbackName: String) {

    companion object {
        private val callbacks = ConcurrentHashMap<Long, FlutterCallbackInformation>()

        /** Registers [callback] under [handle], as the Dart side does. */
        fun register(handle: Long, callback: FlutterCallbackInformation) {
            callbacks[handle] = callback
        }

        fun lookupCallbackInformation(handle: Long): FlutterCallbackInformation? = callbacks[handle]
    }
}
