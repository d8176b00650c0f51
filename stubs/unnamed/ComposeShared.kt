// Stand-in for library holder classes the code names by short or generic names (Compose runtime,
// foundation and animation helpers, kotlin coroutine intrinsics): outlines, remembered and
// saveable values, effects, animation specs, packed offsets and the multi-value scope map.
package unnamed

import android.util.Log
import java.nio.CharBuffer
import java.nio.charset.CharsetEncoder
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

/** remember(inputs) { init() }: init runs again only when the inputs differ. */
internal fun rememberKeyed(inputs: Array<out Any?>, init: () -> Any?, composer: ComposerScope): Any? {
    val invalid = composer.changed(inputs.toList())
    var value = composer.rememberedValue()
    if (invalid || value === ComposerConstants.empty) {
        value = init.invoke()
        composer.updateRememberedValue(value)
    }
    return value
}

/** An outline (base of the rect, round-rect and path outlines) and coroutine/saveable helpers. */
abstract class a32 {
    companion object {
        /** rememberSaveable(inputs) { init() }. */
        @JvmStatic
        fun J(inputs: Array<out Any?>, init: () -> Any?, composer: ComposerScope): Any? = rememberKeyed(inputs, init, composer)

        /** createCoroutineUnintercepted: a continuation that starts block(receiver) when resumed. */
        @JvmStatic
        fun l(receiver: Any?, completion: Any?, block: (Any?, Any?) -> Any?): Continuation<Unit> {
            @Suppress("UNCHECKED_CAST")
            val done = completion as Continuation<Any?>
            return object : Continuation<Unit> {
                override val context: CoroutineContext get() = done.context
                override fun resumeWith(result: Result<Unit>) {
                    val value = try {
                        result.getOrThrow()
                        block.invoke(receiver, done)
                    } catch (e: Throwable) {
                        done.resumeWith(Result.failure(e))
                        return
                    }
                    if (value !== kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED) done.resumeWith(Result.success(value))
                }
            }
        }

        /** Continuation.intercepted(): a y71 on the context's dispatcher, else kotlin's own interception. */
        @JvmStatic
        fun z(continuation: Any?): Continuation<Any?> {
            @Suppress("UNCHECKED_CAST")
            val plain = continuation as Continuation<Any?>
            val dispatcher = plain.context[ContinuationInterceptor] as? CoroutineDispatcher ?: return plain.intercepted()
            return y71(dispatcher, plain)
        }

        /** animateScrollBy(value, spec): scrolls the state by value; ends at the target. */
        @JvmStatic
        suspend fun h(state: cv2, value: Float, spec: Any?): Float = state.scrollBy(value)

        /** startCoroutineUndispatched: runs block(receiver) right here; its result or the suspended marker. */
        @JvmStatic
        fun S(block: (Any?, Any?) -> Any?, receiver: Any?, completion: Any?): Any? = block.invoke(receiver, completion)
    }
}

/** State holders and composables of the runtime/material libraries. */
object s92 {
    /** mutableStateOf(value). */
    @JvmStatic
    fun H(value: Any?): un3 = un3(value)

    /** rememberUpdatedState(value): one state, its value replaced on every pass. */
    @JvmStatic
    fun M(value: Any?, composer: ComposerScope): un3 {
        var state = composer.rememberedValue()
        if (state === ComposerConstants.empty) {
            state = un3(value)
            composer.updateRememberedValue(state)
        }
        (state as un3).value = value
        return state
    }

    /** collectAsState over a state source. */
    @JvmStatic
    fun w(source: Any?, composer: ComposerScope): xl5 = StateOps.collectState(source, composer)

    /** IconButton: content emitted as clickable with onClick when enabled. */
    @JvmStatic
    fun d(onClick: () -> Any?, colors: Any?, modifier: pj3, enabled: Boolean, interaction: Any?, content: (Any?, Any?) -> Any?,
          composer: ComposerScope, changed: Int, defaults: Int) {
        composer.startReplaceGroup(-1)
        composer.clickable(if (enabled) onClick else null) { content.invoke(composer, 0) }
        composer.endGroup(false)
    }

