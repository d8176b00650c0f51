// Stands in for more of androidx.paging (next to Paging.kt): LoadType (BoundType),
// LoadState.Loading (ActiveBound) and LoadState.Error (FailedBound), a paging source with a cached
// page in front of it (PageSource, PagedList, Pages, ListUtils), and the MutableStateFlow factory
// and asStateFlow view the load-state holder keeps (StateCells, ReadOnlyStateCell).
package unnamed

enum class BoundType { REFRESH, PREPEND, APPEND }

data class ActiveBound(@JvmField val endReached: Boolean) : BoundState()

data class FailedBound(@JvmField val error: Throwable) : BoundState()

interface PageSource {
    fun hasMore(): Boolean

    // The items from key on, or from the start when key is null.
    fun loadRange(integer: Int?): List<Any?>
}

// A cached page: items whose keys run from base upward; count is the last item's index, -1 when
// the page is empty.
class PagedList(@JvmField val items: List<Any?>, @JvmField val base: Int) {
    val count: Int
        get() = items.size - 1

    fun keyAt(index: Int, base: Int): Int = base + index
}

object Pages {
    // The cached items up to index last (whose key is lastKey), at most size of them when size is
    // given.
    @JvmStatic
    fun build(list: PagedList, size: Int?, last: Int, lastKey: Int): List<Any?> {
        val firstKey = if (size == null) list.base else Math.max(list.base, lastKey - size + 1)
        return list.items.subList(firstKey - list.base, last + 1)
    }
}

object ListUtils {
    @JvmStatic
    fun concat(first: List<Any?>, second: List<Any?>): List<Any?> = first + second
}

object StateCells {
    @JvmStatic
    fun create(initial: Any?): StateCell = StateCell(initial)
}

class ReadOnlyStateCell(@JvmField val cell: StateCell)
