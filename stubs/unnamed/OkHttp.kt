// Stand-in for OkHttp's HTTP/2 and exchange internals under their renamed names: HPACK's
// Header (HeaderEntry), static table and Huffman code (RFC 7541 appendices A and B), the
// exchange's codec and its bounded request/response body streams, and the call's abort hook.
package unnamed

import java.util.concurrent.atomic.AtomicInteger

/** An HPACK header field; [size] counts 32 bytes of overhead (RFC 7541 section 4.1). */
class HeaderEntry(@JvmField val name: ByteSeq, @JvmField val value: ByteSeq) {
    @JvmField val size: Int = 32 + name.size() + value.size()

    constructor(name: String, value: String) : this(ByteSeq.encodeUtf8(name), ByteSeq.encodeUtf8(value))

    companion object {
        @JvmField val PSEUDO_PREFIX: ByteSeq = ByteSeq.encodeUtf8(":")
        /** The one pseudo-header that is added to the dynamic table. */
        @JvmField val INDEXED_PSEUDO_NAME: ByteSeq = ByteSeq.encodeUtf8(":authority")
    }
}

/** The HPACK static table; [NAME_INDEX] maps each name to the index of its first entry. */
object StaticTable {
    @JvmField
    val ENTRIES: Array<HeaderEntry> = arrayOf(
        ":authority" to "", ":method" to "GET", ":method" to "POST", ":path" to "/",
        ":path" to "/index.html", ":scheme" to "http", ":scheme" to "https", ":status" to "200",
        ":status" to "204", ":status" to "206", ":status" to "304", ":status" to "400",
        ":status" to "404", ":status" to "500", "accept-charset" to "", "accept-encoding" to "gzip, deflate",
        "accept-language" to "", "accept-ranges" to "", "accept" to "", "access-control-allow-origin" to "",
        "age" to "", "allow" to "", "authorization" to "", "cache-control" to "",
        "content-disposition" to "", "content-encoding" to "", "content-language" to "", "content-length" to "",
        "content-location" to "", "content-range" to "", "content-type" to "", "cookie" to "",
        "date" to "", "etag" to "", "expect" to "", "expires" to "", "from" to "", "host" to "",
        "if-match" to "", "if-modified-since" to "", "if-none-match" to "", "if-range" to "",
        "if-unmodified-since" to "", "last-modified" to "", "link" to "", "location" to "",
        "max-forwards" to "", "proxy-authenticate" to "", "proxy-authorization" to "", "range" to "",
        "referer" to "", "refresh" to "", "retry-after" to "", "server" to "", "set-cookie" to "",
        "strict-transport-security" to "", "transfer-encoding" to "", "user-agent" to "", "vary" to "",
        "via" to "", "www-authenticate" to "",
    ).map { HeaderEntry(it.first, it.second) }.toTypedArray()

    @JvmField
    val NAME_INDEX: Map<ByteSeq, Int> = LinkedHashMap<ByteSeq, Int>().also { map ->
        ENTRIES.forEachIndexed { i, entry -> map.putIfAbsent(entry.name, i) }
    }
}

/**
 * The HPACK Huffman code. It is canonical: codes of one length are consecutive in symbol order,
 * each length continuing from the last code of the shorter one, so the lengths fix the codes.
 */
