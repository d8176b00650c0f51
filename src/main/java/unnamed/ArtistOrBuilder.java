/*
 * Empty interface that Artist implements; it declares no members.
 */
package unnamed;

public interface ArtistOrBuilder {
}
