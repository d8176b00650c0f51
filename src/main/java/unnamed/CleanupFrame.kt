package unnamed

import kotlin.coroutines.Continuation

/** The frame of [MultiTypeHolder.finishResponse]; its resumed step (waiting for the job) reads no response. */
class CleanupFrame(holder: MultiTypeHolder, completion: Continuation<Any?>) : SuspendContinuation(completion) {
    init {
        owner = FrameOwner { holder.finishResponse(ResponseHandle(null, it.context, null), it) }
    }
}
