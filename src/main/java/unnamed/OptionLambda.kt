package unnamed

import kotlin.jvm.internal.Lambda

/**
 * Kind 6: one option of the colour choice (value → label), marked when it is the state's value;
 * a click stores the value. Kind 7: restart block of KeyColorPreference.
 */
class OptionLambda : Lambda<Any?>, (Any?, Any?) -> Any?, (Any?, Any?, Any?) -> Any? {
    @JvmField val first: Any?
    @JvmField val state: ObservedState
    @JvmField val changed: Int
    @JvmField val kind: Int

    constructor(options: Map<*, *>, state: ObservedState, kind: Int) : super(3) {
        this.first = options
        this.state = state
        this.changed = 0
        this.kind = kind
    }

    constructor(title: String, state: ObservedState, changed: Int, kind: Int) : super(2) {
        this.first = title
        this.state = state
        this.changed = changed
        this.kind = kind
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        AppHelpers.KeyColorPreference(first as String, state, p1 as ComposerScope, changed or 1)
        return Unit
    }

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val label = (first as Map<*, *>)[p1]
        val mark = if (state.value == p1) "(x) " else "( ) "
        (p2 as ComposerScope).emit(mark + label) { state.value = p1; Unit }
        return Unit
    }
}
