package unnamed

object SuspendOps {
    // Re-enters the frame's function once it was resumed (its label carries the top bit). A frame
    // with no owning function hands the stored result on, recording a failure as its error.
    @JvmStatic
    fun resume(owner: FrameOwner?, source: FrameSource?, frame: SuspendContinuation): Any? {
        if (owner != null) frame.owner = owner
        if (source != null) frame.source = source
        val function = frame.owner
        if (function != null) return function.reenter(frame)
        if ((frame.label and Int.MIN_VALUE) != 0) frame.label -= Int.MIN_VALUE
        val result = frame.result
        if (result is ResultChecks.Failure) frame.error = result.exception
        ResultChecks.throwOnFailure(result)
        return result
    }
}
