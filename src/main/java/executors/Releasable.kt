package executors

/** Something that holds a permit to give back. */
interface Releasable
