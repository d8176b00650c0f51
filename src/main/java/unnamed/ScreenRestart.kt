package unnamed

/** Restart block of DailyRecommendScreen: composes it again with the model. */
class ScreenRestart(@JvmField val changed: Int, @JvmField val kind: Int, @JvmField val model: RecommendModel) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        AppHelpers.DailyRecommendScreen(model, p1 as ComposerScope, changed or 1)
        return Unit
    }
}
