package unnamed

/** Collects values into the scope's items. */
class k46(@JvmField val scope: p34, kind: Int) {
    suspend fun emit(value: Any?) {
        scope.items.add(value)
    }
}
