package unnamed

/** A screen controller: records the actions performed on it. */
class ScreenController {
    @JvmField val performed = ArrayList<Int>()
    fun perform(action: Int) {
        performed.add(action)
    }
}
