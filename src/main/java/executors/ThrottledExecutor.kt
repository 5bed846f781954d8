package executors

import java.util.concurrent.Semaphore

/** Runs commands while it has [permits] to hand out. */
class ThrottledExecutor(val permits: Semaphore)
