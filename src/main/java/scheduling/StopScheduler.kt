package scheduling

import support.JobLauncher

/** Stops job runs through its [launcher]. */
class StopScheduler(val launcher: JobLauncher)
