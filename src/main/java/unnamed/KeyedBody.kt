package unnamed

/** Body of a keyed item: shows the item at its index. */
class KeyedBody(@JvmField val index: Int, @JvmField val scope: ItemScope, @JvmField val key: Any?) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        (p1 as ComposerScope).emit(scope.items[index].toString())
        return Unit
    }
}
