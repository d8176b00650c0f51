/*
 * Holds every argument of AppHelpers.PlayerControlsHost so that invoking it with a composer makes
 * the same call again.
 */
package unnamed

/** Restart block of PlayerControlsHost. */
class ControlsRestart(
    @JvmField val player: PlayerHandle,
    @JvmField val modifier: ModifierChain,
    @JvmField val leading: (Any?, Any?, Any?) -> Any?,
    @JvmField val trailing: (Any?, Any?, Any?) -> Any?,
    @JvmField val controller: BarController,
    @JvmField val color: Long,
    @JvmField val onEvent: (Any?) -> Any?,
    @JvmField val changed: Int,
    @JvmField val kind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The composer comes from the first argument, and changed or 1 sets the lowest bit of the
        // flags, so 4 becomes 5.
        AppHelpers.PlayerControlsHost(player, modifier, leading, trailing, controller, color, onEvent, p1 as ComposerScope, changed or 1)
        return Unit
    }
}
