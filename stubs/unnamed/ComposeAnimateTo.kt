// Stand-in for Compose animation/foundation suspend helpers: Animatable.animateTo with its
// default spec and easing, and a lazy list's scroll state with scrollToItem. No frame clock:
// an animation ends at its target.
package unnamed

/** Animatable.animateTo(target, spec, initialVelocity) with a defaults mask; ends at the target. */
object eh {
    @JvmStatic
    suspend fun b(animatable: SnapAnimatable, target: Any?, spec: Any?, initialVelocity: Any?, mask: Int): Any? {
        animatable.f(target)
        return animatable.value
    }
}

/** Default spring spec. */
object u75 {
    @JvmField val d = SpringSpec(1.0f, 1500.0f, null)
}

/** Linear easing. */
object jk3 {
    @JvmField val a: (Float) -> Float = { it }
}

/** A lazy list's scroll state: first item index and scroll offset. */
class cv2 {
    @JvmField var index = 0
    @JvmField var offset = 0.0f

    /** scrollBy: the consumed distance. */
    fun scrollBy(delta: Float): Float {
        offset += delta
        return delta
    }

    companion object {
        /** scrollToItem(index). */
        @JvmStatic
        suspend fun j(state: cv2, index: Int) {
            state.index = index
            state.offset = 0.0f
        }
    }
}
