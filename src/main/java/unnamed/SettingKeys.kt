package unnamed

/** Keys of the app's stored settings. */
object SettingKeys {
    @JvmField val toggleKey = "content_toggle"
}
