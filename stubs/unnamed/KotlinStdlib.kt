// Stand-in for kotlin-stdlib's renamed pieces: Result failure checks and the throw helpers of
// kotlin.jvm.internal.
package unnamed

/** Result checks: a resumed frame receives its value, or a [Failure] carrying the exception. */
object ResultChecks {
    class Failure(@JvmField val exception: Throwable) {
        override fun toString(): String = "Failure($exception)"
    }

    @JvmStatic
    fun throwOnFailure(value: Any?) {
        if (value is Failure) throw value.exception
    }

    /** The raw value a frame is resumed with for [result]. */
    @JvmStatic
    fun unwrap(result: Result<Any?>): Any? = result.fold({ it }, { Failure(it) })
}

/** Throw helpers. */
object Failures {
    @JvmStatic
    fun illegalState(message: String) {
        throw IllegalStateException(message)
    }

    @JvmStatic
    fun fail(message: String) {
        throw IllegalStateException(message)
    }

    @JvmStatic
    fun unsupported(message: String) {
        throw UnsupportedOperationException(message)
    }

    @JvmStatic
    fun noBranch() {
        throw NoWhenBranchMatchedException()
    }
}

/** Collection helpers. */
object xr {
    /** The collection's size. */
    @JvmStatic
    fun C(source: Collection<*>): Int = source.size
}
