// Stand-in for the network fetcher's engine and options and for kotlinx.coroutines' Semaphore
// (PermitPool), with the per-key permit map and the lambdas that fill it (PoolFactory,
// FactoryFunction as a java.util.function.Function).
package unnamed

import kotlinx.coroutines.sync.Semaphore
import java.util.concurrent.ConcurrentHashMap

/** A counting semaphore: [acquire] suspends while no permit is free. */
open class PermitPool(permits: Int) {
    private val semaphore = Semaphore(permits)

    suspend fun acquire() = semaphore.acquire()
    fun release() = semaphore.release()
}

/** One permit pool per key, created on first use. */
class KeyedPermits {
    @JvmField val byKey = ConcurrentHashMap<Any, Any>()
}

/** Lambdas of the fetcher; kind 17 makes the one-at-a-time pool of a key. */
class PoolFactory(@JvmField val kind: Int, @JvmField val owner: Any?) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        17 -> PermitPool(1)
        else -> throw IllegalStateException("kind $kind")
    }
}

/** A kotlin function as a java.util.function.Function. */
class FactoryFunction(@JvmField val kind: Int, @JvmField val function: (Any?) -> Any?) : java.util.function.Function<Any, Any> {
    override fun apply(t: Any): Any = function.invoke(t)!!
}

data class FetchKey(val value: String)

class FetchOptions {
    @JvmField var enabled: Boolean = false
    @JvmField var limit: Int = 0
    @JvmField var deadline: Long = 0L
}

class FetchResult(@JvmField val key: FetchKey, @JvmField val value: Any?)

fun interface OptionsBlock {
    fun call(options: FetchOptions)
}

/** The engine that performs a fetch. */
interface FetchEngine {
    suspend fun fetch(key: FetchKey, options: FetchOptions): FetchResult
}

object FetchCalls {
    @JvmStatic
    suspend fun perform(engine: FetchEngine, key: FetchKey, options: FetchOptions): Any? = engine.fetch(key, options)
}
