package unnamed

/** Back action: pops the navigator's back stack. */
class NavigatorAction(@JvmField val navigator: Navigator, @JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? = navigator.popBackStack()
}
