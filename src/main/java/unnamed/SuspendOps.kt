package unnamed

object SuspendOps {
    // Re-enters the frame's function once it was resumed (its label carries the top bit); the
    // function reads its arguments back from the frame, so they come in as null. A frame with no
    // function of its own hands the stored result on.
    @JvmStatic
    fun resume(owner: FrameOwner?, source: FrameSource?, frame: SuspendContinuation): Any? {
        val function = frame.owner ?: return frame.result
        return function.reenter(frame)
    }
}
