package unnamed

/** The frame of [MultiTypeHolder.executeSuspend]: keeps the call and response across its steps. */
class ExecuteFrame(holder: MultiTypeHolder, completion: SuspendContinuation) : SuspendContinuation(completion) {
    @JvmField var call: ClientCall? = null
    @JvmField var response: ResponseHandle? = null

    init {
        owner = FrameOwner { holder.executeSuspend(it) }
    }
}
