package unnamed;

import com.lanvito.kanade.proto.MediaItemDataProto;

import java.util.List;

public interface PlaylistOrBuilder {
    List<MediaItemDataProto> getItemsList();

    int getItemsCount();
}
