// Stand-in for Compose animation/foundation state pieces (AnimationState, ScrollableState's
// driver and fling, derived/mutable state factories, snapshots) and the runtime's scope map
// helpers. Plain: values move at once, no frame clock.
package unnamed

import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object Converters {
    @JvmField val FLOAT: Any = "Float"
}

/** AnimationState: a value state, and whether an animation is running on it. */
class AnimState(@JvmField val converter: Any?, initial: Float, @JvmField val velocity: Float?, @JvmField val mask: Int) {
    @JvmField val valueState = un3(initial)
    @JvmField var isRunning = false
}

open class DensityScale(@JvmField val density: Float) {
    fun toPx(dp: Float): Float = dp * density
}

class TaskScope(@JvmField val scope: CoroutineScope)

class TaskHandle(@JvmField val job: Job) {
    fun cancel(cause: CancellationException?) = job.cancel(cause)
}

object Launcher {
    @JvmStatic
    fun prepare() {}

    /** launch: runs the suspend block in the scope. */
    @JvmStatic
    fun launch(scope: TaskScope, context: Any?, start: Any?, block: (Any?, Any?) -> Any?, flags: Int): TaskHandle =
        TaskHandle(scope.scope.launch { suspendCoroutineUninterceptedOrReturn<Any?> { c -> block.invoke(this, c) } })
}

/** Animates the holder's offset state back to 0. */
class SuspendBlock(@JvmField val holder: MultiTypeHolder, @JvmField val completion: Any?, @JvmField val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val state = holder.secondary as AnimState
        state.isRunning = true
        state.valueState.value = 0f
        state.isRunning = false
        return Unit
    }
}

/** A snapshot and its read observer. */
class SnapshotRef(private val observer: ((Any?) -> Any?)?) {
    fun readObserver(): ((Any?) -> Any?)? = observer
}

object Snapshots {
    private val current = ThreadLocal<SnapshotRef?>()

    @JvmStatic fun current(): SnapshotRef? = current.get()

    @JvmStatic
    fun makeCurrent(snapshot: SnapshotRef?): SnapshotRef? {
        val previous = current.get()
        current.set(snapshot)
        return previous
    }

    @JvmStatic
    fun restoreCurrent(snapshot: SnapshotRef?, previous: SnapshotRef?, observer: ((Any?) -> Any?)?) {
        current.set(previous)
    }
}

/** Bounds the driven value stays within. */
class DriverConfig(@JvmField val min: Float, @JvmField val max: Float)

class FloatState(@JvmField var floatValue: Float) {
    fun getFloatValue(): Float = floatValue
}

/** Scrollable state: scrollBy moves the value within the bounds and tells the observer the new value. */
class ScrollDriver(@JvmField val config: DriverConfig, @JvmField val observer: (Any?) -> Any?) {
    @JvmField val valueState = FloatState(config.min)

    fun scrollBy(delta: Float): Float {
        val old = valueState.floatValue
        val next = (old + delta).coerceIn(config.min, config.max)
        valueState.floatValue = next
        if (next != old) observer.invoke(next)
        return next - old
    }

    companion object {
        /** scroll { block }: runs block with this driver as its scope. */
        @JvmStatic
        fun run(driver: ScrollDriver, block: (Any?, Any?) -> Any?, continuation: Any?): Any? = block.invoke(driver, continuation)
    }
}

/** A decay spec: a fling of velocity v travels v / friction. */
open class FloatAnimationSpec(@JvmField val friction: Float = 1f) {
    fun distanceFor(velocity: Float): Float = velocity / friction
}

class FloatHolder {
    @JvmField var value = 0f
}

/** Fling: scrolls the spec's distance; the holder gets the velocity the scroll could not consume. */
class FlingBlock(@JvmField val channel: FloatHolder, @JvmField val spec: FloatAnimationSpec, @JvmField val owner: MultiTypeHolder,
                 @JvmField val velocity: Float, @JvmField val completion: Any?) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val distance = spec.distanceFor(velocity)
        val consumed = (p1 as ScrollDriver).scrollBy(distance)
        channel.value = if (distance == 0f) velocity else velocity * (distance - consumed) / distance
        return Unit
    }
}

/** Frame of MultiTypeHolder.awaitValue. */
class AwaitValueFrame(@JvmField val owner: MultiTypeHolder, completion: Continuation<Any?>?) : SuspendFrame(completion) {
    @JvmField var label = 0
    @JvmField var result: Any? = null
    lateinit var holder: FloatHolder

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return owner.awaitValue(FloatAnimationSpec(), 0f, this)
    }
}

object SpecFactory {
    @JvmStatic
    fun create(damping: Float, stiffness: Float, threshold: Any?, mask: Int): SpringSpec = SpringSpec(damping, stiffness, threshold)
}

/** derivedStateOf: computed again on each read. */
class LazyValue(private val block: () -> Any?) {
    val value: Any? get() = block.invoke()
}

open class TrackedState(initial: Any?) : un3(initial)

object StateFactory {
    @JvmStatic fun derived(block: () -> Any?): LazyValue = LazyValue(block)
    @JvmStatic fun mutable(value: Any?): un3 = un3(value)
}

/** Kind 28: the driver's current value as a state. */
class ComputeBlock(@JvmField val kind: Int, @JvmField val owner: MultiTypeHolder) : () -> Any? {
    override fun invoke(): Any? = TrackedState(owner.getCurrentValue())
}

open class TrackedValue
open class ScopeObserver

/** Kind 0: matches the given observer. */
class ObserverFilter(@JvmField val kind: Int, @JvmField val target: Any?) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = p1 === target
}

object MapOps {
    /** Removes the values under key that the filter matches; the key goes when none are left. */
    @JvmStatic
    fun removeIf(map: MultiValueMap, key: Any?, filter: (Any?) -> Any?) {
        val current = map[key] ?: return
        if (current is ValueList) {
            val kept = ValueList()
            for (i in 0 until current.size) if (!(filter.invoke(current.content[i]) as Boolean)) kept.add(current.content[i])
            when (kept.size) {
                0 -> map.remove(key)
                1 -> map[key] = kept.content[0]
                else -> map[key] = kept
            }
        } else if (filter.invoke(current) as Boolean) {
            map.remove(key)
        }
    }
}
