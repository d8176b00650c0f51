// Stand-in for the protobuf-lite runtime's GeneratedMessageLite (com.google.protobuf), with the
// signatures these generated messages call. Parsing reads the wire format as described by the
// message's newMessageInfo string and objects; see unnamed/ProtobufLite.kt for the schema.
package com.google.protobuf

import java.io.InputStream
import java.nio.ByteBuffer
import unnamed.ByteSequence
import unnamed.CodedInput
import unnamed.ExtensionLookup
import unnamed.InvalidProtoException
import unnamed.MessageBuilder
import unnamed.MessageLiteBase
import unnamed.MessageMethod
import unnamed.MessageParser
import unnamed.MessageSchema
import unnamed.ProtoList
import unnamed.ProtoListBase
import unnamed.RawMessageInfo

abstract class GeneratedMessageLite : MessageLiteBase() {
    abstract fun dynamicMethod(method: MessageMethod, arg1: Any?, arg2: Any?): Any?

    fun createBuilder(): MessageBuilder =
        dynamicMethod(MessageMethod.NEW_BUILDER, null, null) as MessageBuilder

    fun createBuilder(prototype: GeneratedMessageLite): MessageBuilder = createBuilder().mergeFrom(prototype)

    fun getParserForType(): MessageParser = dynamicMethod(MessageMethod.GET_PARSER, null, null) as MessageParser

    /** A fresh empty message of this type. */
    fun newMutableInstance(): GeneratedMessageLite =
        dynamicMethod(MessageMethod.NEW_MUTABLE_INSTANCE, null, null) as GeneratedMessageLite

    companion object {
        private val defaults = java.util.concurrent.ConcurrentHashMap<Class<*>, GeneratedMessageLite>()

        @JvmStatic
        fun registerDefaultInstance(cls: Class<*>, instance: GeneratedMessageLite) {
            defaults[cls] = instance
        }

        /** The registered default instance of a message class, loading the class if needed. */
        @JvmStatic
        fun defaultInstanceOf(cls: Class<*>): GeneratedMessageLite {
            defaults[cls]?.let { return it }
            Class.forName(cls.name, true, cls.classLoader)
            return defaults[cls] ?: throw IllegalStateException("Unable to get default instance for: $cls")
        }

        /**
         * In this stub, each call builds a new empty list, while protobuf-lite returns one shared
         * immutable empty list.
         */
        @JvmStatic
        fun <E> emptyProtobufList(): ProtoList<E> = ProtoListBase(ArrayList(), false)

        @JvmStatic
        fun <E> mutableCopy(list: ProtoList<E>): ProtoList<E> {
            val size = list.size
            val copy = ArrayList<E>(if (size == 0) 10 else size * 2)
            copy.addAll(list)
            return ProtoListBase(copy, true)
        }

        @JvmStatic
        fun newMessageInfo(defaultInstance: GeneratedMessageLite, info: String, objects: Array<Any?>): Any =
            RawMessageInfo(defaultInstance, info, objects)

        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun <T : GeneratedMessageLite> parseFrom(defaultInstance: T, input: CodedInput): T =
            parseFrom(defaultInstance, input, ExtensionLookup.getEmptyRegistry())

        /**
         * In this stub the registry is never used, and nothing checks required fields after the
         * merge. Protobuf-lite passes the registry on to the parse and throws when a required
         * field is missing. Here a message lacking one is returned made immutable, as if complete.
         */
        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun <T : GeneratedMessageLite> parseFrom(defaultInstance: T, input: CodedInput, registry: ExtensionLookup?): T {
            @Suppress("UNCHECKED_CAST")
            val message = defaultInstance.newMutableInstance() as T
            MessageSchema.of(message.javaClass).mergeFrom(message, input)
            MessageSchema.makeImmutable(message)
            return message
        }

        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun <T : GeneratedMessageLite> parseFrom(defaultInstance: T, data: ByteArray): T =
            parseFrom(defaultInstance, CodedInput.newInstance(data))

        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun <T : GeneratedMessageLite> parseFrom(defaultInstance: T, data: ByteArray, registry: ExtensionLookup?): T =
            parseFrom(defaultInstance, CodedInput.newInstance(data), registry)

        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun <T : GeneratedMessageLite> parseFrom(defaultInstance: T, data: ByteBuffer): T =
            parseFrom(defaultInstance, data, ExtensionLookup.getEmptyRegistry())

        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun <T : GeneratedMessageLite> parseFrom(defaultInstance: T, data: ByteBuffer, registry: ExtensionLookup?): T {
            val bytes = ByteArray(data.remaining())
            data.duplicate().get(bytes)
            return parseFrom(defaultInstance, CodedInput.newInstance(bytes), registry)
        }

        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun <T : GeneratedMessageLite> parseFrom(defaultInstance: T, data: ByteSequence): T =
            parseFrom(defaultInstance, data.toByteArray())

        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun <T : GeneratedMessageLite> parseFrom(defaultInstance: T, data: ByteSequence, registry: ExtensionLookup?): T =
            parseFrom(defaultInstance, data.toByteArray(), registry)

        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun <T : GeneratedMessageLite> parseFrom(defaultInstance: T, input: InputStream): T =
            parseFrom(defaultInstance, CodedInput.newInstance(input))

        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun <T : GeneratedMessageLite> parseFrom(defaultInstance: T, input: InputStream, registry: ExtensionLookup?): T =
            parseFrom(defaultInstance, CodedInput.newInstance(input), registry)

        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun <T : GeneratedMessageLite> parseDelimitedFrom(defaultInstance: T, input: InputStream): T? =
            parseDelimitedFrom(defaultInstance, input, ExtensionLookup.getEmptyRegistry())

        /** A varint length, then that many bytes of message; null when the stream is already at its end. */
        @JvmStatic
        @Throws(InvalidProtoException::class)
        fun <T : GeneratedMessageLite> parseDelimitedFrom(defaultInstance: T, input: InputStream, registry: ExtensionLookup?): T? {
            val body = try {
                val first = input.read()
                if (first == -1) return null
                val size = CodedInput.readRawVarint32(first, input)
                if (size < 0) throw InvalidProtoException.negativeSize()
                val bytes = input.readNBytes(size)
                if (bytes.size < size) throw InvalidProtoException.truncatedMessage()
                bytes
            } catch (e: InvalidProtoException) {
                throw e
            } catch (e: java.io.IOException) {
                throw InvalidProtoException(e.message ?: e.toString())
            }
            return parseFrom(defaultInstance, CodedInput.newInstance(body), registry)
        }
    }
}
