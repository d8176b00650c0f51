// Stand-in for the protobuf-lite runtime pieces the generated messages call under these names:
// ByteString, CodedInputStream, ExtensionRegistryLite, InvalidProtocolBufferException,
// GeneratedMessageLite.Builder/MethodToInvoke/DefaultInstanceBasedParser, Parser,
// Internal.ProtobufList, AbstractProtobufList, AbstractMessageLite, and the message schema that
// reads the wire format guided by the newMessageInfo string and objects.
package unnamed

import com.google.protobuf.GeneratedMessageLite
import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Field
import java.nio.ByteBuffer
import java.nio.charset.CharacterCodingException
import java.nio.charset.CodingErrorAction
import java.util.concurrent.ConcurrentHashMap

/** GeneratedMessageLite.MethodToInvoke, in its ordinal order. */
enum class MessageMethod {
    GET_MEMOIZED_IS_INITIALIZED,
    SET_MEMOIZED_IS_INITIALIZED,
    BUILD_MESSAGE_INFO,
    NEW_MUTABLE_INSTANCE,
    NEW_BUILDER,
    GET_DEFAULT_INSTANCE,
    GET_PARSER,
}

class InvalidProtoException(message: String) : IOException(message) {
    companion object {
        @JvmStatic
        fun truncatedMessage() = InvalidProtoException(
            "While parsing a protocol message, the input ended unexpectedly in the middle of a field.  " +
                "This could mean either that the input has been truncated or that an embedded message " +
                "misreported its own length."
        )

        @JvmStatic
        fun negativeSize() = InvalidProtoException(
            "CodedInputStream encountered an embedded string or message which claimed to have negative size."
        )

        @JvmStatic
        fun malformedVarint() = InvalidProtoException("CodedInputStream encountered a malformed varint.")

        @JvmStatic
        fun invalidTag() = InvalidProtoException("Protocol message contained an invalid tag (zero).")

        @JvmStatic
        fun invalidWireType() = InvalidProtoException("Protocol message tag had invalid wire type.")

        @JvmStatic
        fun invalidEndTag() = InvalidProtoException("Protocol message end-group tag did not match expected tag.")

        @JvmStatic
        fun invalidUtf8() = InvalidProtoException("Protocol message had invalid UTF-8.")
    }
}

/** ExtensionRegistryLite: these messages have no extensions, so the registry is only passed along. */
class ExtensionLookup private constructor() {
    companion object {
        private val EMPTY = ExtensionLookup()

        @JvmStatic
        fun getEmptyRegistry(): ExtensionLookup = EMPTY
    }
}

/** ByteString: an immutable byte sequence. */
class ByteSequence private constructor(private val bytes: ByteArray) {
    fun toByteArray(): ByteArray = bytes.clone()
    fun toStringUtf8(): String = String(bytes, Charsets.UTF_8)

    fun isValidUtf8(): Boolean = try {
        Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPORT)
            .onUnmappableCharacter(CodingErrorAction.REPORT)
            .decode(ByteBuffer.wrap(bytes))
        true
    } catch (e: CharacterCodingException) {
        false
    }

    companion object {
        @JvmStatic
        fun copyFromUtf8(text: String): ByteSequence = ByteSequence(text.toByteArray(Charsets.UTF_8))

        @JvmStatic
        fun copyFrom(bytes: ByteArray): ByteSequence = ByteSequence(bytes.clone())
    }
}

/** Internal.ProtobufList. */
interface ProtoList<E> : MutableList<E>

/** AbstractProtobufList over an ArrayList; changes are refused once it is made immutable. */
open class ProtoListBase<E>(private val items: ArrayList<E>, @JvmField var isMutable: Boolean) :
    AbstractMutableList<E>(), ProtoList<E> {
    override val size: Int get() = items.size
    override fun get(index: Int): E = items[index]

    override fun add(index: Int, element: E) {
        ensureIsMutable()
        items.add(index, element)
    }

    override fun removeAt(index: Int): E {
        ensureIsMutable()
        return items.removeAt(index)
    }

    override fun set(index: Int, element: E): E {
        ensureIsMutable()
        return items.set(index, element)
    }

    fun makeImmutable() {
        isMutable = false
    }

    private fun ensureIsMutable() {
        if (!isMutable) throw UnsupportedOperationException()
    }
}

