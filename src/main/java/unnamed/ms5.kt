package unnamed

/** A pending wait: q the continuation to fail when its timeout passes. */
class ms5 {
    @JvmField var q: v70? = null
}
