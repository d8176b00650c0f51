// Stand-in for androidx.paging's load states (LoadState, NotLoading, CombinedLoadStates) and the
// state cell and listener list that hold and announce them (a MutableStateFlow, a
// CopyOnWriteArrayList of listeners).
package unnamed

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.flow.MutableStateFlow

/** LoadState. */
abstract class BoundState

/** LoadState.NotLoading. */
data class IdleBound(@JvmField val endReached: Boolean) : BoundState() {
    companion object {
        /** NotLoading.Incomplete */
        @JvmField val initial = IdleBound(false)
    }
}

/** CombinedLoadStates: the merged states with the source and remote states they came from. */
data class MergedBoundStates(
    @JvmField val first: BoundState,
    @JvmField val second: BoundState,
    @JvmField val third: BoundState,
    @JvmField val source: BoundStates,
    @JvmField val remote: BoundStates?
)

/** The registered listeners; safe to change while being walked. */
class ListenerSet : CopyOnWriteArrayList<Any?>()

/** A state cell (MutableStateFlow): value, compare-and-set, and its flow. */
open class StateCell(initial: Any?) {
    @JvmField val flow = MutableStateFlow(initial)

    var value: Any?
        get() = flow.value
        set(v) {
            flow.value = v
        }

    fun compareAndSet(expect: Any?, update: Any?): Boolean = flow.compareAndSet(expect, update)

    /** updateState: sets the value when expected is null, else compare-and-set. */
    fun n(expected: Any?, update: Any?): Boolean {
        if (expected == null) {
            flow.value = update
            return true
        }
        return flow.compareAndSet(expected, update)
    }
}
