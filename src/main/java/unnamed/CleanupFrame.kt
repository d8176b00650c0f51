package unnamed

/** The frame of [MultiTypeHolder.finishResponse]; its resumed step (waiting for the job) reads no response. */
class CleanupFrame(holder: MultiTypeHolder, completion: ContinuationFrame) : SuspendContinuation(completion) {
    init {
        owner = FrameOwner { holder.finishResponse(ResponseHandle(null, it.context, null), it) }
    }
}