/** AbstractMessageLite's static helpers. */
abstract class MessageLiteBase {
    companion object {
        @JvmStatic
        fun <T> addAll(values: Iterable<T>, list: MutableList<in T>) {
            val start = list.size
            for ((index, value) in values.withIndex()) {
                if (value == null) {
                    // Whatever was added before the null is taken back out.
                    while (list.size > start) list.removeAt(list.size - 1)
                    throw NullPointerException("Element at index ${index} is null.")
                }
                list.add(value)
            }
        }

        @JvmStatic
        fun checkByteStringIsUtf8(value: ByteSequence) {
            if (!value.isValidUtf8()) throw IllegalArgumentException("Byte string is not UTF-8.")
        }
    }
}

/** Parser. */
interface MessageParser {
    @Throws(InvalidProtoException::class)
    fun parseFrom(data: ByteArray): GeneratedMessageLite
}

/** DefaultInstanceBasedParser: parses new instances of its default instance's type. */
class DefaultInstanceParser(private val defaultInstance: GeneratedMessageLite) : MessageParser {
    override fun parseFrom(data: ByteArray): GeneratedMessageLite = GeneratedMessageLite.parseFrom(defaultInstance, data)
}

/** GeneratedMessageLite.Builder: edits a private instance, copied again after each build. */
open class MessageBuilder(@JvmField val defaultInstance: GeneratedMessageLite) {
    private var instance: GeneratedMessageLite = defaultInstance.newMutableInstance()
    private var built = false

    fun copyOnWrite() {
        if (built) {
            val copy = defaultInstance.newMutableInstance()
            MessageSchema.of(copy.javaClass).merge(copy, instance)
            instance = copy
            built = false
        }
    }

    fun mergeFrom(message: GeneratedMessageLite): MessageBuilder {
        copyOnWrite()
        MessageSchema.of(instance.javaClass).merge(instance, message)
        return this
    }

    fun buildPartial(): GeneratedMessageLite {
        if (built) return instance
        MessageSchema.makeImmutable(instance)
        built = true
        return instance
    }
}

/** CodedInputStream over a byte array. */
class CodedInput private constructor(private val buffer: ByteArray, private var pos: Int, private val limit: Int) {
    fun isAtEnd(): Boolean = pos == limit

    @Throws(InvalidProtoException::class)
    fun readTag(): Int {
        if (isAtEnd()) return 0
        val tag = readRawVarint32()
        if (tag ushr 3 == 0) throw InvalidProtoException.invalidTag()
        return tag
    }

    @Throws(InvalidProtoException::class)
    fun readRawVarint64(): Long {
        var result = 0L
        var shift = 0
        while (shift < 64) {
            if (pos == limit) throw InvalidProtoException.truncatedMessage()
            val b = buffer[pos++].toInt()
            result = result or ((b and 0x7f).toLong() shl shift)
            if (b and 0x80 == 0) return result
            shift += 7
        }
        throw InvalidProtoException.malformedVarint()
    }

    @Throws(InvalidProtoException::class)
    fun readRawVarint32(): Int = readRawVarint64().toInt()

    @Throws(InvalidProtoException::class)
    fun readRawBytes(size: Int): ByteArray {
        if (size < 0) throw InvalidProtoException.negativeSize()
        if (size > limit - pos) throw InvalidProtoException.truncatedMessage()
        val out = buffer.copyOfRange(pos, pos + size)
        pos += size
        return out
    }

    /** A length prefix, then that many bytes. */
    @Throws(InvalidProtoException::class)
    fun readLengthDelimited(): ByteArray = readRawBytes(readRawVarint32())

    /** Skips one field; false at an end-group tag. */
    @Throws(InvalidProtoException::class)
    fun skipField(tag: Int): Boolean {
        when (tag and 7) {
            0 -> readRawVarint64()
            1 -> readRawBytes(8)
            2 -> readLengthDelimited()
            3 -> {
                var next: Int
                do next = readTag() while (next != 0 && skipField(next))
                if (next != tag + 1) throw InvalidProtoException.invalidEndTag()
            }
            4 -> return false
            5 -> readRawBytes(4)
            else -> throw InvalidProtoException.invalidWireType()
        }
        return true
    }

    companion object {
        @JvmStatic
        fun newInstance(bytes: ByteArray): CodedInput = CodedInput(bytes, 0, bytes.size)

        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun newInstance(input: InputStream): CodedInput = try {
            // Unlike protobuf-lite, whose stream decoder pulls bytes lazily as fields are read,
            // this stub reads the whole stream into memory here, so a read failure shows up at
            // creation rather than during parsing.
            newInstance(input.readBytes())
        } catch (e: IOException) {
            throw (e as? InvalidProtoException) ?: InvalidProtoException(e.message ?: e.toString())
        }

        /** The rest of a varint whose first byte was already read from the stream. */
        @JvmStatic
        @Throws(IOException::class)
        fun readRawVarint32(firstByte: Int, input: InputStream): Int {
            if (firstByte and 0x80 == 0) return firstByte
            var result = firstByte and 0x7f
            var offset = 7
            while (offset < 64) {
                val b = input.read()
                if (b == -1) throw InvalidProtoException.truncatedMessage()
                if (offset < 32) result = result or ((b and 0x7f) shl offset)
                if (b and 0x80 == 0) return result
                offset += 7
            }
            throw InvalidProtoException.malformedVarint()
        }
    }
}

