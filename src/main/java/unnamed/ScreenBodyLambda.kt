package unnamed

/** Body of a content screen: its title, and whether the toggle is on. */
class ScreenBodyLambda(
    @JvmField val args: ScreenArgs,
    @JvmField val navigator: Navigator,
    @JvmField val toggle: un3,
    @JvmField val kind: Int,
) : (Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val composer = p2 as ComposerScope
        composer.emit(args.title)
        if (toggle.value as Boolean) composer.emit("Toggle enabled")
        return Unit
    }
}