    /** flow { block(collector) }. */
    @JvmStatic
    fun S(block: (Any?, Any?) -> Any?): BlockFlow = BlockFlow(block)
}

class BlockFlow(private val block: (Any?, Any?) -> Any?) {
    suspend fun b(collector: Any?): Any? =
        suspendCoroutineUninterceptedOrReturn { c -> block.invoke(collector, c) }
}

/** Function-arity checks, composable singletons and the colour/size tokens of the radio button. */
object i96 {
    /** Icon content of the state button. */
    @JvmField val n: cj0 = cj0(-1, false) { c: Any?, _: Any? -> (c as ComposerScope).emit("Icon"); null }

    /** beforeCheckcastToFunctionOfArity. */
    @JvmStatic
    fun n(arity: Int, value: Any?): Any? {
        val ok = when (arity) {
            0 -> value is Function0<*>
            1 -> value is Function1<*, *>
            2 -> value is Function2<*, *, *>
            3 -> value is Function3<*, *, *, *>
            else -> value is Function4<*, *, *, *, *>
        }
        if (value != null && !ok) throw ClassCastException(value.javaClass.name + " cannot be cast to a function of arity " + arity)
        return value
    }

    @JvmField val c0 = "Primary"
    @JvmField val d0 = "OnSurfaceVariant"
    @JvmField val Z = "OnSurface"
    @JvmField val a0 = "OnSurface"
    /** Radio button size (dp). */
    @JvmField val b0 = 20.0f
}

object el6 {
    /** Marker of a completion still waiting for its children. */
    @JvmField val l: Any = object : Any() { override fun toString() = "COMPLETING_WAITING_CHILDREN" }

    @JvmStatic
    fun K(key: Int, tracked: Boolean, block: Any, composer: ComposerScope): cj0 =
        LambdaRegistry.composableLambda(key, tracked, block, composer)

    /** Unboxes a completed state. */
    @JvmStatic
    fun O(state: Any?): Any? = if (state is IncompleteBox) state.state else state
}

class IncompleteBox(@JvmField val state: Any?)

data class MotionSpec(val token: String)
data class TweenSpec(val duration: Int, val delay: Int, val easing: Any?)
data class SpringSpec(val damping: Float, val stiffness: Float, val threshold: Any?)

object f62 {
    /** The motion scheme's spec for a token. */
    @JvmStatic
    fun R(token: qk3, composer: ComposerScope): MotionSpec = MotionSpec(token.name)

    /** ensureActive on a coroutine context. */
    @JvmStatic
    fun r(context: Any?) {
        (context as? CoroutineContext)?.ensureActive()
    }
}

object fk6 {
    /** padding(all). */
    @JvmStatic
    fun d0(modifier: pj3, all: Float): pj3 = modifier.Q(pj3("padding(" + all + ")"))

    /** tween(duration, delay, easing). */
    @JvmStatic
    fun m0(duration: Int, delay: Int, easing: Any?): TweenSpec = TweenSpec(duration, delay, easing)

    /** spring(damping, stiffness, visibilityThreshold); mask bit 0 takes the default damping ratio 1. */
    @JvmStatic
    fun k0(damping: Float, stiffness: Float, threshold: Any?, mask: Int): SpringSpec =
        SpringSpec(if (mask and 1 != 0) 1.0f else damping, stiffness, threshold)
}

/** An animatable value: snapTo (f) sets it at once. */
open class SnapAnimatable(@JvmField var value: Any?) {
    open suspend fun f(target: Any?) {
        value = target
    }
}

/** A registry of keyed items: r the items by key, s the active key, t the active item's offset. */
class it4 {
    @JvmField val r = LinkedHashMap<Any?, Any?>()
    @JvmField val s = un3(null)
    @JvmField val t = SnapAnimatable(iu3(0L))
}

/** An offset: two floats packed in one long, x in the high half. */
data class iu3(@JvmField val a: Long) {
    companion object {
        /** Offset minus. */
        @JvmStatic
        fun h(first: Long, second: Long): Long {
            val x = Float.fromBits((first shr 32).toInt()) - Float.fromBits((second shr 32).toInt())
            val y = Float.fromBits(first.toInt()) - Float.fromBits(second.toInt())
            return (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)
        }
    }
}

