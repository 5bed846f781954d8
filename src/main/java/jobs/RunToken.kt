package jobs

import support.JobKey

/** Stands for one run of the job under [key]. */
class RunToken(val key: JobKey)
