package unnamed

/** The stage that runs first and answers fetch, error, abort and context. */
interface FirstStage : SecondStage {
    fun fetch(coroutineScope: SuspendContinuation): Any?
    val error: Throwable?
    fun abort(p0: Throwable?)
    fun getContext(): TaskContext
}
