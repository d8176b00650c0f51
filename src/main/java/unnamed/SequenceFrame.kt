package unnamed

/** The frame of [PairedSuspendSource.runSequentially]: re-enters it when resumed. */
class SequenceFrame(source: PairedSuspendSource, completion: SuspendContinuation) : SuspendContinuation(completion) {
    init {
        owner = FrameOwner { source.runSequentially(it) }
    }
}
