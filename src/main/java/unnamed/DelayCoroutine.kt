/*
 * A suspend lambda that takes a millisecond count and a continuation and runs as a two-state
 * machine. `invoke` builds a fresh instance through `create`, which stores the delay, and then
 * runs `invokeSuspend`. Label 0 starts `Delays.delay` and returns `COROUTINE_SUSPENDED` if that
 * call suspends. Label 1 is the resume after the delay, which only rethrows a failed result before
 * returning `Unit`.
 */
package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class DelayCoroutine(arity:Int, resultContinuation:SuspendContinuation?) : SuspendLambdaBase(arity, resultContinuation), (Any?, Any?) -> Any?{
    @JvmField var label=0
    @JvmField var delayMillis=0L

    override fun invoke(p1:Any?, p2:Any?):Any? {
        val millis = (p1 as Number).toLong()
        return create(p2 as SuspendContinuation, millis).invokeSuspend(Unit)
    }

    override fun create(completion:SuspendContinuation, value:Any?):SuspendContinuation {
        val coroutine = DelayCoroutine(2, completion)
        coroutine.delayMillis = (value as Number).toLong()
        return coroutine
    }

    override fun invokeSuspend(result:Any?):Any? {
        val millis = delayMillis
        when(label){
            0 -> {
                ResultChecks.throwOnFailure(result)
                delayMillis=millis
                // The label is advanced before `delay` is started, so the resume that follows the
                // delay lands in branch 1 rather than starting the delay again.
                label = 1
                val outcome = Delays.delay(millis,this)
                if (outcome === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> ResultChecks.throwOnFailure(result)
            else -> {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return Unit
    }
}
