/*
 * Serializes a duration as a structure with one long element, the nanosecond count at index 0.
 * Deserializing reads element indices until the end marker and requires that index 0 was seen. The
 * descriptor is built lazily and shared by both directions.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class DurationSerializer implements KSerializer<Object> {

    public static final DurationSerializer INSTANCE = new DurationSerializer();
    public static final Lazy<Object> descriptor;

    static {
        IndexedInitializer initializer = new IndexedInitializer(22);
        descriptor = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, initializer);
    }

    /**
     * The loop ends only at index -1. Index 0 may come more than once, and the last value wins.
     * Any other index throws UnknownFieldException; an empty structure throws
     * MissingFieldException for "nanoseconds".
     */
    @Override
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor2 = getDescriptor();
        CompositeDecoder structure = decoder.beginStructure(descriptor2);
        long nanoseconds = 0;
        boolean found = false;
        while (true) {
            int index = structure.decodeElementIndex(INSTANCE.getDescriptor());
            switch (index) {
                case -1:
                    structure.endStructure(descriptor2);
                    if (found) {
                        return new DurationValue(nanoseconds);
                    } else {
                        throw new MissingFieldException("nanoseconds", getDescriptor().getSerialName());
                    }
                case 0: {
                    nanoseconds = structure.decodeLongElement(INSTANCE.getDescriptor(), 0);
                    found = true;
                    break;
                }
                default:
                    throw new UnknownFieldException(index);
            }
        }
    }

    /**
     * Writes the single nanoseconds element at index 0 inside a begin/end structure pair that
     * matches what deserialize reads.
     */
    @Override
    public final void serialize(Encoder encoder, Object obj) {
        DurationValue value = (DurationValue) obj;
        value.getClass();
        SerialDescriptor descriptor2 = getDescriptor();
        CompositeEncoder structure = encoder.beginStructure(descriptor2);
        structure.encodeLongElement(INSTANCE.getDescriptor(), 0, value.nanoseconds);
        structure.endStructure(descriptor2);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return (SerialDescriptor) descriptor.getValue();
    }
}
