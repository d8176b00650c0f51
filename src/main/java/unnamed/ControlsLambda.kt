package unnamed

/** Content of the player bar: leading slot, the controls (a click hands the controller to onEvent), trailing slot. */
class ControlsLambda(
    @JvmField val modifier: ModifierChain,
    @JvmField val leading: Fn3,
    @JvmField val trailing: Fn3,
    @JvmField val controller: BarController,
    @JvmField val color: Long,
    @JvmField val onEvent: Fn1,
    @JvmField val kind: Int,
) : Lambda2() {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerScope
        leading.invoke(modifier, composer, 0)
        composer.emit("Controls", Fn0 { onEvent.invoke(controller) })
        trailing.invoke(modifier, composer, 0)
        return Unit
    }
}
