package unnamed

// Where a private-roaming queue was started from. The defaults stand for a launch without a
// particular source.
class RoamingSource(
    @JvmField val code: Code = Code.DEFAULT,
    @JvmField val sourceType: SourceType = SourceType.NONE,
    @JvmField val sourceIds: String = "",
) {
    enum class Code {
        DEFAULT,
    }

    enum class SourceType {
        NONE,
    }
}
