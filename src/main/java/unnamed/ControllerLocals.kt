package unnamed

/** The composition local of the screen controller. */
object ControllerLocals {
    @JvmField val controller = CompositionLocal { ScreenController() }
}
