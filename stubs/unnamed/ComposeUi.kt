// Stand-in for the Compose UI platform (ComposeView / setContent, LocalContext, LocalDensity,
// LocalConfiguration). A plain host: it runs composable functions with the stand-in composer,
// provides the platform composition locals and keeps the texts and click actions the composed
// parts emitted, so a run can print the screen as lines. No drawing.
package unnamed

import android.content.Context
import android.content.res.Resources

object AndroidLocals {
    @JvmField val resources = CompositionLocal(null)
    @JvmField val context = CompositionLocal(null)
}

/** Density: pixels per dp. */
data class DensityInfo(@JvmField val density: Float) {
    fun toPx(dp: Float): Float = dp * density
}

object CompositionLocals {
    @JvmField val density = CompositionLocal { DensityInfo(1f) }
}

class ComposeHost(context: Context, extra: Map<CompositionLocal, Any?> = emptyMap()) {
    @JvmField val composer = ComposerScope()
    private var content: ((Any?, Any?) -> Any?)? = null

    init {
        val resources: Resources = context.resources
        composer.locals = mapOf(
            AndroidLocals.resources to resources,
            AndroidLocals.context to context,
            CompositionLocals.density to DensityInfo(resources.displayMetrics.density),
        ) + extra
    }

    fun setContent(content: (Any?, Any?) -> Any?) {
        this.content = content
        composer.composeRoot(content)
    }

    /** A new pass over the whole content. */
    fun recompose() {
        composer.composeRoot(content ?: return)
    }

    fun lines(): List<String> = composer.lines()

    fun click(text: String): Any? = composer.click(text)
}
