/*
 * Empty interface for Playlist messages; it declares no members.
 */
package unnamed;

public interface PlaylistOrBuilder {
}
