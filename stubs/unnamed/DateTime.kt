// Stands in for kotlinx-datetime: LocalDate/LocalTime/Instant wrappers over java.time, the
// date-time units and their serializers, the format parser structures (PatternNode and its
// operations), and the errors.
package unnamed

import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// DateTimeUnit.TimeBased
class DurationValue(@JvmField val nanoseconds: Long)

// DateTimeUnit.DateBased
abstract class DateUnit

// DateTimeUnit.DayBased
class DayUnit(@JvmField val count: Int) : DateUnit() {
    override fun toString(): String = if (count % 7 == 0) unitText(count / 7, "WEEK") else unitText(count, "DAY")
}

// DateTimeUnit.MonthBased
class MonthUnit(@JvmField val count: Int) : DateUnit() {
    override fun toString(): String = when {
        count % 1200 == 0 -> unitText(count / 1200, "CENTURY")
        count % 12 == 0 -> unitText(count / 12, "YEAR")
        count % 3 == 0 -> unitText(count / 3, "QUARTER")
        else -> unitText(count, "MONTH")
    }
}

private fun unitText(value: Int, unit: String) = if (value == 1) unit else "$value-$unit"

// LocalDate
class DateValue(@JvmField val date: LocalDate) {
    override fun toString(): String = date.toString()
}

object DateLimits {
    @JvmField val minEpochDay: Long = LocalDate.MIN.toEpochDay()
    @JvmField val maxEpochDay: Long = LocalDate.MAX.toEpochDay()
}

// DateTimeArithmeticException
class DateRangeException : RuntimeException {
    constructor() : super()
    constructor(message: String, cause: Throwable) : super(message, cause)
}

// DateTimeFormatException
class DateTimeParseFailure(message: String) : IllegalArgumentException(message)

class TimeParseError(cause: Throwable) : IllegalArgumentException(cause)

// Instant
class InstantValue

interface InstantResult {
    fun toInstant(): InstantValue
}

// LocalTime
class LocalTimeValue(@JvmField val value: LocalTime) {
    override fun toString(): String = value.toString()

    companion object Companion : LocalTimeCompanion()
}

open class LocalTimeCompanion

abstract class BaseFormat {
    abstract fun parse(input: String): Any?
}

class LocalTimeFormat(private val formatter: DateTimeFormatter) : BaseFormat() {
    override fun parse(input: String): Any? = try {
        LocalTimeValue(LocalTime.parse(input, formatter))
    } catch (e: DateTimeParseException) {
        throw TimeParseError(e)
    }
}

object LocalTimeFormats {
    @JvmField val DEFAULT: Lazy<Any?> = lazy { LocalTimeFormat(DateTimeFormatter.ISO_LOCAL_TIME) }
}

// The lazy descriptor initializers; kind 22 is the TimeBased unit's class descriptor.
class IndexedInitializer(@JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? = buildClassSerialDescriptor("kotlinx.datetime.TimeBased") { element<Long>("nanoseconds") }
}

// DateTimeUnitSerializer: a sealed-class serializer writing {"type":serialName,"value":{...}}.
object ModelSerializer : KSerializer<Any?> {
    override val descriptor = buildClassSerialDescriptor("kotlinx.datetime.DateTimeUnit") {
        element<String>("type")
        element("value", buildClassSerialDescriptor("kotlinx.datetime.DateTimeUnit.value"))
    }
    private val daySerializer = CountUnitSerializer("kotlinx.datetime.DayBased", "days") { DayUnit(it) }
    private val monthSerializer = CountUnitSerializer("kotlinx.datetime.MonthBased", "months") { MonthUnit(it) }

    private fun forValue(value: Any?): KSerializer<Any?> = when (value) {
        is DurationValue -> DurationSerializer.INSTANCE
        is DayUnit -> daySerializer
        is MonthUnit -> monthSerializer
        else -> throw SerializationException("Class '${value?.javaClass?.simpleName}' is not registered for polymorphic serialization")
    }

