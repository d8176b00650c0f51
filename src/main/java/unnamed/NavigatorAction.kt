package unnamed

/** Back action: pops the navigator's back stack. */
class NavigatorAction(@JvmField val navigator: Navigator, @JvmField val kind: Int) : Lambda0() {
    override fun invoke(): Any? = navigator.popBackStack()
}
