// Stands in for kotlinx.serialization: the serializer, encoder and decoder interfaces, the
// descriptors, the missing-field and unknown-field errors, and a small JSON-like text format
// (TextFormat) that really writes and reads values through them.
package unnamed

// kotlinx.serialization.Serializable
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class SerializableType

interface ValueSerializer {
    fun getDescriptor(): TypeDescriptor
    fun serialize(encoder: ValueEncoder, obj: Any?)
    fun deserialize(decoder: ValueDecoder): Any?
}

// Encoder and CompositeEncoder in one.
interface ValueEncoder {
    fun beginStructure(descriptor: TypeDescriptor): ValueEncoder
    fun endStructure(descriptor: TypeDescriptor)
    fun encodeString(value: String)
    fun encodeLongElement(descriptor: TypeDescriptor, index: Int, value: Long)
    fun encodeStringElement(descriptor: TypeDescriptor, index: Int, value: String)
    fun encodeSerializableElement(descriptor: TypeDescriptor, index: Int, serializer: ValueSerializer, value: Any?)
}

interface ValueDecoder {
    fun beginStructure(descriptor: TypeDescriptor): CompositeReader
    fun decodeString(): String
}

interface CompositeReader {
    // An element index, -1 once the structure ends, -3 for a name the descriptor lacks.
    fun decodeElementIndex(descriptor: TypeDescriptor): Int
    fun decodeLongElement(descriptor: TypeDescriptor, index: Int): Long
    fun decodeStringElement(descriptor: TypeDescriptor, index: Int): String
    fun decodeSerializableElement(descriptor: TypeDescriptor, index: Int, serializer: ValueSerializer): Any?
    fun endStructure(descriptor: TypeDescriptor)
}

// PrimitiveSerialDescriptor of kind STRING.
class PrimitiveDescriptor(private val name: String) : TypeDescriptor() {
    override fun getSerialName(): String = name
}

// A class descriptor: the serial name and the element names in index order.
class StructDescriptor(private val name: String, private val elementNames: Array<String>) : TypeDescriptor() {
    override fun getSerialName(): String = name

    fun getElementName(index: Int): String = elementNames[index]

    fun getElementIndex(name: String): Int {
        val index = elementNames.indexOf(name)
        return if (index >= 0) index else -3
    }
}

object DescriptorFactory {
    @JvmStatic
    fun primitive(serialName: String): PrimitiveDescriptor = PrimitiveDescriptor(serialName)
}

// kotlinx.serialization.SerializationException
open class SerializationError(message: String?) : IllegalArgumentException(message)

// kotlinx.serialization.MissingFieldException
class MissingFieldError(val missingFields: List<String>, serialName: String) : SerializationError(
    if (missingFields.size == 1) "Field '${missingFields[0]}' is required for type with serial name '$serialName', but it was missing"
    else "Fields $missingFields are required for type with serial name '$serialName', but they were missing"
) {
    constructor(missingField: String, serialName: String) : this(listOf(missingField), serialName)
}

object SerializationErrors {
    // UnknownFieldException
    @JvmStatic
    fun unknownIndex(index: Int) {
        throw SerializationError("An unknown field for index $index")
    }
}

object FieldChecks {
    // Names every element whose bit is in goldenMask but not in seen.
    @JvmStatic
    fun throwMissingFields(seen: Int, goldenMask: Int, descriptor: TypeDescriptor) {
        val missing = ArrayList<String>()
        val lacking = goldenMask and seen.inv()
        for (i in 0 until 32) {
            if ((lacking shr i) and 1 != 0) {
                missing.add((descriptor as StructDescriptor).getElementName(i))
            }
        }
        throw MissingFieldError(missing, descriptor.getSerialName())
    }
}

// The stand-in format: structures as {"name":value,...}, strings quoted with \" and \\ escaped,
// longs as digits.
object TextFormat {
    @JvmStatic
    fun encodeToString(serializer: ValueSerializer, value: Any?): String {
        val writer = TextWriter()
        serializer.serialize(writer, value)
        return writer.out.toString()
    }

    @JvmStatic
    fun decodeFromString(serializer: ValueSerializer, text: String): Any? {
        val reader = TextReader(text)
        val value = serializer.deserialize(reader)
        reader.skipSpace()
        if (reader.pos != text.length) reader.fail("Unexpected trailing text")
        return value
    }
}

class TextWriter : ValueEncoder {
    @JvmField val out = StringBuilder()
    private var first = true

    override fun beginStructure(descriptor: TypeDescriptor): ValueEncoder {
        out.append('{')
        first = true
        return this
    }

    override fun endStructure(descriptor: TypeDescriptor) {
        out.append('}')
        first = false
    }

    override fun encodeString(value: String) {
        out.append('"')
        for (c in value) {
            if (c == '"' || c == '\\') out.append('\\')
            out.append(c)
        }
        out.append('"')
    }

    private fun name(descriptor: TypeDescriptor, index: Int) {
        if (!first) out.append(',')
        first = false
        encodeString((descriptor as StructDescriptor).getElementName(index))
        out.append(':')
    }

    override fun encodeLongElement(descriptor: TypeDescriptor, index: Int, value: Long) {
        name(descriptor, index)
        out.append(value)
    }

    override fun encodeStringElement(descriptor: TypeDescriptor, index: Int, value: String) {
        name(descriptor, index)
        encodeString(value)
    }

    override fun encodeSerializableElement(descriptor: TypeDescriptor, index: Int, serializer: ValueSerializer, value: Any?) {
        name(descriptor, index)
        serializer.serialize(this, value)
    }
}

class TextReader(private val text: String) : ValueDecoder, CompositeReader {
    @JvmField var pos = 0

    fun fail(message: String): Nothing = throw SerializationError("$message at offset $pos")

    fun skipSpace() {
        while (pos < text.length && text[pos].isWhitespace()) pos++
    }

    private fun expect(c: Char) {
        skipSpace()
        if (pos >= text.length || text[pos] != c) fail("Expected '$c'")
        pos++
    }

    override fun beginStructure(descriptor: TypeDescriptor): CompositeReader {
        expect('{')
        return this
    }

    override fun endStructure(descriptor: TypeDescriptor) {
        expect('}')
    }

    override fun decodeElementIndex(descriptor: TypeDescriptor): Int {
        skipSpace()
        if (pos < text.length && text[pos] == '}') return -1
        if (pos < text.length && text[pos] == ',') pos++
        val name = decodeString()
        expect(':')
        return (descriptor as StructDescriptor).getElementIndex(name)
    }

    override fun decodeString(): String {
        expect('"')
        val sb = StringBuilder()
        while (true) {
            if (pos >= text.length) fail("Unterminated string")
            var c = text[pos++]
            if (c == '"') return sb.toString()
            if (c == '\\') {
                if (pos >= text.length) fail("Unterminated string")
                c = text[pos++]
            }
            sb.append(c)
        }
    }

    override fun decodeLongElement(descriptor: TypeDescriptor, index: Int): Long {
        skipSpace()
        val start = pos
        if (pos < text.length && text[pos] == '-') pos++
        while (pos < text.length && text[pos].isDigit()) pos++
        return text.substring(start, pos).toLongOrNull() ?: fail("Expected a number")
    }

    override fun decodeStringElement(descriptor: TypeDescriptor, index: Int): String = decodeString()

    override fun decodeSerializableElement(descriptor: TypeDescriptor, index: Int, serializer: ValueSerializer): Any? =
        serializer.deserialize(this)
}
