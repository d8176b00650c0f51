// Stand-in for kotlinx-coroutines internals under their renamed names: the scope coroutine and
// its completion states, the dispatched continuation and the thread's unconfined event loop used
// by yield, the cancellable continuation, the sequence builder, Ref.ObjectRef and withContext.
// Dispatching and cancellation are handed to kotlinx-coroutines itself.
package unnamed

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/** CoroutineDispatcher.dispatch; the unconfined dispatcher only marks a yield's context (aq6.p). */
fun CoroutineDispatcher.L(context: CoroutineContext, block: Runnable) {
    val yieldContext = context[aq6.q]
    if (this === Dispatchers.Unconfined && yieldContext != null) yieldContext.p = true else dispatch(context, block)
}

/** CoroutineContext.plus. */
fun CoroutineContext.O(other: CoroutineContext): CoroutineContext = plus(other)

fun Continuation<*>.p(): CoroutineContext = context

/** DispatchedContinuation: resumes [continuation] with the state t when run on dispatcher r. */
class y71(@JvmField val r: CoroutineDispatcher, @JvmField val continuation: Continuation<Any?>) : Continuation<Any?>, Runnable {
    /** The state to resume with. */
    @JvmField var t: Any? = null
    /** The resume mode. */
    @JvmField var q: Int = 0

    override val context: CoroutineContext get() = continuation.context

    override fun resumeWith(result: Result<Any?>) {
        val context = continuation.context
        if (r.isDispatchNeeded(context)) {
            t = ResultChecks.unwrap(result)
            q = 0
            r.dispatch(context, this)
        } else {
            continuation.resumeWith(result)
        }
    }

    override fun run() {
        val state = t
        t = null
        continuation.resumeWith(if (state is ResultChecks.Failure) Result.failure(state.exception) else Result.success(state))
    }

    /** handleFatalException: an error escaping a run is reported as an internal error. */
    fun h(e: Throwable) {
        throw IllegalStateException("Fatal exception in coroutines machinery for $this", e)
    }
}

/** YieldContext: the unconfined dispatcher sets p when it got a yield's dispatch. */
class aq6(key: CoroutineContext.Key<aq6>) : AbstractCoroutineContextElement(key) {
    @JvmField var p = false

    companion object {
        @JvmField val q = object : CoroutineContext.Key<aq6> {}
    }
}

/** The thread's event loop for unconfined continuations. */
class l16 {
    /** Queued unconfined continuations. */
    @JvmField var s: ArrayDeque<y71>? = null
    /** Use count: unconfined uses count 2^32 each, others 1. */
    @JvmField var q: Long = 0L

    private fun delta(unconfined: Boolean) = if (unconfined) 1L shl 32 else 1L

    /** incrementUseCount */
    fun i0(unconfined: Boolean) {
        q += delta(unconfined)
    }

    /** decrementUseCount */
    fun g0(unconfined: Boolean) {
        q -= delta(unconfined)
    }

    /** dispatchUnconfined: queue the continuation. */
    fun h0(task: y71) {
        val queue = s ?: ArrayDeque<y71>().also { s = it }
        queue.addLast(task)
    }

    /** processUnconfinedEvent: runs one queued continuation; false when none was queued. */
    fun k0(): Boolean {
        val task = s?.removeFirstOrNull() ?: return false
        task.run()
        return true
    }

    companion object {
        private val loops = ThreadLocal.withInitial { l16() }

        /** This thread's event loop. */
        @JvmStatic
        fun a(): l16 = loops.get()
    }
}

/** CompletedExceptionally: a failed completion state. */
class fi0(@JvmField val a: Throwable, handled: Boolean) {
    override fun toString(): String = "CompletedExceptionally[$a]"
}

/** DispatchException: a dispatcher failed; o is the cause. */
class x71(@JvmField val o: Throwable) : Exception(o)

/** TimeoutCancellationException raised by the coroutine o. */
class d36(message: String, @JvmField val o: Any?) : java.util.concurrent.CancellationException(message)

/** A suspend lambda compiled as a frame; o invokes it with receiver and completion. */
abstract class ls {
    abstract fun o(receiver: Any?, completion: Any?): Any?
}

/**
 * ScopeCoroutine: completes once with a state (h0), and hands the final state to uCont when it
 * completes after suspending or after the children launched in its scope (its job's) end.
 */
open class n15(@JvmField val uCont: Continuation<Any?>) : Continuation<Any?>, CoroutineScope {
    /** The final state, once completing. */
    @JvmField var state: Any? = null
    @JvmField var completing = false
    private val job = Job(uCont.context[Job])

    override val context: CoroutineContext get() = coroutineContext
    override val coroutineContext: CoroutineContext get() = uCont.context + job

    /** makeCompleting: records the state unless already completing; a failure cancels the children. */
    fun g0(update: Any?): Boolean {
        if (completing) return false
        completing = true
        state = update
        if (update is fi0) job.cancel() else job.complete()
        return true
    }

