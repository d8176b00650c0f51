package unnamed

/** Controller action (kind 20 primary, 21 secondary). */
class ControllerAction(@JvmField val controller: ScreenController, @JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        controller.perform(kind)
        return Unit
    }
}
