// Stand-in for Okio and kotlinx-io under their renamed names: the segmented Buffer (ByteSink),
// its Segment, ByteString (ByteSeq), the Source/Sink interfaces (DataSource, DataSink, ByteSource),
// the buffered source over a raw source (ek5), Timeout (TimeoutPolicy), the sink/source views of
// java.io streams (ValueSinkView, ValueSourceView) and the small helpers (SinkOps, SourceReader,
// CheckOps).
package unnamed

import java.util.ArrayDeque

/** A run of bytes in a buffer: readable from [pos] to [limit], writable from [limit] to the end. */
class Segment(@JvmField var data: ByteArray = ByteArray(SIZE)) {
    @JvmField var pos: Int = 0
    @JvmField var limit: Int = 0

    // kotlinx-io's short names for the same fields: data, pos, limit, readable size.
    val a: ByteArray get() = data
    val b: Int get() = pos
    val c: Int get() = limit
    fun b(): Int = limit - pos

    fun remainingCapacity(): Int = data.size - limit

    companion object {
        const val SIZE = 8192
    }
}

/** A raw source: reads up to byteCount bytes into the sink, -1 at the end. */
interface DataSource {
    fun read(sink: ByteSink, byteCount: Long): Long
    fun close()
}

/** A raw sink: takes byteCount bytes from the head of source. */
interface DataSink {
    fun write(source: ByteSink, byteCount: Long)
    fun flush()
    fun close()
}

/** A buffered source: [c] is its buffer, [g] asks for that many bytes, [u] tells exhaustion. */
interface ByteSource {
    fun c(): ByteSink
    fun g(byteCount: Long): Boolean
    fun u(): Boolean
}

/** The segmented byte buffer; bytes are appended at the tail segment and read from the head. */
class ByteSink : DataSource, DataSink, ByteSource {
    @JvmField val segments = ArrayDeque<Segment>()
    @JvmField var size: Long = 0L

    /** The size under its second name. */
    val q: Long get() = size

    /** The head segment; there is none while the buffer is empty. */
    val o: Segment get() = segments.first

    override fun c(): ByteSink = this
    override fun g(byteCount: Long): Boolean = size >= byteCount
    override fun u(): Boolean = size == 0L

    /** The tail segment with at least minimumCapacity free bytes, a new one when needed. */
    fun writableSegment(minimumCapacity: Int): Segment {
        require(minimumCapacity in 1..Segment.SIZE) { "unexpected capacity" }
        val tail = segments.peekLast()
        if (tail != null && tail.remainingCapacity() >= minimumCapacity) return tail
        val segment = Segment()
        segments.addLast(segment)
        return segment
    }

    /** Drops the tail segment when it holds nothing. */
    fun releaseTail() {
        val tail = segments.peekLast()
        if (tail != null && tail.pos == tail.limit) segments.removeLast()
    }

    fun writeByte(b: Int) {
        val segment = writableSegment(1)
        segment.data[segment.limit++] = b.toByte()
        size++
    }

    fun writeByte(b: Byte) = writeByte(b.toInt())

    fun writeShort(s: Short) {
        writeByte(s.toInt() ushr 8)
        writeByte(s.toInt())
    }

    /** Writes source[startIndex until endIndex]. */
    fun write(source: ByteArray, startIndex: Int = 0, endIndex: Int = source.size) {
        IoOps.checkOffsetAndCount(source.size.toLong(), startIndex.toLong(), (endIndex - startIndex).toLong())
        var offset = startIndex
        while (offset < endIndex) {
            val segment = writableSegment(1)
            val count = minOf(endIndex - offset, segment.remainingCapacity())
            System.arraycopy(source, offset, segment.data, segment.limit, count)
            segment.limit += count
            offset += count
        }
        size += (endIndex - startIndex).toLong()
    }

    fun write(bytes: ByteSeq) = write(bytes.data, 0, bytes.data.size)

    override fun write(source: ByteSink, byteCount: Long) {
        require(byteCount in 0..source.size) { "byteCount: $byteCount" }
        write(source.readByteArray(byteCount))
    }

    /** Moves every byte of source here. */
    fun writeAll(source: ByteSink): Long {
        val count = source.size
        write(source, count)
        return count
    }

    fun readByteArray(byteCount: Long = size): ByteArray {
        if (byteCount > size) throw java.io.EOFException()
        val result = ByteArray(byteCount.toInt())
        var offset = 0
        while (offset < result.size) {
            val head = segments.peekFirst()
            val count = minOf(result.size - offset, head.limit - head.pos)
            System.arraycopy(head.data, head.pos, result, offset, count)
            head.pos += count
            offset += count
            if (head.pos == head.limit) segments.removeFirst()
        }
        size -= byteCount
        return result
    }

