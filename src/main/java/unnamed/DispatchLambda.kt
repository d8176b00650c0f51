package unnamed

/** Restart block of ContentScreen: composes it again with its arguments. */
class DispatchLambda(@JvmField val changed: Int, @JvmField val kind: Int, @JvmField val arg: Any?) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // kind 1: the text-range inclusion test "any overlap" of a segment's bounds and the region
        if (kind == 1) return android.graphics.RectF.intersects(p1 as android.graphics.RectF, p2 as android.graphics.RectF)
        AppHelpers.ContentScreen(arg as ScreenArgs, p1 as ComposerScope, changed or 1)
        return Unit
    }
}
