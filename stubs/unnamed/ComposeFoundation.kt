// Stand-in for Compose foundation/ui pieces the code calls by obfuscated names: modifiers, the
// layout node with its updaters, Box's measure policy, Canvas with a recording draw scope,
// function references and the Popup layout. Plain: nodes and draw calls are recorded, not drawn.
package unnamed

import android.view.View
import java.util.UUID

/** Modifier: an ordered list of element descriptions; Q is `then`. */
open class pj3(vararg elements: Any) {
    @JvmField val elements: List<Any> = elements.toList()
    fun Q(other: pj3): pj3 = pj3(*(elements + other.elements).toTypedArray())
    override fun equals(other: Any?) = other is pj3 && other.elements == elements
    override fun hashCode() = elements.hashCode()
    override fun toString() = elements.joinToString(".")
}

object mj3 {
    @JvmField val o = pj3()
}

/** size and wrap-content modifiers. */
object bf5 {
    @JvmStatic
    fun j(size: Float, modifier: pj3): pj3 = modifier.Q(pj3("size($size)"))

    @JvmStatic
    fun q(modifier: pj3): pj3 = modifier.Q(pj3("wrapContentSize"))
}

/** A size modifier element. */
class af5(@JvmField val minWidth: Float, @JvmField val minHeight: Float, @JvmField val maxWidth: Float,
          @JvmField val maxHeight: Float, @JvmField val enforce: Boolean) : pj3() {
    override fun toString() = "requiredSize($minWidth)"
}

/** onPlaced modifier. */
object lx4 {
    @JvmStatic
    fun u(modifier: pj3, onPlaced: (Any?) -> Any?): pj3 = modifier.Q(pj3(onPlaced))
}

/** materializeModifier: the modifier as the node gets it. */
object oy {
    @JvmStatic
    fun s(composer: ComposerScope, modifier: pj3): pj3 = modifier
}

/** Alignments. */
object fz4 {
    @JvmField val q = "TopStart"
}

class BoxPolicy(@JvmField val alignment: Any?, @JvmField val propagateMinConstraints: Boolean)

object bz {
    @JvmStatic
    fun d(alignment: Any?, propagateMinConstraints: Boolean): BoxPolicy = BoxPolicy(alignment, propagateMinConstraints)
}

/** The layout node the composer creates and its updaters write to. */
class UiNode {
    @JvmField var measurePolicy: Any? = null
    @JvmField var locals: Any? = null
    @JvmField var compositeKeyHash: Int = 0
    @JvmField var modifier: Any? = null
}

object gk0 {
    @JvmField val b = { UiNode() }
    @JvmField val f = { node: Any?, value: Any? -> (node as UiNode).measurePolicy = value; Unit }
    @JvmField val e = { node: Any?, value: Any? -> (node as UiNode).locals = value; Unit }
    @JvmField val g = { node: Any?, value: Any? -> (node as UiNode).compositeKeyHash = value as Int; Unit }
    @JvmField val d = { node: Any?, value: Any? -> (node as UiNode).modifier = value; Unit }
}

/** Updater.set: writes value to the node when inserting or when it differs from the last one. */
object m62 {
    @JvmStatic
    fun T(setter: (Any?, Any?) -> Any?, composer: ComposerScope, value: Any?) {
        if (composer.S || composer.rememberedValue() != value) {
            composer.updateRememberedValue(value)
            composer.b(setter, value)
        }
    }
}

/** A draw scope recording its calls. */
class DrawRecorder {
    @JvmField val ops = ArrayList<String>()
    fun drawCircle(color: Long, radius: Float) {
        ops.add("circle(" + radius + ", #" + java.lang.Long.toHexString(color).uppercase() + ")")
    }
}

/** Canvas(modifier) { draw }: the draw calls are emitted as lines. */
object s73 {
    @JvmStatic
    fun b(modifier: pj3, draw: (Any?) -> Any?, composer: ComposerScope, changed: Int) {
        val recorder = DrawRecorder()
        draw.invoke(recorder)
        for (op in recorder.ops) composer.emit(op)
    }
}

/** A function reference: invokes the named no-argument method on the receiver. */
class ka(@JvmField val arity: Int, @JvmField val receiver: Any?, @JvmField val owner: Class<*>, @JvmField val name: String,
         @JvmField val signature: String, @JvmField val flags: Int, @JvmField val x: Int, @JvmField val y: Int) : () -> Any?, tw1 {
    override fun invoke(): Any? {
        owner.getMethod(name).invoke(receiver)
        return Unit
    }
    override fun equals(other: Any?) = other is ka && other.receiver === receiver && other.name == name && other.owner == owner
    override fun hashCode() = System.identityHashCode(receiver) * 31 + name.hashCode()
}

