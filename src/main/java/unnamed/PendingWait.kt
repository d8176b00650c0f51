package unnamed

/** A pending wait: the continuation to fail when its timeout passes. */
class PendingWait {
    @JvmField var continuation: v70? = null
}
