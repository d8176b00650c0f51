// Stands in for kotlin.reflect's KClass under the name cc0 (the same thing as Ktor.kt's ClassRef)
// and KTypeProjection (zn2: variance a, type b).
package unnamed

typealias cc0 = ClassRef

class zn2(@JvmField val a: Any?, @JvmField val b: TypeRef)
