package unnamed;

public final class SerializerHolder {

    public final ValueSerializer serializer() {
        return ModelSerializer.INSTANCE;
    }
}
