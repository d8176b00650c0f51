// Stand-in for Compose Material3 (Scaffold, top app bar behaviours, MaterialTheme colours,
// ModalBottomSheet, preference widgets) and the app shell's composition locals. Plain parts: each
// composes its slots with the stand-in composer in order and emits its texts; no drawing.
package unnamed

import kotlinx.coroutines.launch

/** Scroll behaviour of a top app bar. */
class BarBehavior(@JvmField val pinned: Boolean)

object BarSupport {
    @JvmField val playerLocal = CompositionLocal { PlayerRef() }

    @JvmStatic
    fun pinnedBehavior(composer: ComposerScope): BarBehavior = remembered(composer) { BarBehavior(true) }

    @JvmStatic
    fun collapsingBehavior(composer: ComposerScope): BarBehavior = remembered(composer) { BarBehavior(false) }
}

object w53 {
    @JvmStatic
    fun d(composer: ComposerScope): BarBehavior = BarSupport.pinnedBehavior(composer)
}

internal inline fun <T> remembered(composer: ComposerScope, create: () -> T): T {
    var value = composer.rememberedValue()
    if (value === ComposerConstants.empty) {
        value = create()
        composer.updateRememberedValue(value)
    }
    @Suppress("UNCHECKED_CAST")
    return value as T
}

/** Padding the scaffold hands its content. */
class PaddingValues(@JvmField val top: Float, @JvmField val bottom: Float)

object Layouts {
    /** Scaffold: top bar, bottom bar, snackbar host, floating button, then the content. */
    @JvmStatic
    fun scaffold(
        modifier: Any?, topBar: ((Any?, Any?) -> Any?)?, bottomBar: ((Any?, Any?) -> Any?)?, snackbarHost: ((Any?, Any?) -> Any?)?, floatingButton: ((Any?, Any?) -> Any?)?, buttonPosition: Int,
        containerColor: Long, contentColor: Long, behavior: Any?, content: (Any?, Any?, Any?) -> Any?, composer: ComposerScope, changed: Int, defaults: Int,
    ) {
        composer.startReplaceGroup(-1)
        topBar?.invoke(composer, 0)
        content.invoke(PaddingValues(64f, 0f), composer, 0)
        bottomBar?.invoke(composer, 0)
        snackbarHost?.invoke(composer, 0)
        floatingButton?.invoke(composer, 0)
        composer.endGroup(false)
    }
}

object t82 {
    @JvmStatic
    fun k(
        modifier: Any?, topBar: ((Any?, Any?) -> Any?)?, bottomBar: ((Any?, Any?) -> Any?)?, snackbarHost: ((Any?, Any?) -> Any?)?, floatingButton: ((Any?, Any?) -> Any?)?, buttonPosition: Int,
        containerColor: Long, contentColor: Long, behavior: Any?, content: (Any?, Any?, Any?) -> Any?, composer: ComposerScope, changed: Int, defaults: Int,
    ) = Layouts.scaffold(modifier, topBar, bottomBar, snackbarHost, floatingButton, buttonPosition, containerColor,
        contentColor, behavior, content, composer, changed, defaults)
}

class ThemeColors(@JvmField val backgroundColor: Long)

class ThemeHolder(@JvmField val colors: ThemeColors)

object ThemeLocals {
    @JvmField val current = CompositionLocal { ThemeHolder(ThemeColors(0xFFFFFFFFL)) }
}

/** Motion scheme tokens. */
enum class qk3 { FastSpatial, DefaultEffects }

/** A colour value. */
data class af0(@JvmField val value: Long) {
    companion object {
        /** copy(alpha): the colour with its alpha byte replaced. */
        @JvmStatic
        fun b(alpha: Float, color: Long): Long = ColorOps.copyAlpha(alpha, color)
    }
}

object ColorOps {
    @JvmField val defaultColor = 0xFF6750A4L

    @JvmStatic
    fun copyAlpha(alpha: Float, color: Long): Long =
        ((alpha * 255f + 0.5f).toLong() shl 24) or (color and 0xFFFFFFL)
}

/** Radio button colours: selected, unselected, disabled selected, disabled unselected. */
class en4(@JvmField val a: Long, @JvmField val b: Long, @JvmField val c: Long, @JvmField val d: Long)

/** A colour scheme: colours by token, and the radio button defaults cached on it. */
class SchemeColors(@JvmField val colors: Map<String, Long>) {
    @JvmField var i0: en4? = null
}

class o73(@JvmField val a: SchemeColors)

