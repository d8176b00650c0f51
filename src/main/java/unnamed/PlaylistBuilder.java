/*
 * Builder type for Playlist; it only passes the default instance to MessageBuilder.
 */
package unnamed;

import com.lanvito.kanade.proto.Playlist;

public final class PlaylistBuilder extends MessageBuilder {
    public PlaylistBuilder(Playlist defaultInstance) {
        super(defaultInstance);
    }
}
