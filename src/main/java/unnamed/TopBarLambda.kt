package unnamed

/** Top bar of a content screen: back through the navigator and a switch flipping the toggle. */
class TopBarLambda(@JvmField val toggle: un3, @JvmField val navigator: Navigator, @JvmField val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerScope
        composer.emit("Back", NavigatorAction(navigator, kind))
        val on = toggle.value as Boolean
        composer.emit(if (on) "Toggle: on" else "Toggle: off") { toggle.value = !on; Unit }
        return Unit
    }
}
