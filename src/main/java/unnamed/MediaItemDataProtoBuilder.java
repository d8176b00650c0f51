/*
 * Builder type for MediaItemDataProto; it only passes the default instance to MessageBuilder.
 */
package unnamed;

import com.lanvito.kanade.proto.MediaItemDataProto;

public final class MediaItemDataProtoBuilder extends MessageBuilder {
    public MediaItemDataProtoBuilder(MediaItemDataProto defaultInstance) {
        super(defaultInstance);
    }
}
