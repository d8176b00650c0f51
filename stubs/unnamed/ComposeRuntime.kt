// Stand-in for the Jetpack Compose runtime: the composer (named gx1, ComposerScope and
// ComposeContext by the code), its slot groups, recompose scopes, composition locals and
// composable lambdas. The composer keeps a tree of groups; each group remembers its slot values
// in call order, so rememberedValue/changed compare against the previous pass.
package unnamed

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

typealias gx1 = ComposerScope

interface ComposeContext

object ComposerConstants {
    @JvmField val empty: Any = object : Any() { override fun toString() = "Empty" }
}

object nk0 {
    @JvmField val a: Any = ComposerConstants.empty
}

/** A text (or clickable text) a composed part emitted. */
class Emitted(@JvmField val text: String, @JvmField val onClick: (() -> Any?)?)

class EffectSlot(@JvmField val keys: List<Any?>, @JvmField val handle: Any?)

class SlotGroup(@JvmField val key: Int, @JvmField val parent: SlotGroup?) {
    @JvmField val slots = ArrayList<Any?>()
    @JvmField val children = ArrayList<Any>()
    @JvmField var slotIndex = 0
    @JvmField var childIndex = 0
    @JvmField var inserting = true
    @JvmField var skipped = false
    @JvmField var scope: RecomposeScope? = null
    @JvmField var node: Any? = null
    @JvmField var locals: Map<CompositionLocal, Any?> = emptyMap()
}

class RecomposeScope(@JvmField val group: SlotGroup, @JvmField val composer: ComposerScope) {
    @JvmField var block: ((Any?, Any?) -> Any?)? = null
    var d: ((Any?, Any?) -> Any?)?
        get() = block
        set(value) { block = value }

    /** Runs the restart block in place of the group, as a recomposition of this scope does. */
    fun recompose() = composer.recompose(this)
}

/** A state holder (State / MutableState). */
interface xl5 { val value: Any? }
open class un3(initial: Any?) : xl5 { override var value: Any? = initial }

open class CompositionLocal(private val default: (() -> Any?)?) {
    open fun defaultValue(): Any? = default?.invoke()
}

open class ComposerScope : ComposeContext {
    @JvmField val root = SlotGroup(0, null)
    private var current = root
    @JvmField var locals: Map<CompositionLocal, Any?> = emptyMap()

    /** True while the current group is new (nothing remembered yet). */
    val S: Boolean get() = current.inserting

    /** The compound key of the current group path. */
    val T: Int
        get() {
            var hash = 0
            var g: SlotGroup? = current
            while (g != null) {
                hash = Integer.rotateLeft(hash, 3) xor g.key
                g = g.parent
            }
            return hash
        }

    fun startGroup(key: Int): SlotGroup {
        val parent = current
        val existing = parent.children.getOrNull(parent.childIndex)
        val group = if (existing is SlotGroup && existing.key == key) {
            existing.inserting = parent.inserting
            existing
        } else {
            SlotGroup(key, parent).also { parent.children.add(parent.childIndex, it) }
        }
        group.slotIndex = 0
        group.childIndex = 0
        group.skipped = false
        group.locals = locals
        current = group
        slotRead = false
        return group
    }

    fun endGroup() {
        val group = current
        if (!group.skipped) {
            while (group.slots.size > group.slotIndex) group.slots.removeAt(group.slots.size - 1)
            while (group.children.size > group.childIndex) group.children.removeAt(group.children.size - 1)
        }
        group.inserting = false
        current = group.parent ?: return
        current.childIndex++
    }

    fun endGroup(isNode: Boolean) = endGroup()
    fun q(isNode: Boolean) = endGroup()

    fun startReplaceGroup(key: Int) { startGroup(key) }
    fun a0(key: Int) = startReplaceGroup(key)

    fun startRestartGroup(key: Int): ComposerScope {
        val group = startGroup(key)
        if (group.scope == null) group.scope = RecomposeScope(group, this)
        return this
    }
    fun b0(key: Int) = startRestartGroup(key)

    fun endRestartGroup(): RecomposeScope? {
        val scope = current.scope
        endGroup()
        return scope
    }
    fun s(): RecomposeScope? = endRestartGroup()

    fun skipToGroupEnd() {
        current.slotIndex = current.slots.size
        current.childIndex = current.children.size
        current.skipped = true
    }
    fun U() = skipToGroupEnd()

