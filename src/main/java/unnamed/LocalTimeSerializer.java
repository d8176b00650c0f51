package unnamed;

import java.time.LocalTime;
import kotlin.Lazy;
import java.time.format.DateTimeParseException;

public final class LocalTimeSerializer implements ValueSerializer {

    public static final LocalTimeSerializer INSTANCE = new LocalTimeSerializer();
    public static final PrimitiveDescriptor descriptor;

    static {
        descriptor = DescriptorFactory.primitive("kotlinx.datetime.LocalTime");
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object obj) {
        LocalTimeValue localTime = (LocalTimeValue) obj;
        localTime.getClass();
        encoder.encodeString(localTime.toString());
    }

    @Override
    public final TypeDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        LocalTimeCompanion companion = LocalTimeValue.Companion;
        String isoString = decoder.decodeString();
        Lazy<Object> defaultFormat = LocalTimeFormats.DEFAULT;
        BaseFormat format = (LocalTimeFormat) defaultFormat.getValue();
        companion.getClass();

        if (format == defaultFormat.getValue()) {
            try {
                return new LocalTimeValue(LocalTime.parse(isoString));
            } catch (DateTimeParseException cause) {
                throw new TimeParseError(cause);
            }
        } else {
            return (LocalTimeValue) format.parse(isoString);
        }
    }
}
