package holders

import completion.CompletableResult

/** Holds the result that a task completes. */
class FutureHolder(val future: CompletableResult)
