package unnamed

/** The composition local of the app's tracker. */
object TrackerLocals {
    @JvmField val tracker = CompositionLocal { Tracker() }
}
