/*
 * Serializes AccessToken as a structure of two strings and a long. serialize writes the three
 * elements in index order. deserialize accepts them in any order the decoder reports, records in a
 * bitmask which ones were read, and hands that mask to AccessToken together with the values. The
 * single INSTANCE is what AccessTokenCompanion.serializer returns.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// The serializer generated for AccessToken: elements accessToken (bit 0), refreshToken (bit 1)
// and expireTime (bit 2), all required.
class AccessTokenSerializer private constructor() : KSerializer<AccessToken> {
    /**
     * Element indices follow declaration order (accessToken 0, refreshToken 1, expireTime 2), and
     * serialize and deserialize rely on these indices.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("unnamed.AccessToken") {
        element<String>("accessToken")
        element<String>("refreshToken")
        element<Long>("expireTime")
    }

    /**
     * Each field is written under its fixed index, so the encoded order never depends on the
     * value.
     */
    override fun serialize(encoder: Encoder, value: AccessToken) {
        val structure = encoder.beginStructure(descriptor)
        structure.encodeStringElement(descriptor, 0, value.accessToken)
        structure.encodeStringElement(descriptor, 1, value.refreshToken)
        structure.encodeLongElement(descriptor, 2, value.expireTime)
        structure.endStructure(descriptor)
    }

    /**
     * A field that never arrives keeps its start value, null for the strings and 0 for expireTime.
     */
    override fun deserialize(decoder: Decoder): AccessToken {
        val structure = decoder.beginStructure(descriptor)
        var seen = 0
        var accessToken: String? = null
        var refreshToken: String? = null
        var expireTime = 0L
        while (true) {
            // A return of -1 means the decoder has no more elements, which ends the loop.
            when (val index = structure.decodeElementIndex(descriptor)) {
                -1 -> break
                0 -> {
                    accessToken = structure.decodeStringElement(descriptor, 0)
                    // Each read field sets one bit: reading all three gives 1 or 2 or 4 = 7, and
                    // reading only accessToken and expireTime gives 5.
                    seen = seen or 1
                }
                1 -> {
                    refreshToken = structure.decodeStringElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    expireTime = structure.decodeLongElement(descriptor, 2)
                    seen = seen or 4
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        structure.endStructure(descriptor)
        // The mask goes first, so AccessToken learns which of the three fields were actually
        // present.
        return AccessToken(seen, expireTime, accessToken, refreshToken)
    }

    companion object {
        /**
         * JvmField makes INSTANCE a plain static field that AccessTokenCompanion returns.
         */
        @JvmField
        val INSTANCE = AccessTokenSerializer()
    }
}