/** A callable reference (KFunction). */
interface tw1

object lb {
    @JvmField val f = CompositionLocal(null)
}

/** Layout direction. */
enum class eq2 { Ltr, Rtl }

/** Density of the platform. */
data class h41(@JvmField val density: Float)

object ll0 {
    @JvmField val h = CompositionLocal { h41(1f) }
    @JvmField val n = CompositionLocal { eq2.Ltr }
}

/** Popup properties. */
class ij3

/** The view hosting a popup's own composition. */
class PopupHost {
    @JvmField var parent: ComposeContext? = null
    @JvmField val y = un3(null)
    @JvmField var z = false
    @JvmField val composer = ComposerScope()

    fun setParentCompositionContext(context: ComposeContext?) {
        parent = context
        if (context is ComposerScope) composer.locals = context.locals
    }

    /** Composes the content. */
    fun e() {
        val content = y.value as ((Any?, Any?) -> Any?)? ?: return
        composer.composeRoot(content)
    }
}

/** The popup layout: where and how the popup shows; updated in place. */
class ej3(@JvmField var onDismiss: () -> Any?, @JvmField var properties: ij3, @JvmField var position: Long, @JvmField val view: View,
          @JvmField var direction: eq2, @JvmField val density: h41, @JvmField val popupId: UUID) {
    @JvmField val w = PopupHost()
    @JvmField var updates = 0
    @JvmField var disposed = false

    fun update(onDismiss: () -> Any?, properties: ij3, position: Long, direction: eq2) {
        this.onDismiss = onDismiss
        this.properties = properties
        this.position = position
        this.direction = direction
        updates++
    }

    fun dismiss() {
        disposed = true
    }
}

/** The popup's content wrapper: composes the latest content. */
class cd(@JvmField val content: xl5, @JvmField val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = (content.value as (Any?, Any?) -> Any?).invoke(p1, 0)
}

/** Popup id factory. */
class t53(@JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? = UUID.randomUUID()
}

/** Disposable effect of the popup: disposing dismisses the layout. */
class jj0(@JvmField val kind: Int, @JvmField val layout: ej3) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = { layout.dismiss(); Unit }
}

/** Side effect of the popup: hands the latest arguments to the layout. */
class jj3(@JvmField val layout: ej3, @JvmField val onDismiss: () -> Any?, @JvmField val properties: ij3,
          @JvmField val position: Long, @JvmField val direction: eq2) : () -> Any? {
    override fun invoke(): Any? {
        layout.update(onDismiss, properties, position, direction)
        return Unit
    }
}

/** Restart block of showPopup. */
class kj3(@JvmField val onDismiss: () -> Any?, @JvmField val position: Long, @JvmField val properties: ij3,
          @JvmField val content: cj0, @JvmField val changed: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        AppUtils.showPopup(onDismiss, position, properties, content, p1 as ComposerScope, changed or 1)
        return Unit
    }
}

/** Parts a content binding hands its renderer. */
interface ParentScope
interface Viewport
interface PathFactory
interface BoundsSpec
interface ChangeListener
interface FrameClock
interface TaskScheduler
interface EventHandler

/** Composes a bound content from all its parts. */
interface ContentRenderer {
    fun render(parentScope: ParentScope, viewport: Viewport, density: (Any?) -> Any?, pathFactory: PathFactory, enabled: Boolean,
               bounds: BoundsSpec, leading: (Any?, Any?) -> Any?, trailing: (Any?, Any?) -> Any?, center: (Any?, Any?) -> Any?, state: ScrollerState,
               listener: ChangeListener, clock: FrameClock, scheduler: TaskScheduler, handler: EventHandler,
               context: ComposeContext, changed: Int)
}

object ComposeHelpers {
    private const val LOW = 0b001_001_001_001_001_001_001_001_001_001_0
    private const val HIGH = LOW shl 1
    private const val OTHER = (LOW or HIGH).inv()

    /** updateChangedFlags: in each 3-bit argument group, a "same"/"different" state is made stable. */
    @JvmStatic
    fun updateChangedFlags(flags: Int): Int {
        val low = flags and LOW
        val high = flags and HIGH
        return (flags and OTHER) or (low or (high shr 1)) or ((low shl 1) and high)
    }
}