    private fun forName(name: String): KSerializer<Any?> =
        listOf(DurationSerializer.INSTANCE, daySerializer, monthSerializer).firstOrNull { it.descriptor.serialName == name }
            ?: throw SerializationException("Serializer for subclass '$name' is not found")

    override fun serialize(encoder: Encoder, value: Any?) {
        val serializer = forValue(value)
        val structure = encoder.beginStructure(descriptor)
        structure.encodeStringElement(descriptor, 0, serializer.descriptor.serialName)
        structure.encodeSerializableElement(descriptor, 1, serializer, value)
        structure.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Any? {
        val structure = decoder.beginStructure(descriptor)
        var name: String? = null
        var value: Any? = null
        while (true) {
            when (val index = structure.decodeElementIndex(descriptor)) {
                -1 -> break
                0 -> name = structure.decodeStringElement(descriptor, 0)
                1 -> value = structure.decodeSerializableElement(descriptor, 1, forName(name ?: throw SerializationException("Cannot read polymorphic value before its type token")))
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        structure.endStructure(descriptor)
        return value ?: throw MissingFieldException("value", descriptor.serialName)
    }
}

// DayBased/MonthBased serializers: one Int-valued element.
class CountUnitSerializer(name: String, field: String, private val create: (Int) -> Any) : KSerializer<Any?> {
    /**
     * Each count is written and read as a Long element here, while kotlinx-datetime's DayBased and
     * MonthBased serializers declare their "days" or "months" element as an Int.
     */
    override val descriptor = buildClassSerialDescriptor(name) { element<Long>(field) }

    override fun serialize(encoder: Encoder, value: Any?) {
        val structure = encoder.beginStructure(descriptor)
        structure.encodeLongElement(descriptor, 0, (if (value is DayUnit) value.count else (value as MonthUnit).count).toLong())
        structure.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Any? {
        val structure = decoder.beginStructure(descriptor)
        var count: Long? = null
        while (true) {
            when (val index = structure.decodeElementIndex(descriptor)) {
                -1 -> break
                0 -> count = structure.decodeLongElement(descriptor, 0)
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        structure.endStructure(descriptor)
        return create((count ?: throw MissingFieldException(descriptor.getElementName(0), descriptor.serialName)).toInt())
    }
}

// kotlinx.coroutines' MutableSharedFlow factory and kotlinx-datetime's error-text truncation.

object FlowTools {
    /**
     * Replay is always 0 in this stub, while MutableSharedFlow's own factory takes the replay
     * count as its first argument.
     */
    @JvmStatic
    fun sharedFlow(overflow: BufferOverflow, extraCapacity: Int): MutableSharedFlow<Any?> =
        MutableSharedFlow(0, extraCapacity, overflow)

    @JvmStatic
    fun truncate(maxLength: Int, text: String): String =
        if (text.length <= maxLength) text else text.substring(0, maxLength) + "..."
}

// Format parser structures. A PatternNode runs its operations in order and then continues with
// one of its followers (alternatives, tried in order); with no followers the text must end.
interface FieldTarget

class LiteralNode(@JvmField val text: String)

// One run of consecutive digits split among its fields.
class CaptureNode(@JvmField val fields: List<NumberField>)

class NumberField(
    @JvmField val minDigits: Int,
    @JvmField val maxDigits: Int,
    @JvmField val target: FieldTarget,
    @JvmField val name: String,
    @JvmField val negate: Boolean,
)

class PatternNode(@JvmField val operations: List<Any?>, @JvmField val followedBy: List<PatternNode?>) {
    // This structure with next appended after each of its ends.
    fun then(next: PatternNode): PatternNode =
        if (followedBy.isEmpty()) PatternNode(operations, listOf(next))
        else PatternNode(operations, followedBy.map { it?.then(next) })
}

object PatternOps {
    // Concatenates the structures in order.
    @JvmStatic
    fun group(parts: List<PatternNode?>): PatternNode {
        var result = parts.last()!!
        for (i in parts.size - 2 downTo 0) {
            result = parts[i]!!.then(result)
        }
        return result
    }
}

object EmptyItems {
    @JvmField val instance: List<PatternNode?> = emptyList()
}