    fun isSkipping(): Boolean = !current.inserting
    fun B(): Boolean = isSkipping()

    fun shouldExecute(flags: Int, parametersChanged: Boolean): Boolean =
        parametersChanged || (flags and 1) != 0 || !isSkipping()
    fun R(flags: Int, parametersChanged: Boolean): Boolean = shouldExecute(flags, parametersChanged)

    fun startDefaults() { startGroup(-127) }
    fun W() = startDefaults()
    fun endDefaults() = endGroup()
    fun r() = endDefaults()
    fun defaultsInvalid(): Boolean = false
    fun z(): Boolean = defaultsInvalid()

    /** Whether the last slot operation read a slot that an update may now replace. */
    private var slotRead = false

    fun rememberedValue(): Any? {
        val group = current
        if (group.slotIndex >= group.slots.size) group.slots.add(ComposerConstants.empty)
        slotRead = true
        return group.slots[group.slotIndex++]
    }
    fun M(): Any? = rememberedValue()

    /** Replaces the slot just read; without a read (while inserting) the value takes a new slot. */
    fun updateRememberedValue(value: Any?) {
        val group = current
        if (slotRead) {
            group.slots[group.slotIndex - 1] = value
        } else {
            group.slots.add(group.slotIndex++, value)
        }
        slotRead = false
    }
    fun j0(value: Any?) = updateRememberedValue(value)

    fun changed(value: Any?): Boolean {
        val previous = rememberedValue()
        if (previous === ComposerConstants.empty || previous != value) {
            updateRememberedValue(value)
            return true
        }
        return false
    }
    fun changedInstance(value: Any?): Boolean {
        val previous = rememberedValue()
        if (previous !== value) {
            updateRememberedValue(value)
            return true
        }
        return false
    }
    fun changedInt(value: Int): Boolean = changed(value)
    fun changedBoolean(value: Boolean): Boolean = changed(value)
    fun changedFloat(value: Float): Boolean = changed(value)
    fun f(value: Any?): Boolean = changed(value)
    fun h(value: Any?): Boolean = changedInstance(value)
    fun d(value: Int): Boolean = changed(value)
    fun e(value: Long): Boolean = changed(value)
    fun g(value: Boolean): Boolean = changed(value)

    fun consume(local: CompositionLocal): Any? =
        if (locals.containsKey(local)) locals[local] else local.defaultValue()
    fun j(local: CompositionLocal): Any? = consume(local)

    /** The composition locals in effect. */
    fun l(): Map<CompositionLocal, Any?> = locals

    /** Runs content with the given locals provided on top of the current ones. */
    fun provide(values: Map<CompositionLocal, Any?>, content: (Any?, Any?) -> Any?) {
        val saved = locals
        locals = saved + values
        startGroup(-1)
        content.invoke(this, 0)
        endGroup()
        locals = saved
    }

