// Stands in for Compose UI text's intl pieces: Locale (LocaleEntry) and LocaleList (LocaleSet)
// that AndroidLocaleDelegate (MultiTypeHolder2.currentLocales) builds, and the SynchronizedObject
// it locks (LockToken).
package unnamed

import java.util.Locale

class LocaleEntry(@JvmField val platformLocale: Locale)

class LocaleSet(@JvmField val localeList: List<LocaleEntry>)

class LockToken(@JvmField val kind: Int)
