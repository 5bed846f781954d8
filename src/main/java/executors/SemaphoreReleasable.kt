package executors

import java.util.concurrent.Semaphore

/** A [Releasable] whose permit is taken from [semaphore]. */
class SemaphoreReleasable(val semaphore: Semaphore) : Releasable