    /** Scope the effects of this composition run in (started at once, on the calling thread). */
    @JvmField val effectScope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)

    fun launchSuspend(block: (Any?, Any?) -> Any?): Job = effectScope.launch {
        suspendCoroutineUninterceptedOrReturn<Any?> { c -> block.invoke(this, c) }
    }

    /** LaunchedEffect: (re)starts block when the keys differ from the previous pass. */
    fun launchedEffect(keys: List<Any?>, block: (Any?, Any?) -> Any?) = launchedJob(keys) { launchSuspend(block) }

    fun launchedJob(keys: List<Any?>, start: () -> Job) {
        val previous = rememberedValue()
        if (previous === ComposerConstants.empty || (previous as EffectSlot).keys != keys) {
            ((previous as? EffectSlot)?.handle as? Job)?.cancel()
            val group = current
            val index = group.slotIndex - 1
            group.slots[index] = EffectSlot(keys, null)
            group.slots[index] = EffectSlot(keys, start())
        }
    }

    /** DisposableEffect: runs effect when the key differs; the previous result is disposed. */
    fun disposableEffect(key: Any?, effect: (Any?) -> Any?) {
        val previous = rememberedValue()
        if (previous === ComposerConstants.empty || (previous as EffectSlot).keys != listOf(key)) {
            ((previous as? EffectSlot)?.handle as? () -> Any?)?.invoke()
            updateRememberedValue(EffectSlot(listOf(key), effect.invoke(this)))
        }
    }

    // Nodes: startReusableNode, createNode, useNode, apply.
    fun d0() { startGroup(125) }
    fun k(factory: () -> Any?) {
        current.node = factory.invoke()
    }
    fun m0() {}
    fun b(block: (Any?, Any?) -> Any?, value: Any?) {
        block.invoke(current.node, value)
    }

    /** The click action texts emitted inside a clickable part get. */
    private var clickTarget: (() -> Any?)? = null

    fun clickable(onClick: (() -> Any?)?, block: () -> Unit) {
        val saved = clickTarget
        clickTarget = onClick
        block()
        clickTarget = saved
    }

    /** Records a text the composed part shows; onClick makes it a clickable entry. */
    fun emit(text: String, onClick: (() -> Any?)? = null) {
        val parent = current
        val item = Emitted(text, onClick ?: clickTarget)
        if (parent.children.getOrNull(parent.childIndex) is Emitted) {
            parent.children[parent.childIndex] = item
        } else {
            parent.children.add(parent.childIndex, item)
        }
        parent.childIndex++
    }

    fun emitted(): List<Emitted> {
        val out = ArrayList<Emitted>()
        fun walk(group: SlotGroup) {
            for (child in group.children) if (child is SlotGroup) walk(child) else out.add(child as Emitted)
        }
        walk(root)
        return out
    }

    /** Runs the click action of the first clickable entry showing text. */
    fun click(text: String): Any? = emitted().first { it.text == text && it.onClick != null }.onClick!!.invoke()

    /** The screen as lines: plain texts as they are, clickable ones in brackets. */
    fun lines(): List<String> = emitted().map { if (it.onClick != null) "[" + it.text + "]" else it.text }

    /** Composes content from the root, keeping what the previous pass remembered. */
    fun composeRoot(content: (Any?, Any?) -> Any?) {
        current = root
        root.slotIndex = 0
        root.childIndex = 0
        content.invoke(this, 0)
        while (root.children.size > root.childIndex) root.children.removeAt(root.children.size - 1)
        root.inserting = false
    }

    fun recompose(scope: RecomposeScope) {
        val group = scope.group
        val parent = group.parent ?: return
        val savedCurrent = current
        val savedIndex = parent.childIndex
        val savedLocals = locals
        current = parent
        parent.childIndex = parent.children.indexOf(group)
        locals = group.locals
        scope.block?.invoke(this, 1)
        parent.childIndex = savedIndex
        current = savedCurrent
        locals = savedLocals
    }
}

/** A composable lambda: a group keyed by its key around the block, callable with 2 to 4 arguments. */
open class cj0(@JvmField val key: Int, @JvmField val tracked: Boolean, @JvmField val block: Any) : (Any?, Any?) -> Any?, (Any?, Any?, Any?) -> Any?, (Any?, Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? = run(p1) { (block as (Any?, Any?) -> Any?).invoke(p1, p2) }
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = run(p2) { (block as (Any?, Any?, Any?) -> Any?).invoke(p1, p2, p3) }
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = run(p3) { (block as (Any?, Any?, Any?, Any?) -> Any?).invoke(p1, p2, p3, p4) }
    fun m(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = invoke(p1, p2, p3, p4)

    private inline fun run(composer: Any?, body: () -> Any?): Any? {
        val c = composer as ComposerScope
        c.startGroup(key)
        val result = body()
        c.endGroup()
        return result
    }
}

object LambdaRegistry {
    /** Remembers one composable lambda per call site; a new block replaces the old one's body. */
    @JvmStatic
    fun composableLambda(key: Int, tracked: Boolean, block: Any, composer: ComposerScope): cj0 {
        var remembered = composer.rememberedValue()
        if (remembered === ComposerConstants.empty || (remembered as cj0).block != block) {
            remembered = cj0(key, tracked, block)
            composer.updateRememberedValue(remembered)
        }
        return remembered as cj0
    }
}

object StateOps {
    /** collectAsState: a remembered state holding the source's latest value. */
    @JvmStatic
    fun collectState(source: Any?, composer: ComposerScope): xl5 {
        if (source is xl5) return source
        val flow = source as kotlinx.coroutines.flow.StateFlow<*>
        val keyChanged = composer.changed(flow)
        var state = composer.rememberedValue()
        if (keyChanged || state === ComposerConstants.empty) {
            state = un3(flow.value)
            composer.updateRememberedValue(state)
        }
        val target = state as un3
        composer.launchedJob(listOf(flow)) { composer.effectScope.launch { flow.collect { target.value = it } } }
        return target
    }
}
