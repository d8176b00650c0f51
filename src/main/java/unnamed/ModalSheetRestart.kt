/*
 * Captures the thirteen arguments of AppHelpers.ModalSheet plus the changed flags. When invoked
 * with a composer as its first argument, it calls ModalSheet again with the same values; the
 * second argument is ignored.
 */
package unnamed

/** Restart block of ModalSheet, with the resolved arguments. */
class ModalSheetRestart(
    @JvmField val onDismiss: () -> Any?,
    @JvmField val modifier: ModifierChain,
    @JvmField val state: SheetState,
    @JvmField val elevation: Float,
    @JvmField val enabled: Boolean,
    @JvmField val shape: SheetShape,
    @JvmField val containerColor: Long,
    @JvmField val contentColor: Long,
    @JvmField val scrimColor: Long,
    @JvmField val dragHandle: ((Any?, Any?) -> Any?)?,
    @JvmField val insets: (Any?, Any?) -> Any?,
    @JvmField val properties: SheetProperties,
    @JvmField val content: (Any?, Any?, Any?) -> Any?,
    @JvmField val changed: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // dragHandle may be null and is passed on as it is, and changed or 1 turns bit 0 on, so 6
        // becomes 7.
        AppHelpers.ModalSheet(onDismiss, modifier, state, elevation, enabled, shape, containerColor, contentColor, scrimColor,
            dragHandle, insets, properties, content, p1 as ComposerScope, changed or 1)
        return Unit
    }
}
