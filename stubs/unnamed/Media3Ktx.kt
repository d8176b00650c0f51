// Stand-in for media3-common's Player.Events / FlagSet / Assertions and media3-common-ktx's
// Player.listen pieces (the listener and the lambdas that re-run it on the player's looper), with
// kotlinx-coroutines-android's HandlerContext and androidx HandlerCompat.createAsync.
package unnamed

import android.os.Handler
import android.os.Looper
import android.util.SparseBooleanArray
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/** FlagSet: the set flags are the keys set to true. */
class uo1(@JvmField val flags: SparseBooleanArray) {
    /** contains */
    fun a(flag: Int): Boolean = flags.get(flag)

    fun size(): Int = flags.size()

    fun get(index: Int): Int = flags.keyAt(index)
}

/** Player.Events. */
class ta4(@JvmField val a: uo1) {
    fun contains(event: Int): Boolean = a.a(event)

    /** True when any flag of [other] is set here. */
    fun containsAny(other: ta4): Boolean {
        for (i in 0 until other.a.size()) {
            if (other.a.flags.valueAt(i) && contains(other.a.get(i))) return true
        }
        return false
    }
}

/** Assertions. */
object c82 {
    /** checkArgument */
    @JvmStatic
    fun v(expression: Boolean) {
        if (!expression) throw IllegalArgumentException()
    }

    /** checkState */
    @JvmStatic
    fun E(expression: Boolean) {
        if (!expression) throw IllegalStateException()
    }
}

/**
 * The listener of Player.listen: passes events (all, or those matching [events]) to [block];
 * an exception from the block ends the listening coroutine through [cont].
 */
class eb4(@JvmField val events: ta4?, @JvmField val block: (Any?, Any?) -> Any?, @JvmField val cont: v70) : PlayerListener {
    /** Set when the listening coroutine was cancelled. */
    @JvmField var closed = false

    override fun onEvents(player: wa4, events: ta4) {
        if (closed) return
        val filter = this.events
        if (filter != null && !events.containsAny(filter)) return
        try {
            block.invoke(player, events)
        } catch (t: Throwable) {
            cont.i(t)
        }
    }
}

/** HandlerCompat. */
object b10 {
    /** createAsync */
    @JvmStatic
    fun q(looper: Looper): Handler = Handler.createAsync(looper)
}

/** The default dispatcher. */
object d02 {
    @JvmField val a: CoroutineDispatcher = Dispatchers.Default
}

/** HandlerContext: dispatches by posting to the handler. */
class b02(@JvmField val handler: Handler, @JvmField val name: String?, @JvmField val invokeImmediately: Boolean) : CoroutineDispatcher() {
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        if (!handler.post(block)) throw IllegalStateException("The handler of $this is shut down")
    }

    override fun toString(): String = name ?: handler.toString()
}

/** The listen body run on the player's looper: listens with every event. */
class fv2(@JvmField val target: wa4, @JvmField val block: (Any?, Any?) -> Any?, completion: Continuation<*>?, kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AppUtils.awaitListenerRegistration(target, null, block)
    }
}

/** The listenTo body run on the player's looper: listens with the given events. */
class vp1(@JvmField val target: wa4, @JvmField val events: ta4, @JvmField val block: (Any?, Any?) -> Any?, completion: Continuation<*>?, kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AppUtils.awaitListenerRegistration(target, events, block)
    }
}