object r73 {
    @JvmField val b = CompositionLocal {
        o73(SchemeColors(mapOf("Primary" to 0xFF6750A4L, "OnSurfaceVariant" to 0xFF49454FL, "OnSurface" to 0xFF1D1B20L,
            "Scrim" to 0xFF000000L, "SurfaceContainerLow" to 0xFFF7F2FAL)))
    }
}

object of0 {
    @JvmStatic
    fun d(scheme: SchemeColors, token: String): Long = scheme.colors[token] ?: 0L
}

/** animate*AsState: a remembered state set to the target (no clock: the target is reached at once). */
internal fun animateTo(target: Any?, composer: ComposerScope): xl5 {
    val state = remembered(composer) { un3(target) }
    state.value = target
    return state
}

object qe5 {
    @JvmStatic
    fun a(color: Long, spec: Any?, composer: ComposerScope, changed: Int): xl5 = animateTo(af0(color), composer)
}

object gh {
    @JvmStatic
    fun a(target: Float, spec: Any?, composer: ComposerScope, changed: Int): xl5 = animateTo(target, composer)
}

/** The radio dot: a circle of the animated radius and colour. */
class fn4(@JvmField val color: xl5, @JvmField val radius: xl5, @JvmField val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        (p1 as DrawRecorder).drawCircle((color.value as af0).value, radius.value as Float)
        return Unit
    }
}

class wy2(@JvmField val selected: Boolean, @JvmField val modifier: pj3, @JvmField val enabled: Boolean,
          @JvmField val colors: en4, @JvmField val changed: Int, @JvmField val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        AppUtils.radioButton(selected, modifier, enabled, colors, p1 as ComposerScope, changed or 1)
        return Unit
    }
}

/** Play/pause button state of a player: enabled while it has items; a click flips play/pause. */
class ei4(@JvmField val player: wa4) {
    /** Enabled: read from the player each time, so it follows the player's items. */
    @JvmField val b: xl5 = object : xl5 {
        override val value: Any? get() = player.itemCount() > 0
    }

    fun onClick() {
        player.setPlayWhenReady(!player.playWhenReady)
    }
}

object r42 {
    @JvmStatic
    fun A(player: wa4, composer: ComposerScope, changed: Int): ei4 {
        val playerChanged = composer.changed(player)
        var state = composer.rememberedValue()
        if (playerChanged || state === ComposerConstants.empty) {
            state = ei4(player)
            composer.updateRememberedValue(state)
        }
        return state as ei4
    }
}

/** Icon button defaults. */
object n92 {
    @JvmField val a = 40f
    @JvmStatic fun e(): Float = 40f
    @JvmStatic fun f(composer: ComposerScope): Any = "IconButtonColors"
}

class rr3(@JvmField val target: wa4, @JvmField val modifier: pj3, @JvmField val changed: Int, @JvmField val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        AppUtils.stateButton(target, modifier, p1 as ComposerScope, changed or 1)
        return Unit
    }
}

/** Item of a keyed registry: registers itself under its key; position gives its offset. */
class vs4(@JvmField val registry: it4, @JvmField val key: Any?, @JvmField val position: () -> Any?) {
    init {
        registry.r[key] = this
    }
}

/** Reads the position state. */
class wd(@JvmField val kind: Int, @JvmField val state: xl5) : () -> Any? {
    override fun invoke(): Any? = state.value
}

/** onPlaced callback: stores the placed offset in the position state. */
class a8(@JvmField val kind: Int, @JvmField val state: un3) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        if (p1 is Long) state.value = iu3(p1)
        return Unit
    }
}

/** Effect of a registered item: an active item becomes the registry's active key. */
class ws4(@JvmField val isActive: Boolean, @JvmField val registry: it4, @JvmField val key: Any?, @JvmField val completion: Any?) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        if (isActive) registry.s.value = key
        return Unit
    }
}

class xs4(@JvmField val registry: it4, @JvmField val key: Any, @JvmField val modifier: pj3, @JvmField val isActive: Boolean,
          @JvmField val isEnabled: Boolean, @JvmField val content: cj0, @JvmField val changed: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        AppUtils.registeredItem(registry, key, modifier, isActive, isEnabled, content, p1 as ComposerScope, changed or 1)
        return Unit
    }
}

/** A preference value the settings screen observes. */
open class ObservedState(initial: Any?) : un3(initial)

object PreferenceTokens {
    @JvmField val sheetShapeToken = "ExtraLargeTop"
    @JvmField val sheetColorToken = "SurfaceContainerLow"

