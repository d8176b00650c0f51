package unnamed

/** Collects values into the scope's items. */
class ItemCollector(@JvmField val scope: ItemReceiver, kind: Int) {
    suspend fun emit(value: Any?) {
        scope.items.add(value)
    }
}
