package unnamed;

public interface ArtistOrBuilder {
    String getId();

    String getName();
}
