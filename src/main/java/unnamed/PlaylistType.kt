package unnamed

// The kind of queue the player holds; its name is stored in the playlist metadata extras under
// "playlistType" and read back with valueOf.
enum class PlaylistType {
    NORMAL,
    PRIVATE_ROAMING,
}
