package support

/** Names a job. */
data class JobKey(val id: String)
