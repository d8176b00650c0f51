package unnamed

/** Top bar with the two actions. */
class ScaffoldTopBarLambda(@JvmField val secondary: sv1, @JvmField val primary: sv1, @JvmField val kind: Int) : Lambda2() {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerScope
        composer.emit("Back", secondary)
        composer.emit("Action", primary)
        return Unit
    }
}
