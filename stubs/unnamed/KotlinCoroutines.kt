// Stand-in for kotlin-stdlib's coroutine internals under their renamed names: the base
// continuation frame (BaseContinuationImpl's resume loop), the suspend lambda base and
// kotlinx-coroutines' delay entry point.
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * A compiled suspend function's frame: [invokeSuspend] re-enters the function with the value it
 * was resumed with (a [ResultChecks.Failure] for an exception); a result other than the suspended
 * marker is handed on to the completion, looping through frames instead of recursing.
 */
abstract class SuspendFrame(private val completion: Continuation<Any?>?) : Continuation<Any?> {
    abstract fun invokeSuspend(result: Any?): Any?

    override val context: CoroutineContext
        get() = completion?.context ?: EmptyCoroutineContext

    override fun resumeWith(result: Result<Any?>) {
        var frame = this
        var param = ResultChecks.unwrap(result)
        while (true) {
            val next = frame.completion ?: throw IllegalStateException("Trying to resume a frame without completion")
            val outcome = try {
                frame.invokeSuspend(param)
            } catch (e: Throwable) {
                ResultChecks.Failure(e)
            }
            if (outcome === COROUTINE_SUSPENDED) return
            if (next is SuspendFrame) {
                frame = next
                param = outcome
            } else {
                next.resumeWith(if (outcome is ResultChecks.Failure) Result.failure(outcome.exception) else Result.success(outcome))
                return
            }
        }
    }
}

/** A suspend lambda's frame (kotlin's SuspendLambda): [create] makes a fresh frame bound to its argument. */
abstract class SuspendLambdaBase(arity: Int, completion: SuspendContinuation?) : SuspendContinuation(completion) {
    abstract fun create(completion: SuspendContinuation, value: Any?): SuspendContinuation
}

/** kotlinx-coroutines' delay, called with an explicit continuation. */
object Delays {
    @JvmStatic
    fun delay(millis: Long, continuation: Continuation<*>): Any? {
        @Suppress("UNCHECKED_CAST")
        return (suspend { kotlinx.coroutines.delay(millis) }).startCoroutineUninterceptedOrReturn(continuation as Continuation<Unit>)
    }
}