    /** makeCompletingOnce: the state, or el6.l while children run (uCont gets the state when they end). */
    fun h0(update: Any?): Any? {
        if (!g0(update)) throw IllegalStateException("Job $this is already complete or completing, but is being completed with $update")
        if (job.isCompleted) return update
        job.invokeOnCompletion { cause -> finish(if (cause == null || update is fi0) update else fi0(cause, false)) }
        return el6.l
    }

    /** afterCompletionUndispatched: nothing to do for a plain scope. */
    open fun B0() {}

    override fun resumeWith(result: Result<Any?>) {
        val done = h0(result.fold({ it }, { fi0(it, false) }))
        if (done !== el6.l) finish(done)
    }

    private fun finish(done: Any?) = uCont.resumeWith(if (done is fi0) Result.failure(done.a) else Result.success(el6.O(done)))
}

/** Ref.ObjectRef. */
class hr4 {
    @JvmField var o: Any? = null
}

/**
 * CancellableContinuationImpl over delegate: completes once (by a resume or by the cancellation
 * of the context's job) and tells the cancellation handler.
 */
class v70(mode: Int, @JvmField val delegate: Continuation<Any?>) : Continuation<Any?> {
    private var decision = 0 // 0 undecided, 1 suspended, 2 completed before getResult
    private var result: Result<Any?>? = null
    private var handler: ((Throwable?) -> Unit)? = null
    private var jobHandle: DisposableHandle? = null

    override val context: CoroutineContext get() = delegate.context

    /** initCancellability: cancels this continuation when the context's job is cancelled. */
    @OptIn(InternalCoroutinesApi::class)
    fun v() {
        val job = delegate.context[Job] ?: return
        jobHandle = job.invokeOnCompletion(onCancelling = true, invokeImmediately = true) {
            i(job.getCancellationException())
        }
    }

    /** invokeOnCancellation. */
    fun x(onCancel: (Throwable?) -> Unit) {
        val cancelled = synchronized(this) {
            handler = onCancel
            result?.exceptionOrNull()
        }
        if (cancelled != null) onCancel(cancelled)
    }

    /** Completes with the failure (a cancellation, a timeout). */
    fun i(cause: Throwable) {
        val onCancel = synchronized(this) { handler }
        if (complete(Result.failure(cause))) onCancel?.invoke(cause)
    }

    override fun resumeWith(result: Result<Any?>) {
        complete(result)
    }

    private fun complete(value: Result<Any?>): Boolean {
        val suspended = synchronized(this) {
            if (result != null) return false
            result = value
            if (decision == 0) {
                decision = 2
                false
            } else {
                true
            }
        }
        jobHandle?.dispose()
        if (suspended) delegate.resumeWith(value)
        return true
    }

    /** getResult: the suspended marker, or the outcome when completed already. */
    fun t(): Any? {
        synchronized(this) {
            if (decision == 0) {
                decision = 1
                return COROUTINE_SUSPENDED
            }
        }
        return result!!.getOrThrow()
    }
}

/** The sequence builder's iterator: runs the block (step q) until it yields the next value. */
class a95 : Iterator<Any?>, Continuation<Any?> {
    /** The next step of the block. */
    @JvmField var q: Continuation<Unit>? = null
    private var state = 0 // 0 not ready, 1 ready, 2 done
    private var nextValue: Any? = null

    override val context: CoroutineContext get() = EmptyCoroutineContext

    override fun hasNext(): Boolean {
        while (state == 0) {
            val step = q ?: throw IllegalStateException("Sequence block has no next step")
            q = null
            step.resumeWith(Result.success(Unit))
        }
        return state == 1
    }

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()
        state = 0
        val value = nextValue
        nextValue = null
        return value
    }

    /** yield(value). */
    suspend fun yield(value: Any?) {
        nextValue = value
        state = 1
        return suspendCoroutineUninterceptedOrReturn { c ->
            q = c
            COROUTINE_SUSPENDED
        }
    }

    override fun resumeWith(result: Result<Any?>) {
        result.getOrThrow()
        state = 2
    }
}

/** Cancellation handlers by kind; 5 closes the listener held in the ref. */
class xx(@JvmField val kind: Int, @JvmField val ref: hr4) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        if (kind == 5) (ref.o as? eb4)?.closed = true
    }
}

/** withContext. */
object ry {
    @JvmStatic
    suspend fun <T> V(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = withContext(context, block)
}

/** Thrown after a call that returns Nothing returned. */
object gz0 {
    @JvmStatic
    fun e() {
        // kotlin.KotlinNothingValueException is not visible to Kotlin sources.
        throw Class.forName("kotlin.KotlinNothingValueException").getDeclaredConstructor().newInstance() as Throwable
    }
}
