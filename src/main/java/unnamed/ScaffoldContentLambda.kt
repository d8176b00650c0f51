/*
 * Emits one line per element of the list in state.value, in list order, using each element's
 * toString. The composer comes from the second argument.
 */
package unnamed

/** Content: the entries of the state. */
class ScaffoldContentLambda(@JvmField val controller: ScreenController, @JvmField val state: xl5, @JvmField val kind: Int) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val composer = p2 as ComposerScope
        for (entry in state.value as List<*>) composer.emit(entry.toString())
        return Unit
    }
}
