package unnamed

/** A stage run by [PairedSuspendSource.runSequentially]. */
interface SecondStage {
    fun runSequentially(coroutineScope: SuspendContinuation): Any?
}
