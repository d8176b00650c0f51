// Stand-in for kotlin-stdlib's renamed text and byte helpers: kotlin.io.encoding.Base64 (hs, its
// padding option gs, alphabets `is`), joinToString (pl) with the byte-to-hex lambda (v66), the
// range check (jb), buildMap (f63) and the charset decoding of a byte source (TextSupport).
package unnamed

import java.nio.ByteBuffer
import java.nio.charset.CharsetDecoder

enum class gs { PRESENT, ABSENT, PRESENT_OPTIONAL, ABSENT_OPTIONAL }

/** A Base64 variant: [a] url-safe, [b] MIME (lines of [e] groups split by CRLF), padding [d]. */
class hs(@JvmField val a: Boolean, @JvmField val b: Boolean, @JvmField val d: gs) {
    /** Quads of four characters per MIME line (76 characters). */
    @JvmField val e: Int = 19

    /** The encoded size of sourceSize bytes. */
    fun b(sourceSize: Int): Int {
        var size = sourceSize / 3 * 4
        val trailing = sourceSize % 3
        if (trailing != 0) size += if (d == gs.PRESENT || d == gs.PRESENT_OPTIONAL) 4 else trailing + 1
        if (b && size > 0) size += (size - 1) / (e * 4) * 2
        return size
    }

    companion object {
        @JvmField val f = hs(false, false, gs.PRESENT)
        @JvmField val g: ByteArray = byteArrayOf('\r'.code.toByte(), '\n'.code.toByte())
    }
}

object `is` {
    @JvmField val a: ByteArray = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toByteArray(Charsets.US_ASCII)
    @JvmField val c: ByteArray = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toByteArray(Charsets.US_ASCII)
}

object jb {
    /** checkRangeIndexes(fromIndex, toIndex, size). */
    @JvmStatic
    fun m(fromIndex: Int, toIndex: Int, size: Int) {
        if (fromIndex < 0 || toIndex > size) throw IndexOutOfBoundsException("fromIndex: $fromIndex, toIndex: $toIndex, size: $size")
        if (fromIndex > toIndex) throw IllegalArgumentException("fromIndex: $fromIndex > toIndex: $toIndex")
    }
}

object pl {
    /** ByteArray.joinToString(separator, transform = transform); mask marks the defaulted arguments. */
    @JvmStatic
    fun V(array: ByteArray, separator: CharSequence, transform: ((Any?) -> Any?)?, mask: Int): String =
        array.joinToString(separator) { if (transform != null) transform.invoke(it) as CharSequence else it.toString() }
}

/** Small lambdas; kind 15 formats a byte as two lowercase hex digits. */
class v66(@JvmField val kind: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        15 -> "%02x".format(p1 as Byte)
        else -> throw IllegalStateException("kind $kind")
    }
}

/** buildMap's builder. */
class f63<K, V> {
    private val map = LinkedHashMap<K, V>()
    fun put(key: K, value: V): V? = map.put(key, value)
    fun b(): Map<K, V> = java.util.Collections.unmodifiableMap(map)
}

object TextSupport {
    /** Decodes the whole source with the decoder; malformed input is reported as the decoder says. */
    @JvmStatic
    fun decode(decoder: CharsetDecoder, source: ByteSource): String {
        source.g(Long.MAX_VALUE)
        val buffer = source.c()
        return decoder.decode(ByteBuffer.wrap(buffer.readByteArray(buffer.size))).toString()
    }
}