    fun readByteSeq(byteCount: Long): ByteSeq = ByteSeq(readByteArray(byteCount))

    fun skip(byteCount: Long) {
        readByteArray(byteCount)
    }

    override fun read(sink: ByteSink, byteCount: Long): Long {
        if (size == 0L) return -1L
        val count = minOf(byteCount, size)
        sink.write(this, count)
        return count
    }

    override fun flush() {}
    override fun close() {}
}

/** An immutable byte string compared by content. */
class ByteSeq(@JvmField val data: ByteArray) {
    fun size(): Int = data.size
    fun byteAt(index: Int): Byte = data[index]

    fun toAsciiLowercase(): ByteSeq {
        val copy = data.copyOf()
        for (i in copy.indices) {
            if (copy[i] in 'A'.code.toByte()..'Z'.code.toByte()) copy[i] = (copy[i] + 32).toByte()
        }
        return ByteSeq(copy)
    }

    /** Whether byteCount bytes at offset equal the first byteCount bytes of other. */
    fun rangeEquals(offset: Int, other: ByteSeq, byteCount: Int): Boolean {
        if (offset < 0 || byteCount < 0 || offset + byteCount > data.size || byteCount > other.data.size) return false
        for (i in 0 until byteCount) if (data[offset + i] != other.data[i]) return false
        return true
    }

    override fun equals(other: Any?): Boolean = other is ByteSeq && data.contentEquals(other.data)
    override fun hashCode(): Int = data.contentHashCode()

    companion object {
        @JvmStatic
        fun encodeUtf8(text: String): ByteSeq = ByteSeq(text.toByteArray(Charsets.UTF_8))
    }
}

/** A buffered source over a raw one: [g] pulls from upstream until the buffer holds the bytes. */
class ek5(@JvmField val upstream: DataSource) : ByteSource {
    private val buffer = ByteSink()

    override fun c(): ByteSink = buffer

    override fun g(byteCount: Long): Boolean {
        while (buffer.size < byteCount) {
            if (upstream.read(buffer, Segment.SIZE.toLong()) == -1L) return false
        }
        return true
    }

    override fun u(): Boolean = buffer.size == 0L && upstream.read(buffer, Segment.SIZE.toLong()) == -1L
}

/** Okio's Timeout: what its one subclass here (NoOpTimeout, Timeout.NONE) overrides. */
abstract class TimeoutPolicy {
    abstract fun deadline(l: Long): TimeoutPolicy
    abstract fun timeout(l: Long): TimeoutPolicy
    abstract fun clearDeadline()
}

object SinkOps {
    @JvmStatic
    fun writeBytes(sink: ByteSink, bytes: ByteArray) = sink.write(bytes, 0, bytes.size)
}

object SourceReader {
    /** Reads the whole source as UTF-8. */
    @JvmStatic
    fun readDefault(source: ByteSource): String {
        source.g(Long.MAX_VALUE)
        val buffer = source.c()
        return String(buffer.readByteArray(buffer.size), Charsets.UTF_8)
    }
}

object CheckOps {
    @JvmStatic
    fun isEmptySegment(segment: Segment): Boolean = segment.pos == segment.limit

    /** Guava's checkArgument with a %s template. */
    @JvmStatic
    fun checkArgument(condition: Boolean, template: String, arg: Any?) {
        if (!condition) throw IllegalArgumentException(template.replaceFirst("%s", arg.toString()))
    }
}

/** A stream pair's two ends as handles: a java.io output stream and input stream. */
class SinkHandle(@JvmField val stream: java.io.OutputStream)
class SourceHandle(@JvmField val stream: java.io.InputStream)

interface ValueSink : DataSink
interface ValueSource : DataSource

/** Okio's sink(OutputStream). */
class ValueSinkView(@JvmField val handle: SinkHandle) : ValueSink {
    override fun write(source: ByteSink, byteCount: Long) = handle.stream.write(source.readByteArray(byteCount))
    override fun flush() = handle.stream.flush()
    override fun close() = handle.stream.close()
}

/** Okio's source(InputStream). */
class ValueSourceView(@JvmField val handle: SourceHandle) : ValueSource {
    override fun read(sink: ByteSink, byteCount: Long): Long {
        val bytes = ByteArray(minOf(byteCount, Segment.SIZE.toLong()).toInt())
        val read = handle.stream.read(bytes)
        if (read == -1) return -1L
        sink.write(bytes, 0, read)
        return read.toLong()
    }

    override fun close() = handle.stream.close()
}

object SinkAdapters {
    @JvmStatic
    fun wrap(handle: SinkHandle): ValueSinkView = ValueSinkView(handle)
}
