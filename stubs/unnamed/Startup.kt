// Stands in for androidx.startup: the Initializer interface and StartupException. The
// AppInitializer itself is MultiTypeHolder2 (getInstance, initializeFromBundle, initializeComponent).
package unnamed

import android.content.Context

interface StartupInitializer<T> {
    fun create(context: Context): T

    fun dependencies(): List<Class<*>>
}

class StartupFailure(cause: Throwable) : RuntimeException(cause)
