package threading

import completion.CompletableResult

/** Keeps the value or the error that a task ended with. */
class TaskResult : CompletableResult {

    /**
     * Volatile, so an outcome set on a worker thread is seen elsewhere.
     */
    @Volatile
    var value: Any? = null
        private set

    @Volatile
    var error: Exception? = null
        private set

    override fun complete(value: Any?) {
        this.value = value
    }

    override fun fail(error: Exception) {
        this.error = error
    }
}
