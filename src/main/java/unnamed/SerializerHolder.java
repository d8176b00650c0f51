/*
 * Returns the shared ModelSerializer instance.
 */
package unnamed;

import kotlinx.serialization.KSerializer;

public final class SerializerHolder {

    public final KSerializer<Object> serializer() {
        return ModelSerializer.INSTANCE;
    }
}