    /** A choice preference: its title, then one option entry per map key. */
    @JvmStatic
    fun choicePreference(state: ObservedState, options: Map<*, *>, title: (Any?, Any?) -> Any?, summary: ((Any?, Any?) -> Any?)?, enabled: Boolean,
                         option: (Any?, Any?, Any?) -> Any?, composer: ComposerScope, changed: Int) {
        composer.startReplaceGroup(-1)
        title.invoke(composer, 0)
        summary?.invoke(composer, 0)
        for (value in options.keys) option.invoke(value, composer, 0)
        composer.endGroup(false)
    }
}

/** Guava's Maps.capacity. */
object MapSizing {
    @JvmStatic
    fun capacityFor(expected: Int): Int = when {
        expected < 3 -> expected + 1
        expected < 1 shl 30 -> (expected / 0.75f + 1.0f).toInt()
        else -> Int.MAX_VALUE
    }
}

object ErrorOps {
    @JvmStatic
    fun report(message: String?) {
        android.util.Log.e("ErrorOps", message ?: "")
    }
}

/** A lazy list item scope over its items. */
open class ItemScope(@JvmField val items: List<Any?>)

/** Saveable state holder: each key's content composes under its own group and saved-state map. */
class StateRegistry {
    @JvmField val states = LinkedHashMap<Any?, HashMap<String, Any?>>()

    fun provide(key: Any?, content: (Any?, Any?) -> Any?, composer: ComposerScope, changed: Int) {
        val saved = states.getOrPut(key) { HashMap() }
        composer.startReplaceGroup(key.hashCode())
        composer.provide(mapOf(current to saved), content)
        composer.endGroup(false)
    }

    companion object {
        @JvmField val current = CompositionLocal(null)
    }
}

/** Modifier of the named material parts. */
open class ModifierChain

object EmptyModifier {
    @JvmField val instance = ModifierChain()
}

/** The player bar's controller (handed to the bar's event callback). */
class BarController

interface CallbackRef

object NoOpCallbacks {
    @JvmField val ignore: CallbackRef = object : (Any?) -> Any?, CallbackRef {
        override fun invoke(p1: Any?): Any? = Unit
    }
}

object DefaultSlots {
    @JvmField val leading: (Any?, Any?, Any?) -> Any? = { _, c, _ -> (c as ComposerScope).emit("Previous", null); Unit }
    @JvmField val trailing: (Any?, Any?, Any?) -> Any? = { _, c, _ -> (c as ComposerScope).emit("Next", null); Unit }
}

/** The player bar: the current item of the player, then the controls. */
object PlayerBar {
    @JvmStatic
    fun show(player: PlayerHandle, content: (Any?, Any?) -> Any?, composer: ComposerScope, changed: Int) {
        composer.startReplaceGroup(-1)
        val title = if (player.itemCount() > 0) player.itemAt(player.currentIndex).mediaId else "Nothing playing"
        composer.emit(title)
        content.invoke(composer, 0)
        composer.endGroup(false)
    }
}

enum class SheetValue { Hidden, Expanded, PartiallyExpanded }

/** Anchors of a draggable sheet. */
class AnchoredState(@JvmField val values: Set<SheetValue>) {
    fun anchors(): Set<SheetValue> = values
}

class DragState(@JvmField var anchored: Any?)

/** Bottom sheet state: its value moves at once (no animation clock). */
class SheetState(
    @JvmField val skipPartial: Boolean,
    @JvmField val positionalThreshold: () -> Any?,
    @JvmField val velocityThreshold: () -> Any?,
    initial: SheetValue,
    @JvmField val confirmChange: ((Any?) -> Any?)?,
) {
    @JvmField var currentValue = initial
    @JvmField val dragState = DragState(AnchoredState(
        if (skipPartial) setOf(SheetValue.Hidden, SheetValue.Expanded)
        else setOf(SheetValue.Hidden, SheetValue.PartiallyExpanded, SheetValue.Expanded)))

    val isVisible: Boolean get() = currentValue != SheetValue.Hidden

    private fun moveTo(target: SheetValue) {
        if (confirmChange?.invoke(target) != false) currentValue = target
    }

    fun show() = moveTo(if (skipPartial) SheetValue.Expanded else SheetValue.PartiallyExpanded)
    fun hide() = moveTo(SheetValue.Hidden)
}

object SheetDimens {
    @JvmField val positionalThreshold = 56f
    @JvmField val velocityThreshold = 125f
    @JvmField val defaultElevation = 1f
}

/** Default confirm-change callback: every change is allowed. */
class ConfirmChangeLambda(@JvmField val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = true
}

/** A threshold in pixels for the density (kind 0 positional, 1 velocity). */
class ThresholdLambda(@JvmField val density: DensityInfo, @JvmField val value: Float, @JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? = density.toPx(value)
}

