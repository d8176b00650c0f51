package unnamed

/** Owner of an animated offset. */
class AnimatedOffsetOwner {
    @JvmField val offset = SnapAnimatable(iu3(0L))
}
