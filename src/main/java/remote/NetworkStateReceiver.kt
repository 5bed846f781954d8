/*
 * Reports reachability to the listener on each connectivity broadcast, judging it from the network
 * that is active when the broadcast arrives.
 */
package remote

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

/** Tells [listener] whether the network can be reached on each connectivity broadcast. */
class NetworkStateReceiver(private val listener: (Reachability) -> Unit) : BroadcastReceiver() {

    @Suppress("DEPRECATION")
    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        // A null service or no active network gives null here, which counts as unreachable.
        val connected = manager?.activeNetworkInfo?.isConnected == true
        listener(if (connected) Reachability.REACHABLE else Reachability.UNREACHABLE)
    }
}
