// Stand-in for androidx.lifecycle's ViewModel pieces: the factory interface, creation extras and
// their keys, the store owner found through view tags (StoreOwner, ViewTreeOps), and the keyed
// factory's helpers (KeyRegistry, FactoryProvider, FactoryAdapter).
package unnamed

import android.view.View
import android.view.ViewParent

open class ScopedModel

interface ViewModelFactory {
    fun create(modelClass: Class<*>): ScopedModel?
    fun create(modelClass: Class<*>, extras: ExtrasBundle): ScopedModel?
}

class ExtrasKey(@JvmField val id: Int)

class ExtrasBundle

// The model classes the keyed factory is responsible for.
class KeyRegistry(@JvmField val keys: Set<Class<*>>) {
    fun containsKey(modelClass: Class<*>): Boolean = keys.contains(modelClass)
}

// Makes the models of the registered classes.
fun interface FactoryProvider {
    fun create(modelClass: Class<*>, extras: ExtrasBundle): ScopedModel?
}

// Hands creation with extras to the provider.
class FactoryAdapter(@JvmField val kind: Int, @JvmField val provider: FactoryProvider) {
    fun create(modelClass: Class<*>, extras: ExtrasBundle): ScopedModel? = provider.create(modelClass, extras)
}

interface StoreOwner

object ViewTreeOps {
    @JvmStatic
    fun parentOf(view: View): ViewParent? = view.parent
}
