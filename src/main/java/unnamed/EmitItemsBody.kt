package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** Flow body: emits every item of the target's source into the collector. */
class EmitItemsBody(@JvmField val target: ItemSource, kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val collector = p1 as RangeCollector
        @Suppress("UNCHECKED_CAST")
        return (suspend { for (item in target.items) collector.emit(item) })
            .startCoroutineUninterceptedOrReturn(p2 as Continuation<Unit>)
    }
}
