// Stand-in for more renamed kotlin-stdlib pieces: the list builders (CollectionOps) and the digit
// table of String.toIntOrNull/toLongOrNull (DigitTable).
package unnamed

object CollectionOps {
    @JvmStatic
    fun newListBuilder(): MutableList<Any?> = ArrayList()

    @JvmStatic
    fun finishList(builder: MutableList<Any?>): List<Any?> = builder.toList()

    @JvmStatic
    fun checkRadix(radix: Int): Int {
        if (radix !in Character.MIN_RADIX..Character.MAX_RADIX) {
            throw IllegalArgumentException("radix $radix was not in valid range ${Character.MIN_RADIX..Character.MAX_RADIX}")
        }
        return radix
    }
}

object DigitTable {
    // ASCII code -> digit value in radix 36 ('0'-'9', 'a'-'z', 'A'-'Z'), -1 for anything else.
    @JvmField
    val values: ByteArray = table()

    private fun table(): ByteArray {
        val table = ByteArray(128)
        for (code in 0 until 128) table[code] = Character.digit(code, 36).toByte()
        return table
    }
}
