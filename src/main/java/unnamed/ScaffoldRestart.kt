package unnamed

/** Restart block of screenScaffold: composes it again with the model. */
class ScaffoldRestart(@JvmField val changed: Int, @JvmField val kind: Int, @JvmField val model: ScaffoldModel) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        AppUtils.screenScaffold(model, p1 as ComposerScope, changed or 1)
        return Unit
    }
}
