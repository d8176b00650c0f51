/*
 * Stores the arguments of AppHelpers.KeyedContent and repeats that call on invoke, taking the
 * composer from the first argument and setting bit 0 of changed.
 */
package unnamed

/** Restart block of KeyedContent. */
class KeyedRestart(@JvmField val scope: ItemScope, @JvmField val host: Any?, @JvmField val index: Int,
                   @JvmField val key: Any?, @JvmField val changed: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        AppHelpers.KeyedContent(scope, host, index, key, p1 as ComposerScope, changed or 1)
        return Unit
    }
}
