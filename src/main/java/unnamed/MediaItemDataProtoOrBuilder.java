package unnamed;

import com.lanvito.kanade.proto.Album;
import com.lanvito.kanade.proto.Artist;

import java.util.List;

public interface MediaItemDataProtoOrBuilder {
    String getId();

    List<Artist> getArtistsList();

    boolean hasAlbum();

    Album getAlbum();

    long getDuration();

    String getTitle();

    String getCoverImgUrl();

    boolean getLiked();

    boolean getVipPlayFlag();

    boolean getPayPlayFlag();

    int getSongFee();

    String getAlg();
}
