/*
 * Emits two clickable entries in fixed order: Back, wired to secondary, then Action, wired to
 * primary.
 */
package unnamed

/** Top bar with the two actions. */
class ScaffoldTopBarLambda(@JvmField val secondary: () -> Any?, @JvmField val primary: () -> Any?, @JvmField val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerScope
        composer.emit("Back", secondary)
        composer.emit("Action", primary)
        return Unit
    }
}