/** Saves the sheet's current value. */
class SaveLambda(@JvmField val kind: Int, @JvmField val flags: Byte) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = (p2 as SheetState).currentValue
}

/** Restores a sheet state from a saved value. */
class RestoreLambda(@JvmField val skipPartial: Boolean, @JvmField val positional: () -> Any?, @JvmField val velocity: () -> Any?,
                    @JvmField val confirm: ((Any?) -> Any?)?) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = SheetState(skipPartial, positional, velocity, p1 as SheetValue, confirm)
}

class StateSaver(@JvmField val save: (Any?, Any?) -> Any?, @JvmField val restore: (Any?) -> Any?, @JvmField val kind: Int)

class SheetStateFactory(@JvmField val skipPartial: Boolean, @JvmField val positional: () -> Any?, @JvmField val velocity: () -> Any?,
                        @JvmField val initial: SheetValue, @JvmField val confirm: ((Any?) -> Any?)?) : () -> Any? {
    override fun invoke(): Any? = SheetState(skipPartial, positional, velocity, initial, confirm)
}

class SheetShape(@JvmField val token: String)

object ShapeTokens {
    @JvmStatic
    fun resolve(token: String, composer: ComposerScope): SheetShape = SheetShape(token)
}

object ColorResolver {
    @JvmStatic
    fun fromToken(token: String, composer: ComposerScope): Long = of0.d((composer.consume(r73.b) as o73).a, token)

    @JvmStatic
    fun contentColorFor(color: Long, composer: ComposerScope): Long = of0.d((composer.consume(r73.b) as o73).a, "OnSurface")
}

class SheetProperties

object DragHandles {
    @JvmField val standard: (Any?, Any?) -> Any? = { c, _ -> (c as ComposerScope).emit("Drag handle"); Unit }
}

/** Window insets slot of the sheet. */
class InsetsLambda(@JvmField val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = Unit
}

/** A remembered coroutine scope. */
class ScopeHandle(@JvmField val scope: kotlinx.coroutines.CoroutineScope)

object EffectOps {
    @JvmStatic
    fun rememberScope(composer: ComposerScope): ScopeHandle = ScopeHandle(composer.effectScope)

    @JvmStatic
    fun launchedEffect(block: (Any?, Any?) -> Any?, composer: ComposerScope, key: Any?) = composer.launchedEffect(listOf(key), block)
}

/** Dismiss of the sheet (kind 2 animate to dismiss, 3 settle to dismiss): hide, then onDismiss once hidden. */
class SheetDismissLambda(@JvmField val state: SheetState, @JvmField val scope: ScopeHandle, @JvmField val onDismiss: () -> Any?,
                         @JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        if (kind == 2 && state.confirmChange?.invoke(SheetValue.Hidden) == false) return Unit
        scope.scope.launch { state.hide() }.invokeOnCompletion { if (!state.isVisible) onDismiss.invoke() }
        return Unit
    }
}

/** The show effect: shows the sheet. */
class SheetShowEffect(@JvmField val state: SheetState, @JvmField val completion: Any?, @JvmField val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        state.show()
        return Unit
    }
}

/** The sheet surface: drag handle, then the content, while the sheet is visible. */
class SheetContentLambda(
    @JvmField val state: SheetState, @JvmField val properties: SheetProperties, @JvmField val animateToDismiss: () -> Any?,
    @JvmField val scrimColor: Long, @JvmField val modifier: ModifierChain, @JvmField val onDismiss: () -> Any?,
    @JvmField val elevation: Float, @JvmField val enabled: Boolean, @JvmField val dragHandle: ((Any?, Any?) -> Any?)?, @JvmField val insets: (Any?, Any?) -> Any?,
    @JvmField val shape: SheetShape, @JvmField val containerColor: Long, @JvmField val contentColor: Long,
    @JvmField val content: (Any?, Any?, Any?) -> Any?,
) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as ComposerScope
        composer.emit("Scrim", animateToDismiss)
        dragHandle?.invoke(composer, 0)
        content.invoke(null, composer, 0)
        return Unit
    }
}

/** The sheet's window: a back press calls onDismiss; shows the content. */
object SheetWindow {
    @JvmStatic
    fun show(onDismiss: () -> Any?, contentColor: Long, properties: SheetProperties, content: (Any?, Any?) -> Any?, composer: ComposerScope, changed: Int) {
        composer.startReplaceGroup(-1)
        composer.emit("Back press", onDismiss)
        content.invoke(composer, 0)
        composer.endGroup(false)
    }
}
