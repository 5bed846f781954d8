package remote

import android.net.ConnectivityManager
import android.net.Network

/** Tells [listener] when a network is gained or lost. */
class NetworkStateCallback(private val listener: (Reachability) -> Unit) :
    ConnectivityManager.NetworkCallback() {

    /**
     * Any network gained counts as reachable and any network lost as unreachable.
     */
    override fun onAvailable(network: Network) = listener(Reachability.REACHABLE)

    override fun onLost(network: Network) = listener(Reachability.UNREACHABLE)
}
