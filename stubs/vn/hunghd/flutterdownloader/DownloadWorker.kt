// Stand-in for the downloader plugin's worker: its context, its channel and its error log, and the engine its workers share.
package vn.hunghd.flutterdownloader

import android.content.Context
import android.util.Log
import channel.CallChannel
import engine.IsolateEngine

class DownloadWorker(val applicationContext: Context) {

    @Volatile
    var backgroundChannel: CallChannel? = null

    fun log(message: String) {
        Log.e("DownloadWorker", message)
    }

    companion object {
        val engineLock = Any()

        @Volatile
        var backgroundEngine: IsolateEngine? = null
    }
}
