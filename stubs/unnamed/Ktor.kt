// Stand-in for Ktor under its renamed names: the TLS record/handshake writers' types and the
// byte channel they write to, the HTTP client's request builder, call, response and statement
// helpers, client plugins (keys, builders, hooks) with kotlin.reflect's type tokens (TypeInfo as
// h96/TypeDescriptor, KClass/KType/KTypeParameter as ClassRef/TypeRef/TypeParamRef), the response
// cache's client types, and kotlinx.serialization.json's JsonObject/JsonElement (rm2/cm2).
package unnamed

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

// ---- TLS ----

class TlsException(message: String?, cause: Throwable?) : java.io.IOException(message, cause)

enum class HandshakeKind(val code: Int) {
    HelloRequest(0), ClientHello(1), ServerHello(2), Certificate(11), ServerKeyExchange(12),
    CertificateRequest(13), ServerDone(14), CertificateVerify(15), ClientKeyExchange(16), Finished(20)
}

enum class RecordType(val code: Int) { ChangeCipherSpec(20), Alert(21), Handshake(22), ApplicationData(23) }

enum class TlsVersion(val code: Int) { SSL3(0), TLS10(1), TLS11(2), TLS12(3) }

/** A TLS record: its content type, protocol version and payload. */
class TlsRecord(@JvmField val type: RecordType, @JvmField val version: TlsVersion, @JvmField val packet: ByteSink)

/** A byte channel: writes go to [writeBuffer]; [flush] hands them on to [flushed]. */
class OutputChannel {
    private val buffer = ByteSink()
    @JvmField val flushed = ByteSink()

    fun writeBuffer(): ByteSink = buffer

    fun flush() {
        flushed.writeAll(buffer)
    }
}

object FlushOps {
    const val FLUSH_THRESHOLD = 1048576L

    @JvmStatic
    fun flushIfNeeded(channel: OutputChannel) {
        if (channel.writeBuffer().size >= FLUSH_THRESHOLD) channel.flush()
    }
}

object IoOps {
    @JvmStatic
    suspend fun writeByte(channel: OutputChannel, value: Byte) {
        channel.writeBuffer().writeByte(value)
        FlushOps.flushIfNeeded(channel)
    }

    @JvmStatic
    suspend fun writePacket(channel: OutputChannel, packet: ByteSink) {
        channel.writeBuffer().writeAll(packet)
        FlushOps.flushIfNeeded(channel)
    }

    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        if (offset < 0 || byteCount < 0 || offset > size || size - offset < byteCount) {
            throw IndexOutOfBoundsException("offset ($offset) and byteCount ($byteCount) are not within the range [0..size($size))")
        }
    }
}

// ---- HTTP client call ----

/** Call attributes by key. */
class Attributes {
    private val map = ConcurrentHashMap<Any, Any>()
    fun asMap(): Map<Any, Any> = map
    fun put(key: Any, value: Any) {
        map[key] = value
    }
}

object AttributeKeys {
    /** Set on a call whose response body is left open for its reader. */
    @JvmField val MARKER_KEY: Any = "ResponseBodyKeptOpen"
}

class RequestBuilder {
    @JvmField var url: String = ""
    @JvmField var method: String = "GET"
    @JvmField val headers: MutableMap<String, MutableList<String>> = LinkedHashMap()
    @JvmField var body: Any? = null
    @JvmField val attributes = Attributes()
    @JvmField var executionContext: Job? = null

    /** Copies url, method, headers, body and attributes of the other builder. */
    fun takeFrom(builder: RequestBuilder): RequestBuilder {
        url = builder.url
        method = builder.method
        headers.clear()
        builder.headers.forEach { (name, values) -> headers[name] = values.toMutableList() }
        body = builder.body
        builder.attributes.asMap().forEach { (key, value) -> attributes.put(key, value) }
        return this
    }
}

/** The client engine: runs a request to a [ClientCall], or suspends. */
interface RequestExecutor {
    fun execute(request: RequestBuilder, continuation: Continuation<Any?>): Any?
}

/** The request as sent: its url and body content. */
class SentRequest(private val url: RequestUrl, private val content: Any?) {
    fun getUrl(): RequestUrl = url
    fun f(): Any? = content
}

class RequestUrl(text: String) {
    @JvmField val x: Lazy<String> = lazyOf(text)
}