object kq6 {
    /** rememberCompositionContext. */
    @JvmStatic
    fun H(composer: ComposerScope): ComposeContext = composer

    /** isDispatchNeeded of the dispatcher for the context. */
    @JvmStatic
    fun L(dispatcher: Any?, context: Any?): Boolean =
        (dispatcher as? CoroutineDispatcher)?.isDispatchNeeded(context as CoroutineContext) ?: true
}

/** Effects. */
object gy0 {
    /** DisposableEffect(key) { effect }. */
    @JvmStatic
    fun c(key: Any?, effect: (Any?) -> Any?, composer: ComposerScope) = composer.disposableEffect(key, effect)

    /** SideEffect: runs after this pass. */
    @JvmStatic
    fun j(effect: () -> Any?, composer: ComposerScope) {
        effect.invoke()
    }

    /** LaunchedEffect(key1, key2) { block }. */
    @JvmStatic
    fun g(key1: Any?, key2: Any?, block: (Any?, Any?) -> Any?, composer: ComposerScope) = composer.launchedEffect(listOf(key1, key2), block)
}

abstract class ShapeOutline {
    companion object {
        /** rememberSaveable(inputs, saver) { factory() }. */
        @JvmStatic
        fun rememberSaved(inputs: Array<out Any?>, saver: Any?, factory: () -> Any?, composer: ComposerScope, changed: Int): Any? =
            rememberKeyed(inputs, factory, composer)
    }
}

object CommonOps {
    /** Stored settings by key. */
    @JvmField val settings = HashMap<Any?, Any?>()

    @JvmStatic
    fun checkRange(fromIndex: Int, toIndex: Int, size: Int) {
        if (fromIndex < 0 || toIndex > size) throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
        if (fromIndex > toIndex) throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
    }

    /** A remembered toggle state read from the setting under key, default when unset. */
    @JvmStatic
    fun rememberToggle(key: Any?, default: Boolean, composer: ComposerScope, changed: Int): un3 {
        val keyChanged = composer.changed(key)
        var state = composer.rememberedValue()
        if (keyChanged || state === ComposerConstants.empty) {
            state = un3(settings[key] ?: default)
            composer.updateRememberedValue(state)
        }
        return state as un3
    }
}

object SharedOps {
    @JvmField val scrimToken = "Scrim"

    @JvmStatic
    fun encodeRange(encoder: CharsetEncoder, text: String, start: Int, end: Int): ByteArray {
        val buffer = encoder.encode(CharBuffer.wrap(text, start, end))
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        return bytes
    }
}

/** Several values under one key: one value alone, more as a [ValueList]. */
class MultiValueMap : HashMap<Any?, Any?>() {
    fun add(key: Any?, value: Any?) {
        val old = get(key)
        when {
            old == null -> put(key, value)
            old is ValueList -> old.add(value)
            else -> put(key, ValueList().also { it.add(old); it.add(value) })
        }
    }
}

class ValueList {
    @JvmField var content = arrayOfNulls<Any?>(4)
    @JvmField var size = 0
    fun add(value: Any?) {
        if (size == content.size) content = content.copyOf(size * 2)
        content[size++] = value
    }
}

object MiscUtils {
    @JvmStatic
    fun createState(value: Float, velocity: Float): AnimState = AnimState(Converters.FLOAT, value, velocity, 0)

    @JvmStatic
    fun copyState(state: AnimState, value: Float, velocity: Float, mask: Int): AnimState =
        AnimState(state.converter, value, velocity, mask).also { it.isRunning = state.isRunning }

    @JvmStatic
    fun logWarning(tag: String, message: String, e: Throwable?) {
        Log.w(tag, message, e)
    }
}

/** Scroll state: value, max value, viewport and content sizes. */
class ScrollerState(initial: Int) {
    @JvmField var value = initial
    @JvmField var maxValue = Int.MAX_VALUE
    @JvmField val viewportSize = IntState(0)
    @JvmField val contentSize = IntState(0)
    fun setMaxValue(max: Int) {
        maxValue = max
        if (value > max) value = max
    }
}

class IntState(@JvmField var intValue: Int) {
    fun setIntValue(v: Int) { intValue = v }
}
