package unnamed

/** Content of the player bar: leading slot, the controls (a click hands the controller to onEvent), trailing slot. */
class ControlsLambda(
    @JvmField val modifier: ModifierChain,
    @JvmField val leading: (Any?, Any?, Any?) -> Any?,
    @JvmField val trailing: (Any?, Any?, Any?) -> Any?,
    @JvmField val controller: BarController,
    @JvmField val color: Long,
    @JvmField val onEvent: (Any?) -> Any?,
    @JvmField val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerScope
        leading.invoke(modifier, composer, 0)
        composer.emit("Controls") { onEvent.invoke(controller) }
        trailing.invoke(modifier, composer, 0)
        return Unit
    }
}
