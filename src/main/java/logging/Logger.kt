package logging

import android.util.Log

/** Writes log lines to android.util.Log at debug (1) or warning (2), when that level is on. */
class Logger(val tag: String) {

    companion object {
        const val DEBUG = 1
        const val WARNING = 2

        /** The lowest level written: a setting, warning by default. */
        @Volatile
        var level = WARNING

        /**
         * True only when level is DEBUG or lower.
         */
        fun isDebugEnabled() = level <= DEBUG

        fun log(level: Int, tag: String, format: String, vararg args: Any?) {
            // Messages below the set level are dropped; under the WARNING default, debug lines
            // vanish.
            if (level < this.level) return
            // Formatting happens only after the level check, so dropped messages cost nothing.
            val message = String.format(format, *args)
            if (level == DEBUG) Log.d(tag, message) else Log.w(tag, message)
        }
    }
}
