package unnamed

/** The suspend function a frame belongs to: re-entered with the frame once it is resumed. */
fun interface FrameOwner {
    fun reenter(frame: SuspendContinuation): Any?
}
