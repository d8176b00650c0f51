// Stands in for Coil 3: ImageRequest (LoadRequest) with its defaults and extras, Image
// (ImageSource), ErrorResult (FailedResult), NullRequestDataException (MissingDataException) and
// the pieces ImageLoader.Builder.build() (MultiTypeHolder2 kind 16, createPlayer) puts together.
// No fetching or decoding: RealImageLoader (LoaderImpl) only holds its options.
package unnamed

import android.content.Context
import java.io.File
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

interface ImageSource

class MissingDataException : RuntimeException("The request's data is null.")

class RequestDefaults(
    @JvmField val fileStore: File?,
    @JvmField val interceptContext: CoroutineContext,
    @JvmField val fetchContext: CoroutineContext,
    @JvmField val decodeContext: CoroutineContext,
    @JvmField val memoryPolicy: Boolean,
    @JvmField val diskPolicy: Boolean,
    @JvmField val networkPolicy: Boolean,
    @JvmField val placeholderFactory: (LoadRequest) -> ImageSource?,
    @JvmField val errorFactory: (LoadRequest) -> ImageSource?,
    @JvmField val fallbackFactory: (LoadRequest) -> ImageSource?,
    @JvmField val sizeSource: Any?,
    @JvmField val scaleMode: String,
    @JvmField val precisionMode: String,
    @JvmField val extras: ExtrasMap,
) {
    companion object {
        private val none: (LoadRequest) -> ImageSource? = { null }

        @JvmField
        val DEFAULT = RequestDefaults(
            null, EmptyCoroutineContext, Dispatchers.IO, Dispatchers.IO, true, true, true,
            none, none, none, null, "FIT", "EXACT", ExtrasMap(Collections.emptyMap())
        )
    }
}

class LoadRequest(
    @JvmField val defaults: RequestDefaults,
    @JvmField val errorFactory: (LoadRequest) -> ImageSource?,
    @JvmField val fallbackFactory: (LoadRequest) -> ImageSource?,
)

class FailedResult(@JvmField val image: ImageSource?, @JvmField val request: LoadRequest, @JvmField val throwable: Throwable)

// Extras.Builder and Extras.
class ExtrasBuilder {
    @JvmField val values: MutableMap<Any?, Any?> = LinkedHashMap()
}

class ExtrasMap(@JvmField val values: Map<Any?, Any?>)

object CollectionCopies {
    @JvmStatic
    fun toImmutableMap(map: Map<Any?, Any?>): Map<Any?, Any?> = Collections.unmodifiableMap(LinkedHashMap(map))
}

// ComponentRegistry's interceptors, mappers, keyers, fetcher and decoder factories.
object EmptyRegistry {
    @JvmField val INSTANCE: List<Any?> = Collections.emptyList()
}

class RegistryParts(
    @JvmField val interceptors: List<Any?>,
    @JvmField val mappers: List<Any?>,
    @JvmField val keyers: List<Any?>,
    @JvmField val fetcherFactories: List<Any?>,
    @JvmField val decoderFactories: List<Any?>,
)

// Builder lambdas: 12 makes the memory cache, 13 the event listener factories.
class DeferredFactory(@JvmField val kind: Int) : () -> Any? {
    override fun invoke(): Any? = if (kind == 12) LinkedHashMap<Any?, Any?>() else Collections.emptyList<Any?>()
}

// Builder lambdas over their owner: 20 makes the disk cache directory under the owner's context.
class OwnerLambda(@JvmField val kind: Int, @JvmField val owner: MultiTypeHolder2) : () -> Any? {
    override fun invoke(): Any? = File((owner.primary as Context).cacheDir, "image_cache")
}

class LoaderOptions(
    @JvmField val context: Context,
    @JvmField val defaults: RequestDefaults,
    @JvmField val memoryCache: Lazy<Any?>,
    @JvmField val diskCache: Lazy<Any?>,
    @JvmField val eventListeners: Lazy<Any?>,
    @JvmField val registry: RegistryParts,
)

class LoaderImpl(@JvmField val options: LoaderOptions)
