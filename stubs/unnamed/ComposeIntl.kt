// Stands in for Compose UI text's intl pieces: Locale (LocaleEntry) and LocaleList (LocaleSet)
// that AndroidLocaleDelegate (MultiTypeHolder2.currentLocales) builds, and the SynchronizedObject
// it locks (LockToken).
package unnamed

import java.util.Locale

class LocaleEntry(@JvmField val platformLocale: Locale) {
    fun toLanguageTag(): String = platformLocale.toLanguageTag()
    override fun equals(other: Any?) = other is LocaleEntry && other.toLanguageTag() == toLanguageTag()
    override fun hashCode() = toLanguageTag().hashCode()
    override fun toString() = toLanguageTag()
}

class LocaleSet(@JvmField val localeList: List<LocaleEntry>) {
    override fun equals(other: Any?) = other is LocaleSet && other.localeList == localeList
    override fun hashCode() = localeList.hashCode()
    override fun toString() = localeList.toString()
}

class LockToken(@JvmField val kind: Int)
