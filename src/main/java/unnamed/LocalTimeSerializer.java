/*
 * Converts a local time to and from a string primitive named "kotlinx.datetime.LocalTime".
 * Serializing writes the value's toString text. Deserializing parses that text back, using
 * java.time when the default format is in effect.
 */
package unnamed;

import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import kotlin.Lazy;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class LocalTimeSerializer implements KSerializer<Object> {

    public static final LocalTimeSerializer INSTANCE = new LocalTimeSerializer();
    public static final SerialDescriptor descriptor;

    static {
        descriptor = SerialDescriptorsKt.PrimitiveSerialDescriptor("kotlinx.datetime.LocalTime", PrimitiveKind.STRING.INSTANCE);
    }

    @Override
    public final void serialize(Encoder encoder, Object obj) {
        LocalTimeValue localTime = (LocalTimeValue) obj;
        localTime.getClass();
        encoder.encodeString(localTime.toString());
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        // format is read from the same lazy value it is then compared with. A lazy value returns
        // one instance, so this path takes the java.time branch, and format.parse handles any
        // other format.
        LocalTimeCompanion companion = LocalTimeValue.Companion;
        String isoString = decoder.decodeString();
        Lazy<Object> defaultFormat = LocalTimeFormats.DEFAULT;
        BaseFormat format = (LocalTimeFormat) defaultFormat.getValue();
        companion.getClass();

        if (format == defaultFormat.getValue()) {
            try {
                return new LocalTimeValue(LocalTime.parse(isoString));
            } catch (DateTimeParseException cause) {
                // java.time parse failures are rethrown as TimeParseError, so callers see one
                // error type.
                throw new TimeParseError(cause);
            }
        } else {
            return (LocalTimeValue) format.parse(isoString);
        }
    }
}
