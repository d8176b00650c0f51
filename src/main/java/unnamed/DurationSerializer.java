package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class DurationSerializer implements ValueSerializer {

    public static final DurationSerializer INSTANCE = new DurationSerializer();
    public static final Lazy<Object> descriptor;

    static {
        IndexedInitializer initializer = new IndexedInitializer(22);
        descriptor = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, initializer);
    }

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        TypeDescriptor descriptor2 = getDescriptor();
        CompositeReader structure = decoder.beginStructure(descriptor2);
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
                        throw new MissingFieldError("nanoseconds", getDescriptor().getSerialName());
                    }
                case 0: {
                    nanoseconds = structure.decodeLongElement(INSTANCE.getDescriptor(), 0);
                    found = true;
                    break;
                }
                default:
                    SerializationErrors.unknownIndex(index);
                    throw null;
            }
        }
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object obj) {
        DurationValue value = (DurationValue) obj;
        value.getClass();
        TypeDescriptor descriptor2 = getDescriptor();
        ValueEncoder structure = encoder.beginStructure(descriptor2);
        structure.encodeLongElement(INSTANCE.getDescriptor(), 0, value.nanoseconds);
        structure.endStructure(descriptor2);
    }

    @Override
    public final TypeDescriptor getDescriptor() {
        return (TypeDescriptor) descriptor.getValue();
    }
}
