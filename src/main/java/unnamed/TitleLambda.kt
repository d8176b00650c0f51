package unnamed

/** Title slot of a preference: shows its text. */
class TitleLambda(@JvmField val title: String, @JvmField val kind: Int, @JvmField val flags: Byte) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        (p1 as ComposerScope).emit(title)
        return Unit
    }
}
