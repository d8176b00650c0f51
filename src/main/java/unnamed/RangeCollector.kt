package unnamed

/** Hands on the values at positions [from] (inclusive) to [until] (exclusive) to [collector]. */
class RangeCollector(@JvmField val collector: ItemCollector, @JvmField val from: Int, @JvmField val until: Int) {
    private var position = 0

    suspend fun emit(value: Any?) {
        val index = position++
        if (index in from until until) collector.emit(value)
    }
}
