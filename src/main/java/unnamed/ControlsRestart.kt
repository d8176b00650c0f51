package unnamed

/** Restart block of PlayerControlsHost. */
class ControlsRestart(
    @JvmField val player: PlayerHandle,
    @JvmField val modifier: ModifierChain,
    @JvmField val leading: Fn3,
    @JvmField val trailing: Fn3,
    @JvmField val controller: BarController,
    @JvmField val color: Long,
    @JvmField val onEvent: Fn1,
    @JvmField val changed: Int,
    @JvmField val kind: Int,
) : Lambda2() {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        AppHelpers.PlayerControlsHost(player, modifier, leading, trailing, controller, color, onEvent, p1 as ComposerScope, changed or 1)
        return Unit
    }
}