/** What newMessageInfo returns: the message's info string and objects, read by MessageSchema. */
class RawMessageInfo(
    @JvmField val defaultInstance: GeneratedMessageLite,
    @JvmField val info: String,
    @JvmField val objects: Array<Any?>,
)

/**
 * The fields of one message class, read from its info string: flags, field count, then (when there
 * are fields) oneof count, has-bit field count, min and max field number, entry count, map,
 * repeated and check-initialized counts; then per field its number and type code, and a has-bit
 * index when the type code carries 0x1000. The objects give the has-bit field names, then each
 * field's name, followed by its element class for a repeated message.
 */
class MessageSchema private constructor(info: RawMessageInfo) {
    private class FieldInfo(
        val number: Int,
        val type: Int,
        val checkUtf8: Boolean,
        val field: Field,
        val elementClass: Class<*>?,
        val hasBitField: Field?,
        val hasBitMask: Int,
    )

    private val fields = ArrayList<FieldInfo>()

    init {
        val text = info.info
        var index = 0
        /**
         * Each value is taken as one char. Protobuf-lite decodes values of 0xD800 and above from
         * several chars, and this stub does not.
         */
        val next = { text[index++].code }
        next() // flags
        val fieldCount = next()
        val cls = info.defaultInstance.javaClass
        if (fieldCount > 0) {
            val oneofCount = next()
            val hasBitsCount = next()
            repeat(6) { next() }
            var objectIndex = oneofCount * 2
            val hasBitFields = ArrayList<Field>()
            repeat(hasBitsCount) { hasBitFields.add(fieldOf(cls, info.objects[objectIndex++] as String)) }
            repeat(fieldCount) {
                val number = next()
                val typeWithExtra = next()
                val type = typeWithExtra and 0xff
                val field = fieldOf(cls, info.objects[objectIndex++] as String)
                var elementClass: Class<*>? = null
                if (type == TYPE_MESSAGE) elementClass = field.type
                if (type == TYPE_MESSAGE_LIST) elementClass = info.objects[objectIndex++] as Class<*>
                var hasBitField: Field? = null
                var mask = 0
                if (typeWithExtra and 0x1000 != 0) {
                    val bit = next()
                    hasBitField = hasBitFields[bit / 32]
                    mask = 1 shl (bit % 32)
                }
                fields.add(FieldInfo(number, type, typeWithExtra and 0x200 != 0, field, elementClass, hasBitField, mask))
            }
        }
    }

    private fun fieldOf(cls: Class<*>, name: String): Field = cls.getDeclaredField(name).also { it.isAccessible = true }

    private fun setHasBit(message: Any, info: FieldInfo) {
        val bits = info.hasBitField ?: return
        bits.setInt(message, bits.getInt(message) or info.hasBitMask)
    }

    private fun hasBit(message: Any, info: FieldInfo): Boolean =
        info.hasBitField == null || bits(message, info) != 0

    private fun bits(message: Any, info: FieldInfo) = info.hasBitField!!.getInt(message) and info.hasBitMask

    /** Reads fields from the input into the message until the input ends. */
    @Throws(InvalidProtoException::class)
    fun mergeFrom(message: GeneratedMessageLite, input: CodedInput) {
        while (true) {
            val tag = input.readTag()
            if (tag == 0) return
            // Protobuf-lite keeps fields it does not recognise in the message's unknown-field set,
            // so they survive re-serialisation. This stub drops them.
            val info = fields.firstOrNull { it.number == tag ushr 3 }
            if (info == null || wireTypeOf(info.type) != (tag and 7)) {
                // Unknown fields and fields in an unexpected wire type are skipped.
                if (!input.skipField(tag)) throw InvalidProtoException.invalidEndTag()
                continue
            }
            val f = info.field
            // Only these field types are read: int64 (2), int32 (4), bool (7), string (8), message
            // (9) and repeated message (27). Protobuf-lite handles every field type, while any
            // other type here throws UnsupportedOperationException.
            when (info.type) {
                2 -> f.setLong(message, input.readRawVarint64())
                4 -> f.setInt(message, input.readRawVarint32())
                7 -> f.setBoolean(message, input.readRawVarint64() != 0L)
                8 -> {
                    val bytes = ByteSequence.copyFrom(input.readLengthDelimited())
                    if (info.checkUtf8 && !bytes.isValidUtf8()) throw InvalidProtoException.invalidUtf8()
                    f.set(message, bytes.toStringUtf8())
                }
                TYPE_MESSAGE -> {
                    val sub = parseMessage(info.elementClass!!, input.readLengthDelimited())
                    val current = f.get(message) as GeneratedMessageLite?
                    if (current != null && hasBit(message, info)) {
                        // A message field seen twice is merged, as the wire format requires.
                        val merged = current.newMutableInstance()
                        of(merged.javaClass).merge(merged, current)
                        of(merged.javaClass).merge(merged, sub)
                        f.set(message, merged)
                    } else {
                        f.set(message, sub)
                    }
                }
                TYPE_MESSAGE_LIST -> mutableList(message, f).add(parseMessage(info.elementClass!!, input.readLengthDelimited()))
                else -> throw UnsupportedOperationException("field type ${info.type}")
            }
            setHasBit(message, info)
        }
    }