object Huffman {
    @JvmField
    val CODE_LENGTHS: ByteArray = intArrayOf(
        13, 23, 28, 28, 28, 28, 28, 28, 28, 24, 30, 28, 28, 30, 28, 28, 28, 28, 28, 28, 28, 28, 30, 28, 28, 28, 28, 28, 28, 28, 28, 28,
        6, 10, 10, 12, 13, 6, 8, 11, 10, 10, 8, 11, 8, 6, 6, 6, 5, 5, 5, 6, 6, 6, 6, 6, 6, 6, 7, 8, 15, 6, 12, 10,
        13, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 8, 13, 19, 13, 14, 6,
        15, 5, 6, 5, 6, 5, 6, 6, 6, 5, 7, 7, 6, 6, 6, 5, 6, 7, 6, 5, 5, 6, 7, 7, 7, 7, 7, 15, 11, 14, 13, 28,
        20, 22, 20, 20, 22, 22, 22, 23, 22, 23, 23, 23, 23, 23, 24, 23, 24, 24, 22, 23, 24, 23, 23, 23, 23, 21, 22, 23, 22, 23, 23, 24,
        22, 21, 20, 22, 22, 23, 23, 21, 23, 22, 22, 24, 21, 22, 23, 23, 21, 21, 22, 21, 23, 22, 23, 23, 20, 22, 22, 22, 23, 22, 22, 23,
        26, 26, 20, 19, 22, 23, 22, 25, 26, 26, 26, 27, 27, 26, 24, 25, 19, 21, 26, 27, 27, 26, 27, 24, 21, 21, 26, 26, 28, 27, 27, 27,
        20, 24, 20, 21, 22, 21, 21, 23, 22, 22, 25, 25, 24, 24, 26, 23, 26, 27, 26, 26, 27, 27, 27, 27, 27, 28, 27, 27, 27, 27, 27, 26,
    ).map { it.toByte() }.toByteArray()

    @JvmField
    val CODES: IntArray = IntArray(256).also { codes ->
        var code = 0
        var length = 0
        for (symbol in (0 until 256).sortedWith(compareBy({ CODE_LENGTHS[it] }, { it }))) {
            val bits = CODE_LENGTHS[symbol].toInt()
            if (length != 0) code = (code + 1) shl (bits - length)
            length = bits
            codes[symbol] = code
        }
    }
}

/** The exchange's codec: its [streams] give the raw request sink and response source. */
class StreamCodec(private val source: DataSource, private val sink: DataSink) {
    fun streams(): StreamCodec = this
    fun source(): DataSource = source
    fun sink(): DataSink = sink
}

/** The exchange owning a codec. */
class StreamOwner(@JvmField val codec: Any?)

/** A response body source: counts what it reads, at most [limit] bytes unless limit is -1. */
class BoundedSource(
    @JvmField val owner: StreamOwner,
    @JvmField val delegate: DataSource,
    @JvmField val limit: Long,
    @JvmField val notify: Boolean,
) : DataSource {
    @JvmField var bytesRead: Long = 0L

    override fun read(sink: ByteSink, byteCount: Long): Long {
        val wanted = if (limit == -1L) byteCount else minOf(byteCount, limit - bytesRead)
        if (wanted == 0L) return -1L
        val read = delegate.read(sink, wanted)
        if (read > 0) bytesRead += read
        return read
    }

    override fun close() = delegate.close()
}

/** A request body sink: counts what it writes, failing past [limit] unless limit is -1. */
class BoundedSink(
    @JvmField val owner: StreamOwner,
    @JvmField val delegate: DataSink,
    @JvmField val limit: Long,
    @JvmField val notify: Boolean,
) : DataSink {
    @JvmField var bytesWritten: Long = 0L

    override fun write(source: ByteSink, byteCount: Long) {
        if (limit != -1L && bytesWritten + byteCount > limit) {
            throw java.net.ProtocolException("expected $limit bytes but received ${bytesWritten + byteCount}")
        }
        delegate.write(source, byteCount)
        bytesWritten += byteCount
    }

    override fun flush() = delegate.flush()
    override fun close() = delegate.close()
}

/** What a call cancels. */
fun interface Abortable {
    fun abort()
}

/** The call's completion state: 1 once completed. */
class AtomicCounter(initial: Int) {
    private val value = AtomicInteger(initial)

    fun compareAndSet(expect: Int, update: Int): Boolean = value.compareAndSet(expect, update)
}

object Strings {
    @JvmStatic
    fun concat(a: String?, b: String?, c: String?): String = a + b + c
}
