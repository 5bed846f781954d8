// Stand-in for the downloader plugin's worker: its context, its channel and its error log, and the engine its workers share.
package vn.hunghd.flutterdownloader

import android.content.Context
import android.util.Log
import channel.CallChannel
import engine.IsolateEngine

class DownloadWorker(val a_3: Context) {

    @Volatile
    var q: CallChannel? = null

    fun u(message: String) {
        Log.e("DownloadWorker", message)
    }

    companion object {
        val H = Any()

        @Volatile
        var J: IsolateEngine? = null
    }
}
