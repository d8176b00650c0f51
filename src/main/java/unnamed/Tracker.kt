package unnamed

/** The app's event tracker: keeps the tracked events in order. */
class Tracker {
    @JvmField val events = ArrayList<String>()

    fun track(event: String) {
        events.add(event)
    }
}
