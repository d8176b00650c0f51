package unnamed

/** The failure of a wait that ran past its timeout. */
class TimedOutException(@JvmField val timeout: WaitTimeout) : Exception("Timed out after " + timeout.millis + " ms")
