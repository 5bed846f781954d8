package threading

import android.os.StrictMode

/** The priority and the optional strict-mode policy that a command runs with. */
class ThreadSettings(val priority: Int, val policy: StrictMode.ThreadPolicy?)