class ClientCall(@JvmField val request: SentRequest?) {
    @JvmField val attributes = Attributes()
    @JvmField var responseValue: ResponseHandle? = null

    fun response(): ResponseHandle = responseValue!!
    fun c(): SentRequest = request!!
}

/** A response: the call it belongs to, its coroutine context (with the call's job) and body. */
class ResponseHandle(@JvmField var call: ClientCall?, private val context: CoroutineContext, private val body: DataSource?) {
    fun context(): CoroutineContext = context
    fun getCall(): ClientCall = call!!
    fun body(): DataSource? = body
}

object CallSaving {
    /** Reads the response body whole into memory: the copy of the call answers with those bytes. */
    @JvmStatic
    fun save(call: ClientCall, continuation: Continuation<Any?>): Any? {
        val response = call.response()
        val saved = ByteSink()
        val body = response.body()
        if (body != null) {
            while (body.read(saved, Segment.SIZE.toLong()) != -1L) {
                // reads on to the end
            }
        }
        val copy = ClientCall(call.request)
        call.attributes.asMap().forEach { (key, value) -> copy.attributes.put(key, value) }
        copy.responseValue = ResponseHandle(copy, response.context(), saved)
        return copy
    }
}

object ChannelUtils {
    @JvmStatic
    fun cancel(channel: DataSource?) {
        channel?.close()
    }
}

/** The call's job, found in its coroutine context. */
class CompletableTask(@JvmField val job: CompletableJob = Job()) : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<CompletableTask>

    fun complete(): Boolean = job.complete()

    fun join(continuation: Continuation<*>): Any? {
        @Suppress("UNCHECKED_CAST")
        return (suspend { job.join() }).startCoroutineUninterceptedOrReturn(continuation as Continuation<Unit>)
    }
}

object ContextUtils {
    @JvmStatic
    fun jobOf(context: CoroutineContext): Any? = context[CompletableTask]
}

object CancellationHelper {
    /** The first cause in the chain that is not a cancellation, else the exception itself. */
    @JvmStatic
    fun unwrap(exception: Throwable): Throwable {
        var current: Throwable? = exception
        while (current is java.util.concurrent.CancellationException) {
            if (current == current.cause) return exception
            current = current.cause
        }
        return current ?: exception
    }
}

// ---- client plugins and type tokens ----

/** A KClass. */
class ClassRef(@JvmField val jClass: Class<*>) {
    override fun equals(other: Any?): Boolean = other is ClassRef && other.jClass == jClass
    override fun hashCode(): Int = jClass.hashCode()
}

/** A KType: classifier and type arguments ([c] and [b]). */
class TypeRef(@JvmField val classifier: Any?, @JvmField val arguments: List<Any?>, @JvmField val flags: Int) {
    fun b(): List<Any?> = arguments
    fun c(): Any? = classifier
}

/** A KTypeParameter of a class. */
class TypeParamRef(@JvmField val container: ClassRef) {
    @JvmField var upperBounds: List<TypeRef> = emptyList()
}

object Reflect {
    @JvmStatic fun classOf(type: Class<*>): ClassRef = ClassRef(type)
    @JvmStatic fun typeOf(type: Class<*>): TypeRef = TypeRef(ClassRef(type), emptyList(), 0)
    @JvmStatic fun typeOfWith(type: Class<*>, argument: Any?): TypeRef = TypeRef(ClassRef(type), listOf(argument), 0)

    @JvmStatic
    fun setUpperBounds(parameter: TypeParamRef, bound: TypeRef) {
        parameter.upperBounds = listOf(bound)
    }
}

object Projections {
    /** KTypeProjection.invariant. */
    @JvmStatic
    fun invariant(type: TypeRef): zn2 = zn2(kotlin.reflect.KVariance.INVARIANT, type)
}

/** Ktor's TypeInfo. */
open class TypeDescriptor(@JvmField val type: ClassRef? = null, @JvmField val kotlinType: TypeRef? = null)

/** Ktor's TypeInfo of the response cache: the class and, when known, its full type. */
class h96(@JvmField val a: Any?, kotlinType: TypeRef?) {
    @JvmField val b: TypeRef = kotlinType ?: TypeRef(a, emptyList(), 0)
}

object kr4 {
    @JvmStatic fun a(type: Class<*>): ClassRef = ClassRef(type)
    @JvmStatic fun c(type: Class<*>): TypeRef = TypeRef(ClassRef(type), emptyList(), 0)
}

