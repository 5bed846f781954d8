package executors

/** Records when it last ran a command, in epoch millis. */
class TimedExecutor {
    /**
     * Volatile, so the running command or another thread reads the recorded time.
     */
    @Volatile
    var lastRunTime = 0L
}
