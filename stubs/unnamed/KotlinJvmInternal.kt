// Stand-in for kotlin-stdlib's renamed jvm-internal helpers: the data-class hashCode/toString
// helpers (ObjectHelpers) and the report helpers behind failed checks (i50) and an unmatched when (rf0).
package unnamed

object ObjectHelpers {
    // One step of a data class hashCode: (hash + value's hash) * multiplier.
    @JvmStatic
    fun hashWithString(hash: Int, multiplier: Int, value: String?): Int = (hash + (value?.hashCode() ?: 0)) * multiplier

    @JvmStatic
    fun hashWithBoolean(hash: Int, multiplier: Int, value: Boolean): Int = (hash + value.hashCode()) * multiplier

    @JvmStatic
    fun beginToString(a: String?, b: Any?, c: String?, d: Any?, e: String?): StringBuilder =
        StringBuilder().append(a).append(b).append(c).append(d).append(e)

    @JvmStatic
    fun endToString(value: Long, suffix: String?, builder: StringBuilder): String =
        builder.append(value).append(suffix).toString()
}

// Failed checks are reported, not thrown: the callers go on to their fallback value (see the
// comments at isNodeIdle, readFromSource, base64Encode and appendPathSegments). Reports are kept
// in order in [reported].
object i50 {
    @JvmField
    val reported: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    // a failed state
    @JvmStatic
    fun j(message: String) {
        reported.add(message)
    }

    // a failed check
    @JvmStatic
    fun m(message: String) {
        reported.add(message)
    }

    // a bounds failure
    @JvmStatic
    fun l(message: String) {
        reported.add(message)
    }
}

// A when without a matching branch: reported like the failed checks, and the caller falls through.
object rf0 {
    @JvmStatic
    fun c() {
        i50.reported.add("no when branch matched")
    }
}