/** An attribute key with its type. */
class jo(@JvmField val name: String, @JvmField val type: h96)

class PluginKey(@JvmField val name: String, @JvmField val type: TypeDescriptor)

/** The client a plugin is installed into. */
open class PluginHost

fun interface Producer {
    fun produce(): Any?
}

/** An installed plugin: its key, config, body and the close action the body set. */
class PluginInstance(@JvmField val key: PluginKey, @JvmField val config: Any?, @JvmField val body: (Any?) -> Any?) {
    @JvmField var onClose: Any? = null
}

/** What a plugin body fills: hooks in order and an optional close action. */
class PluginBuilder(@JvmField val key: PluginKey, @JvmField val client: PluginHost, @JvmField val pluginConfig: Any?) {
    @JvmField val hooks: MutableList<Any?> = ArrayList()
    @JvmField var onClose: Any? = null
}

class HookBinding(@JvmField val hook: Hook, @JvmField val handler: Any?) {
    fun interface Hook {
        fun install(client: PluginHost, handler: Any?)
    }
}

// ---- response cache ----

/** The cache directory. */
class ec1(@JvmField val o: File)

/** Submitted form parameters. */
class FormParams(private val values: Map<String, String>) {
    fun e(name: String): String? = values[name]
}

object o50 {
    /** The form parameters of a request body, null for any other body. */
    @JvmStatic
    fun a(content: Any?): FormParams? = content as? FormParams
}

/** A client response: call, body, status, times, version and headers. */
class n72(
    private val call: ClientCall,
    private val body: DataSource,
    private val status: Int,
    private val requestTime: Long,
    private val responseTime: Long,
    private val version: String,
    private val headers: Map<String, List<String>>,
) {
    fun L(): ClientCall = call
    fun b(): DataSource = body
    fun e(): Int = status
    fun c(): Long = requestTime
    fun d(): Long = responseTime
    fun a(): String = version
    fun g(): Map<String, List<String>> = headers
}

/** A cached response with its body bytes. */
class t60(
    @JvmField val url: RequestUrl,
    @JvmField val status: Int,
    @JvmField val requestTime: Long,
    @JvmField val responseTime: Long,
    @JvmField val headers: Map<String, List<String>>,
    @JvmField val expires: Long,
    @JvmField val version: String,
    @JvmField val body: ByteArray,
)

object of3 {
    /** Reads the channel to its end into a packet. */
    @JvmStatic
    fun N(channel: DataSource): ByteSink {
        val packet = ByteSink()
        while (channel.read(packet, Segment.SIZE.toLong()) != -1L) {
            // reads on to the end
        }
        return packet
    }
}

object h32 {
    /** Reads count bytes of the packet, all of them when count is -1. */
    @JvmStatic
    fun J(packet: ByteSink, count: Int): ByteArray = packet.readByteArray(if (count == -1) packet.size else count.toLong())
}

object g32 {
    /** The MD5 hash of the key in lowercase hex, as a file name. */
    @JvmStatic
    fun O(key: String): String =
        java.security.MessageDigest.getInstance("MD5").digest(key.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}

/** A pool of permits. */
class u30(permits: Int) : PermitPool(permits)

// ---- request headers, client factory, JSON ----

class HeadersBuilder {
    @JvmField val values: MutableMap<String, MutableList<String>> = LinkedHashMap()

    /** Appends a value under the name. */
    fun b(name: String, value: String) {
        values.getOrPut(name) { ArrayList() }.add(value)
    }
}

class f72 {
    @JvmField val c = HeadersBuilder()
}

open class t44
open class ln1
open class yo4

/** A client made from its source and engine, with an optional log name and config. */
class dn1(@JvmField val source: t44, @JvmField val client: ln1, @JvmField val logName: String?, @JvmField val config: yo4?)

/** A JSON element: a primitive prints as JSON (strings quoted and escaped). */
open class cm2(@JvmField val content: String, @JvmField val isString: Boolean) {
    override fun toString(): String = if (!isString) content else buildString {
        append('"')
        for (c in content) when {
            c == '"' || c == '\\' -> append('\\').append(c)
            c < ' ' -> append('\\').append("btnfr".getOrNull("\b\t\n\u000c\r".indexOf(c)) ?: "u%04x".format(c.code))
            else -> append(c)
        }
        append('"')
    }
}

/** A JSON object. */
class rm2(@JvmField val o: Map<String, cm2>)
