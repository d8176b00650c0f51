// Stand-in for the Kotlin function types (kotlin.jvm.functions.Function0..Function4) under the
// names the code calls them by. Several names are one thing: each arity has one base interface,
// the other names are subtypes, and the Lambda0..Lambda4 bases implement every name of an arity.
package unnamed

fun interface Fn0 { operator fun invoke(): Any? }
fun interface sv1 : Fn0

fun interface Fn1 { operator fun invoke(p1: Any?): Any? }
fun interface Callback1 : Fn1
fun interface SingleArgFunction : Fn1
fun interface UnaryCallback : Fn1 { fun call(p1: Any?): Any? = invoke(p1) }
fun interface uv1 : Fn1 { fun b(p1: Any?): Any? = invoke(p1) }

fun interface Fn2 { operator fun invoke(p1: Any?, p2: Any?): Any? }
/** A suspend lambda with a receiver: invoke(receiver, continuation). */
fun interface iw1 : Fn2
fun interface Callback2 : Fn2

fun interface Fn3 { operator fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? }

fun interface Fn4 { operator fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? }

abstract class Lambda0 : Fn0, sv1
abstract class Lambda1 : Fn1, Callback1, SingleArgFunction, UnaryCallback, uv1
abstract class Lambda2 : Fn2, Callback2, iw1
abstract class Lambda3 : Fn3
abstract class Lambda4 : Fn4
