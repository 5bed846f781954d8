// Stand-in for the Flutter engine that runs a Dart isolate: no Dart code runs; its executor keeps what it is given.
package engine

import android.content.Context
import io.flutter.plugin.platform.PlatformViewsController

@Suppress("UNUSED_PARAMETER")
class IsolateEngine(context: Context, args: Array<String>?, platform: PlatformViewsController, plugins: Boolean, restore: Boolean) {
    val executor = IsolateExecutor()
}