    /**
     * There is no nesting depth limit for sub-messages here. Protobuf-lite's CodedInputStream
     * stops at a default recursion limit of 100 levels.
     */
    private fun parseMessage(cls: Class<*>, bytes: ByteArray): GeneratedMessageLite {
        val sub = GeneratedMessageLite.defaultInstanceOf(cls).newMutableInstance()
        of(cls).mergeFrom(sub, CodedInput.newInstance(bytes))
        return sub
    }

    @Suppress("UNCHECKED_CAST")
    private fun mutableList(message: Any, f: Field): MutableList<Any?> {
        val list = f.get(message) as ProtoList<Any?>
        if ((list as ProtoListBase<Any?>).isMutable) return list
        val copy = GeneratedMessageLite.mutableCopy(list)
        f.set(message, copy)
        return copy
    }

    /** Copies the set fields of source into target: scalars that differ from their zero value,
     *  messages merged, repeated fields appended. */
    fun merge(target: GeneratedMessageLite, source: GeneratedMessageLite) {
        for (info in fields) {
            val f = info.field
            val value = f.get(source)
            when (info.type) {
                TYPE_MESSAGE -> if (value != null && hasBit(source, info)) {
                    val current = f.get(target) as GeneratedMessageLite?
                    if (current != null && hasBit(target, info)) {
                        val merged = current.newMutableInstance()
                        of(merged.javaClass).merge(merged, current)
                        of(merged.javaClass).merge(merged, value as GeneratedMessageLite)
                        f.set(target, merged)
                    } else {
                        f.set(target, value)
                    }
                    setHasBit(target, info)
                }
                TYPE_MESSAGE_LIST -> if ((value as List<*>).isNotEmpty()) mutableList(target, f).addAll(value)
                else -> if (info.hasBitField != null && hasBit(source, info) || info.hasBitField == null && !isZero(value)) {
                    f.set(target, value)
                    setHasBit(target, info)
                }
            }
        }
    }

    private fun isZero(value: Any?): Boolean = when (value) {
        null -> true
        is Number -> value.toDouble() == 0.0
        is Boolean -> !value
        is String -> value.isEmpty()
        else -> false
    }

    private fun freeze(message: Any) {
        for (info in fields) {
            val value = info.field.get(message) ?: continue
            if (info.type == TYPE_MESSAGE) makeImmutable(value as GeneratedMessageLite)
            if (info.type == TYPE_MESSAGE_LIST) {
                (value as ProtoListBase<*>).makeImmutable()
                value.forEach { makeImmutable(it as GeneratedMessageLite) }
            }
        }
    }

    companion object {
        private const val TYPE_MESSAGE = 9
        private const val TYPE_MESSAGE_LIST = 27
        private val schemas = ConcurrentHashMap<Class<*>, MessageSchema>()

        @JvmStatic
        fun of(cls: Class<*>): MessageSchema = schemas.getOrPut(cls) {
            val defaultInstance = GeneratedMessageLite.defaultInstanceOf(cls)
            MessageSchema(defaultInstance.dynamicMethod(MessageMethod.BUILD_MESSAGE_INFO, null, null) as RawMessageInfo)
        }

        /** Marks the message's repeated fields, and those of its sub-messages, unchangeable. */
        @JvmStatic
        fun makeImmutable(message: GeneratedMessageLite) {
            of(message.javaClass).freeze(message)
        }

        private fun wireTypeOf(type: Int): Int = when (type) {
            8, 9, TYPE_MESSAGE_LIST -> 2
            else -> 0
        }
    }
}
