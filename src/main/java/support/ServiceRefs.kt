package support

import android.content.Context
import android.net.ConnectivityManager

/** The context and the connectivity service that network watching uses. */
class ServiceRefs(val context: Context) {
    /**
     * Looked up once, at construction; null when the service is unavailable.
     */
    val service: ConnectivityManager? = context.getSystemService(ConnectivityManager::class.java)
}
