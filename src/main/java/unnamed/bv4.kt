package unnamed

/** The failure of a wait that ran past its timeout. */
class bv4(@JvmField val a: pe4) : Exception("Timed out after " + a.a + " ms")
