package unnamed

import android.content.res.Resources

/** Top app bar: a back button calling onBack, then the title string. */
class TitleBarLambda(@JvmField val titleRes: Int, @JvmField val onBack: () -> Any?) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerScope
        val resources = composer.consume(AndroidLocals.resources) as Resources
        composer.emit("Back", onBack)
        composer.emit(resources.getString(titleRes))
        return Unit
    }
}
