package unnamed

/** The composition local of the screen controller. */
object l53 {
    @JvmField val b = CompositionLocal(Fn0 { sr() })
}
