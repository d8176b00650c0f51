package unnamed

/** Owner of an animated offset J. */
class yy5 {
    @JvmField val J = SnapAnimatable(iu3(0L))
}
