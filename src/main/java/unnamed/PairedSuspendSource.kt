/*
 * Chains two stages. `runSequentially` runs `firstPart` and then `secondPart` as a three-label
 * state machine, resuming in whichever stage was pending. `fetch`, `error`, `abort` and
 * `getContext` all forward to `firstPart` only, and `isDone` always returns false.
 */
package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class PairedSuspendSource(@JvmField val firstPart:FirstStage, @JvmField val secondPart:SecondStage) : StagedTask{
    override fun runSequentially(coroutineScope:SuspendContinuation):Any? {
        val frame: SequenceFrame
        // A set sign bit marks this method's own frame being resumed. The bit is cleared to
        // recover the real label, and any other continuation gets a new frame that wraps it.
        if (coroutineScope is SequenceFrame && (coroutineScope.label and Int.MIN_VALUE) != 0) {
            coroutineScope.label -= Int.MIN_VALUE
            frame = coroutineScope
        } else {
            frame = SequenceFrame(this, coroutineScope)
        }
        val result = frame.result
        val suspended = COROUTINE_SUSPENDED
        when (frame.label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                frame.label = 1
                if (firstPart.runSequentially(frame) === suspended) {
                    return suspended
                }
            }
            1 -> ResultChecks.throwOnFailure(result)
            2 -> {
                ResultChecks.throwOnFailure(result)
                return Unit
            }
            else -> {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        // Reached either when label 0 finishes without suspending or on a resume at label 1. Label
        // 2 is set first, so resuming after the second stage simply returns `Unit`.
        frame.label = 2
        if (secondPart.runSequentially(frame) === suspended) {
            return suspended
        }
        return Unit
    }

    override fun fetch(coroutineScope:SuspendContinuation):Any? =
        firstPart.fetch(coroutineScope)

    override val error:Throwable?
        get()=firstPart.error

    override fun abort(p0:Throwable?) {
        firstPart.abort(p0)
    }

    override fun isDone():Boolean {
        return false
    }

    override fun getContext():TaskContext {
        return firstPart.getContext()
    }
}
