/*
 * Drives a networking layer's helpers directly under JUnit with Robolectric and checks exact
 * bytes, strings, counts and flags. The areas covered are HPACK header encoding with its dynamic
 * table, TLS wire writers, charset conversion, MD5 and Base64, the on-disk response cache,
 * statement execution with job cleanup, plugin instances, stream adapters, file locks,
 * permit-limited fetching, emoji matching with spans, and list formatting. Several tests depend on
 * state carried from one call to the next inside the same test. Examples are the HPACK table, the
 * drained ByteSink, the root continuation's resumed field and the flags written onto EmojiInfo
 * objects.
 */
package unnamed

import android.text.TextPaint
import android.util.Xml
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.StringReader
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.channels.OverlappingFileLockException
import java.nio.charset.CharacterCodingException
import java.nio.file.Files
import java.security.MessageDigest
import java.security.spec.ECPoint
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Robolectric for the emoji paint/spannable and the XML pull parser; the rest is plain JVM work.
@RunWith(RobolectricTestRunner::class)
class NetTest {
    /**
     * Takes Ints so values above 0x7F need no casts; toByte keeps the low 8 bits, so 0xF2 becomes
     * -14.
     */
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }
    /**
     * A ByteSink preloaded with data, used wherever a readable body or source is needed.
     */
    private fun sinkOf(data: ByteArray) = ByteSink().apply { write(data) }
    /**
     * Java's String.toByteArray with US-ASCII replaces any non-ASCII char with '?', so callers
     * pass plain ASCII only.
     */
    private fun ascii(text: String) = text.toByteArray(Charsets.US_ASCII)

    /**
     * Keeps the pairs in order and keeps duplicates, which the HPACK tests rely on to hit an entry
     * added earlier in the same call.
     */
    private fun headers(vararg pairs: kotlin.Pair<String, String>) = ArrayList<Any?>(pairs.map { HeaderEntry(it.first, it.second) })

    /**
     * The second x-custom header is written in the same writeHeaders call that created its dynamic
     * entry, so indexing takes effect immediately and not only on later calls.
     */
    @Test
    fun n1_hpackWritesIndexedLiteralAndDynamicEntries() {
        // readByteArray drains the sink, so each later read returns only the bytes written since
        // the previous one.
        val out = ByteSink()
        val writer = HpackWriter(out)
        writer.writeHeaders(headers(":method" to "GET", "x-custom" to "{}", "x-custom" to "{}"))
        // "x-custom" in RFC 7541 appendix B codes (x 1111001, - 010110, c 00100, u 101101,
        // s 01000, t 01001, o 00111, m 101001), 45 bits padded with 1s to 6 bytes
        val name = bytes(0xF2, 0xB1, 0x2D, 0x42, 0x4F, 0x4F)
        // Static entry 2; a new name: literal with indexing (0x40), name Huffman (6 < 8 bytes),
        // "{}" raw (29 bits > 2 bytes); the repeat: dynamic entry 62.
        val expected = bytes(0x82, 0x40, 0x80 or name.size) + name + bytes(0x02, '{'.code, '}'.code, 0x80 or 62)
        assertArrayEquals(expected, out.readByteArray())
        // Only x-custom enters the table, because ":method: GET" matched a static entry and the
        // repeat was emitted as an index.
        assertEquals(1, writer.entryCount)
        // Entry size is the 32-byte overhead plus name length 8 plus value length 2, giving 42.
        assertEquals(32 + 8 + 2, writer.tableSize)

        // A new value under the indexed name: 6-bit name index 62, then a 200-byte raw value
        // whose length takes the 7-bit prefix 127 and a continuation byte 73.
        writer.writeHeaders(headers("x-custom" to "{".repeat(200)))
        val long = out.readByteArray()
        // 0x40 or 62 gives 0x7E, a literal with indexing whose name index 62 fits the 6-bit prefix
        // (at most 63). For the length, 200 minus 127 leaves 73, which is below 128 and so needs
        // one continuation byte. The clear high bit on 0x7f marks the value as raw.
        assertArrayEquals(bytes(0x40 or 62, 0x7f, 73), long.copyOfRange(0, 3))
        // Three prefix bytes plus the 200 value bytes and nothing else, so the block holds exactly
        // one header.
        assertEquals(3 + 200, long.size)
    }

    @Test
    fun n1_hpackEvictsOldestPastCapacity() {
        val out = ByteSink()
        val writer = HpackWriter(out)
        // The capacity is set before any write, so the 100-byte limit applies from the first
        // entry.
        writer.capacity = 100
        // Each entry is 32 + 3 + 2 = 37 bytes; the third pushes the total to 111, evicting x-a.
        writer.writeHeaders(headers("x-a" to "{}", "x-b" to "{}", "x-c" to "{}"))
        out.readByteArray()
        // Two entries of 37 bytes remain, 74 in all, and x-a was the one dropped.
        assertEquals(2, writer.entryCount)
        assertEquals(74, writer.tableSize)
        // x-b is now second newest (63); x-a is written as a literal again ("x-a" raw: 18 bits).
        writer.writeHeaders(headers("x-b" to "{}", "x-a" to "{}"))
        // 0x80 or 63 gives 0xBF, an indexed field. x-c, added last, is 62, so x-b is 63. x-a is
        // then sent with 0x40 and a literal name of raw length 3, followed by a raw value of
        // length 2.
        val expected = bytes(0x80 or 63, 0x40, 3) + ascii("x-a") + bytes(2) + ascii("{}")
        assertArrayEquals(expected, out.readByteArray())
    }

    @Test
    fun n2_tlsWritersProduceTheWireBytes() {
        val sink = ByteSink()
        // Covers one-, two-, three- and four-byte UTF-8 sequences. The emoji's surrogate pair must
        // become a single four-byte sequence, not two three-byte ones.
        AppHelpers.writeUtf8(sink, "aé€😀")
        assertArrayEquals(bytes(0x61, 0xC3, 0xA9, 0xE2, 0x82, 0xAC, 0xF0, 0x9F, 0x98, 0x80), sink.readByteArray())
        // A high surrogate followed by a non-surrogate is written as '?' and encoding goes on
        // without throwing.
        AppHelpers.writeUtf8(sink, "a\uD800b")
        assertArrayEquals(ascii("a?b"), sink.readByteArray())

        // X has its top bit set (BigInteger adds a sign byte), Y is short: both padded to 32 bytes.
        val x = BigInteger.ONE.shiftLeft(255).add(BigInteger.valueOf(7))
        // x is 2^255 + 7. BigInteger.toByteArray gives 33 bytes with a leading zero, so the writer
        // must trim it to 32 (0x80, zeros, then 7), and must left-pad the one-byte 5.
        AppHelpers.writeEcPoint(sink, ECPoint(x, BigInteger.valueOf(5)), 256)
        val point = sink.readByteArray()
        // 66 bytes is one length byte, one format byte and two 32-byte coordinates. The first
        // byte, 65, counts the bytes after it, and 4 is the uncompressed-point format byte.
        assertEquals(listOf(66, 65, 4), listOf(point.size, point[0].toInt(), point[1].toInt()))
        assertArrayEquals(ByteArray(32).also { it[0] = 0x80.toByte(); it[31] = 7 }, point.copyOfRange(2, 34))
        assertArrayEquals(ByteArray(32).also { it[31] = 5 }, point.copyOfRange(34, 66))

        // The header is the type byte 1 followed by the length as 24-bit big-endian: 0x12, 0x34,
        // 0x56.
        AppHelpers.writeHandshakeHeader(sink, HandshakeKind.ClientHello, 0x123456)
        assertArrayEquals(bytes(1, 0x12, 0x34, 0x56), sink.readByteArray())
        try {
            // 1 shl 24 = 16777216 is one past the largest 24-bit value, so the writer throws and
            // puts the size in the message.
            AppHelpers.writeHandshakeHeader(sink, HandshakeKind.ClientHello, 1 shl 24)
            fail()
        } catch (e: TlsException) {
            assertEquals("TLS handshake size limit exceeded: 16777216", e.message)
        }

        // writeRecord suspends, hence runBlocking; the record is read back from channel.flushed,
        // which shows it was flushed and not just buffered.
        val channel = OutputChannel()
        runBlocking { AppHelpers.writeRecord(channel, TlsRecord(RecordType.Handshake, TlsVersion.TLS12, sinkOf(bytes(9, 8, 7)))) }
        // content type 22, version 3.3, length 3, then the payload
        assertArrayEquals(bytes(22, 3, 3, 0, 3, 9, 8, 7), channel.flushed.readByteArray())
    }

    @Test
    fun n3_stringsDecodeAndEncodeByCharset() {
        assertEquals("héllo", AppHelpers.decodeString(sinkOf("héllo".toByteArray(Charsets.UTF_8)), Charsets.UTF_8))
        // Under ISO-8859-1 the single byte 0xE9 decodes to é, where UTF-8 would need two bytes.
        assertEquals("é", AppHelpers.decodeString(sinkOf(bytes(0xE9)), Charsets.ISO_8859_1))
        assertArrayEquals(bytes(0x68, 0xC3, 0xA9), AppHelpers.encodeString("hé", Charsets.UTF_8))
        assertArrayEquals(bytes(0x68, 0xE9), AppHelpers.encodeString("hé", Charsets.ISO_8859_1))
        try {
            // 0x80 is outside ASCII. decodeString reports the error instead of substituting a
            // character.
            AppHelpers.decodeString(sinkOf(bytes(0x80)), Charsets.US_ASCII)
            fail()
        } catch (expected: CharacterCodingException) {
        }
        try {
            // Unlike writeUtf8, which wrote '?' for a lone surrogate, encodeString throws on the
            // same input.
            AppHelpers.encodeString("a\uD800", Charsets.UTF_8)
            fail()
        } catch (expected: CharacterCodingException) {
        }
    }

    @Test
    fun n4_readFromSourceCopiesWhatFitsThenEnds() {
        // The source holds bytes 0 through 9 and is read across three calls.
        val source = ek5(sinkOf(ByteArray(10) { it.toByte() }))
        val first = ByteBuffer.allocate(4)
        // The count returned is what was copied, here limited by the buffer's remaining 4.
        assertEquals(4, AppUtils.readFromSource(source, first))
        assertArrayEquals(bytes(0, 1, 2, 3), first.array())
        val rest = ByteBuffer.allocate(16)
        // Only 6 bytes are left, so the result is 6 even though the buffer has room for 16.
        assertEquals(6, AppUtils.readFromSource(source, rest))
        assertArrayEquals(bytes(4, 5, 6, 7, 8, 9), rest.array().copyOf(6))
        // An exhausted source gives -1, like a channel read at end of stream.
        assertEquals(-1, AppUtils.readFromSource(source, ByteBuffer.allocate(4)))
    }

    @Test
    fun n5_md5HexAndBase64() {
        // RFC 1321 and RFC 4648 test vectors
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUtils.md5Hex("abc"))
        // Padding follows the input length: one byte gets "==", two get "=", and three get none.
        assertEquals("Zg==", AppUtils.base64Encode(ascii("f")))
        assertEquals("Zm8=", AppUtils.base64Encode(ascii("fo")))
        assertEquals("Zm9v", AppUtils.base64Encode(ascii("foo")))
        assertEquals("Zm9vYmFy", AppUtils.base64Encode(ascii("foobar")))
    }

    /**
     * Computes the expected cache file name independently of AppUtils, as lowercase hex with two
     * digits per byte of the UTF-8 text.
     */
    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test
    fun n6_cacheResponseStoresBodyUnderKeyHash() = runBlocking {
        // The test does not create the "cache" subdirectory; it exists only once something under
        // test writes into it.
        val dir = File(Files.createTempDirectory("net").toFile(), "cache")
        val plugin = CachePlugin(ec1(dir), 1000L)
        fun response(form: Map<String, String>, body: String) = n72(
            ClientCall(SentRequest(RequestUrl("https://example.com/api"), FormParams(form))),
            sinkOf(body.toByteArray()), 200, 10L, 20L, "HTTP/1.1", mapOf("a" to listOf("b")),
        )
        // The key is the URL with each form parameter appended after a '?', bizContent before
        // accessToken. The file is named by the MD5 hex of that key.
        val cached = plugin.cacheResponse(response(mapOf("bizContent" to "q", "accessToken" to "t"), "payload"), plugin.cacheDir)
        val file = File(dir, md5("https://example.com/api?bizContent=q?accessToken=t"))
        assertArrayEquals("payload".toByteArray(), file.readBytes())
        // The returned object carries the same bytes that were written to disk, along with the
        // status and URL.
        assertArrayEquals("payload".toByteArray(), cached.body)
        assertTrue(cached.status == 200 && cached.url.x.value == "https://example.com/api")

        // Without bizContent the key, and so the file name, differs. The earlier file is not
        // overwritten.
        plugin.cacheResponse(response(mapOf("accessToken" to "t"), "two"), plugin.cacheDir)
        assertEquals("two", File(dir, md5("https://example.com/api?accessToken=t")).readText())
    }

    /**
     * Serves reads from an in-memory buffer and records close, so the test can see that the
     * statement closed the body after saving it.
     */
    private class TrackedSource(data: String) : DataSource {
        val buffer = ByteSink().apply { write(data.toByteArray()) }
        var closed = false
        override fun read(sink: ByteSink, byteCount: Long) = buffer.read(sink, byteCount)
        override fun close() {
            closed = true
        }
    }

    /**
     * Set by the root continuation when a suspended execute finally resumes it.
     */
    private var resumed: Any? = null
    /**
     * The outermost frame; getOrThrow rethrows a failure, so only a successful value reaches
     * resumed.
     */
    private val root = object : Continuation<Any?> {
        override val context: CoroutineContext get() = EmptyCoroutineContext
        override fun resumeWith(result: Result<Any?>) {
            resumed = result.getOrThrow()
        }
    }

    @Test
    fun n7_statementExecutesSavesBodyAndCompletesJob() {
        val template = RequestBuilder().apply { url = "https://example.com/a"; headers["h"] = mutableListOf("v") }
        var task = CompletableTask()
        val body = TrackedSource("abc")
        var seen: RequestBuilder? = null
        // task is read when execute runs, so reassigning it later gives the second call a fresh
        // job.
        val executor = object : RequestExecutor {
            override fun execute(request: RequestBuilder, continuation: Continuation<Any?>): Any? {
                seen = request
                return ClientCall(null).also { it.responseValue = ResponseHandle(it, task, body) }
            }
        }
        val statement = MultiTypeHolder(template, executor)
        assertEquals("HttpStatement[https://example.com/a]", statement.toString())
        // With nothing to wait for, execute returns the response directly instead of
        // COROUTINE_SUSPENDED.
        val response = statement.execute(SuspendContinuation(root)) as ResponseHandle
        // The executor gets a copy with equal url and headers, never the template itself.
        assertTrue(seen !== template && seen!!.url == template.url && seen!!.headers == template.headers)
        // The body was read into memory before execute returned, so it stays readable after the
        // source is closed.
        assertEquals("abc", String(of3.N(response.body()!!).readByteArray()))
        assertTrue(body.closed)
        assertTrue(task.job.isCompleted)

        // A running child job makes the cleanup wait; its end resumes both frames and the
        // caller gets the saved response (not the cleanup's placeholder).
        task = CompletableTask()
        // A child job keeps task.job from completing until the child ends.
        val child = Job(task.job)
        assertSame(COROUTINE_SUSPENDED, statement.execute(SuspendContinuation(root)))
        // Completing the child lets the parent finish. That resumes the suspended frames, and root
        // receives the saved ResponseHandle.
        child.complete()
        assertTrue((resumed as ResponseHandle).call != null && task.job.isCompleted)

        // The thrown CancellationException wraps an IOException, and the caller must see the
        // IOException, not the cancellation.
        val failing = object : RequestExecutor {
            override fun execute(request: RequestBuilder, continuation: Continuation<Any?>): Any? =
                throw CancellationException("cancelled").apply { initCause(IOException("refused")) }
        }
        try {
            MultiTypeHolder(template, failing).execute(SuspendContinuation(root))
            fail()
        } catch (e: IOException) {
            assertEquals("refused", e.message)
        }
    }

    @Test
    fun n8_pluginMakesFreshConfigAndInstallsHooksInOrder() {
        val installed = ArrayList<String>()
        val close = Any()
        // Receives the builder as Any? and casts it, then adds two hooks in order and sets
        // onClose.
        val body = { builder: Any? ->
            builder as PluginBuilder
            builder.hooks.add(HookBinding({ _, handler -> installed.add("first $handler") }, "h1"))
            builder.hooks.add(HookBinding({ _, handler -> installed.add("second $handler") }, "h2"))
            builder.onClose = close
        }
        val plugin = MultiTypeHolder2("Cache", Producer { StringBuilder() }, body)
        assertEquals("Cache", plugin.getKey().name)
        val passed = ArrayList<Any?>()
        // createInstance hands each new config to the block, so passed[0] is the config stored in
        // one.
        val one = plugin.createInstance { passed.add(it) } as PluginInstance
        val two = plugin.createInstance { passed.add(it) } as PluginInstance
        assertSame(passed[0], one.config)
        // The producer runs per instance, so two instances never share a config.
        assertTrue(one.config !== two.config)
        assertSame(plugin.getKey(), one.key)
        // collectInto runs the body, then installs the hooks in the order they were added, passing
        // each its handler.
        plugin.collectInto(one, PluginHost())
        assertEquals(listOf("first h1", "second h2"), installed)
        assertSame(close, one.onClose)
    }

    @Test
    fun n9_requestAndTextHelpers() {
        val request = f72()
        // The null value for "b" is skipped. The other pairs become "name=value" entries under
        // Cookie in insertion order.
        AppUtils.addCookies(request, linkedMapOf("a" to "1", "b" to null, "c" to "3"))
        assertEquals(listOf("a=1", "c=3"), request.c.values["Cookie"])
        val map = AppUtils.toStringMap(rm2(mapOf("s" to cm2("""say "hi"\""" + "\n\u0001", true), "n" to cm2("1", false))))
        assertEquals(mapOf("s" to """"say \"hi\"\\\n\u0001"""", "n" to "1"), map)
        val made = AppUtils.createWithDefaults(t44(), ln1())
        assertTrue(made.logName == null && made.config == null)

        val text = StringBuilder()
        // A null value is written as "null", a char and an Int by their plain text, and with a
        // transform the lambda's result is used.
        AppUtils.appendValue(text, null, null)
        AppUtils.appendValue(text, 'c', null)
        AppUtils.appendValue(text, 5, null)
        AppUtils.appendValue(text, 5) { "<$it>" }
        assertEquals("nullc5<5>", text.toString())
        // setLength(0) clears the earlier text. The descriptors are then [[I, Ljava/lang/String;
        // and Z.
        AppHelpers.appendTypeDescriptor(text.apply { setLength(0) }, Array<IntArray>::class.java)
        AppHelpers.appendTypeDescriptor(text, String::class.java)
        AppHelpers.appendTypeDescriptor(text, Boolean::class.javaPrimitiveType!!)
        assertEquals("[[ILjava/lang/String;Z", text.toString())

        // The first argument is how many elements to check. With 1 only index 0 is examined, so
        // the null at index 1 passes.
        AppHelpers.checkElementsNotNull(1, arrayOf("a", null))
        try {
            AppHelpers.checkElementsNotNull(2, arrayOf("a", null))
            fail()
        } catch (e: NullPointerException) {
            assertEquals("at index 1", e.message)
        }

        val parser = Xml.newPullParser()
        parser.setInput(StringReader("<item name=\"n\" id=\"7\"/>"))
        // The first next() reaches the start tag of the self-closing element; the second reaches
        // its matching end tag.
        parser.next()
        assertTrue(AppHelpers.isStartTag(parser, "item"))
        assertFalse(AppHelpers.isEndTag(parser, "item"))
        assertEquals("7", AppHelpers.attributeValue(parser, "id"))
        assertNull(AppHelpers.attributeValue(parser, "other"))
        parser.next()
        assertTrue(AppHelpers.isEndTag(parser, "item"))
    }

    @Test
    fun n10_streamsTimeoutLockAndCancel() {
        val codecSink = ByteSink()
        // The codec reads responses from "resp" and writes requests into codecSink; both are
        // reached through the holder.
        val holder = MultiTypeHolder(StreamOwner(StreamCodec(sinkOf(ascii("resp")), codecSink)))
        val read = ByteSink()
        // Asked for 100 bytes, read returns 4, the number available.
        assertEquals(4L, holder.getWrapped().read(read, 100))
        assertEquals("resp", String(read.readByteArray()))
        holder.getSource().write(sinkOf(ascii("req")), 3)
        assertEquals("req", String(codecSink.readByteArray()))

        val written = ByteArrayOutputStream()
        // The bundle wraps java.io streams: input() writes into the output stream and output()
        // reads from the input stream.
        val pair = MultiTypeHolder2(DataBundle(SinkHandle(written), SourceHandle(ByteArrayInputStream(ascii("in")))))
        pair.input().write(sinkOf(ascii("out")), 3)
        assertEquals("out", written.toString())
        val got = ByteSink()
        assertEquals(2L, pair.output().read(got, 10))
        assertEquals("in", String(got.readByteArray()))

        val timeout = NoOpTimeout()
        // deadline returns its own receiver, so calls can be chained.
        assertSame(timeout, timeout.deadline(5L))

        val dir = Files.createTempDirectory("lock").toFile()
        // The "sub" directory does not exist yet.
        val lock = MultiTypeHolder(File(dir, "sub/data").path)
        // Locking creates the missing parent and a data.lck file beside the given path.
        lock.lock()
        assertTrue(File(dir, "sub/data.lck").exists())
        try {
            (lock.secondary as FileChannel).tryLock()
            fail()
        } catch (expected: OverlappingFileLockException) {
        }
        // blocker is a regular file, so no directory can be made beneath it. lock fails with an
        // IllegalStateException naming the .lck path.
        val blocker = File(dir, "file").apply { writeText("x") }
        try {
            MultiTypeHolder(File(blocker, "data").path).lock()
            fail()
        } catch (e: IllegalStateException) {
            assertEquals("Unable to lock file: '" + File(blocker, "data").path + ".lck'.", e.message)
        }

        var aborted = 0
        // cancel on a fresh holder calls abort exactly once.
        MultiTypeHolder(Abortable { aborted++ }).cancel()
        assertEquals(1, aborted)
        val done = MultiTypeHolder(Abortable { aborted++ })
        (done.secondary as AtomicCounter).compareAndSet(0, 1)
        done.cancel()
        assertEquals(1, aborted)
    }

    @Test
    fun n11_fetchHoldsSharedAndKeyedPermits() = runBlocking {
        val log = ArrayList<String>()
        val gate = CompletableDeferred<Unit>()
        // Logs each call's key and options, fails when the deadline is 0 and otherwise waits on
        // the gate.
        val engine = object : FetchEngine {
            override suspend fun fetch(key: FetchKey, options: FetchOptions): FetchResult {
                log.add("${key.value} ${options.enabled} ${options.limit} ${options.deadline}")
                if (options.deadline == 0L) throw IOException("failed")
                gate.await()
                return FetchResult(key, "ok")
            }
        }
        // 2 is the total number of permits shared across all keys.
        val holder = MultiTypeHolder2(engine, 2)
        try {
            // The error thrown inside fetch reaches the caller unchanged, and its permits are
            // released.
            holder.fetch(FetchKey("a"), OptionsBlock { it.deadline = 0L })
            fail()
        } catch (e: IOException) {
            assertEquals("failed", e.message)
        }
        // Both permits came back. Two in all, one per key: the second "a" waits for its key,
        // "b" for the pool, until the first "a" ends.
        val calls = listOf("a", "a", "b").map { k -> async { holder.fetch(FetchKey(k), OptionsBlock { it.deadline = 5L }) } }
        // yield lets the async calls run until each one suspends. Only the first "a" gets into the
        // engine; the defaults show enabled true and limit -1.
        yield()
        assertEquals(listOf("a true -1 0", "a true -1 5"), log)
        gate.complete(Unit)
        // The timeout makes the test fail rather than hang if a permit is never returned.
        withTimeout(5000) { calls.awaitAll() }
        // Once the first "a" finishes, the waiting "a" and then "b" run, in that order.
        assertEquals(listOf("a true -1 5", "b true -1 5"), log.drop(2))
    }

    /**
     * Records "start-end" for each match and returns true, so matching continues.
     */
    private class Recorder : EmojiCallback {
        val matches = ArrayList<String>()
        override fun handleEmoji(text: CharSequence, start: Int, end: Int, glyph: EmojiGlyph): Boolean {
            matches.add("$start-$end")
            return true
        }
        override fun getResult(): Any? = matches
    }

    @Test
    fun n12_emojiMatchingGlyphCacheAndSpans() {
        val grin = EmojiInfo()
        val family = EmojiInfo()
        fun node(emoji: EmojiInfo?, vararg next: kotlin.Pair<Int, EmojiTrieNode>) =
            EmojiTrieNode().also { it.emoji = emoji; it.children = hashMapOf(*next) }
        // 😀, and the family: man, ZWJ, woman
        val trie = node(null, 0x1F600 to node(grin), 0x1F468 to node(null, 0x200D to node(null, 0x1F469 to node(family))))
        // Counts hasGlyph calls to show when the paint's answer is reused.
        var paintChecks = 0
        val paint = object : TextPaint() {
            override fun hasGlyph(string: String): Boolean {
                paintChecks++
                return string == "\uD83D\uDE00"
            }
        }
        // The set given last holds code-point sequences to exclude; here it is empty.
        val processor = MultiTypeHolder2(DataBundle(trie, null), MultiCallback(13), GlyphChecker(paint), emptySet<Any>())
        // "a" 😀 "b" then the ZWJ family at the end of the text (UTF-16 indexes)
        val text = "a\uD83D\uDE00b\uD83D\uDC68\u200D\uD83D\uDC69"
        // UTF-16 indexes: 😀 spans 1–3 and the family spans 4–9 (2 + 1 + 2 units), running to the
        // end of the text.
        assertEquals(listOf("1-3", "4-9"), processor.processEmojis(text, 0, text.length, Int.MAX_VALUE, true, Recorder()))
        // A limit of 1 stops after the first match.
        assertEquals(listOf("1-3"), processor.processEmojis(text, 0, text.length, 1, true, Recorder()))
        // Without the skip flag, 😀 (drawn by the paint) is passed over.
        assertEquals(listOf("4-9"), processor.processEmojis(text, 0, text.length, Int.MAX_VALUE, false, Recorder()))
        processor.processEmojis(text, 0, text.length, Int.MAX_VALUE, false, Recorder())
        // After four calls the paint was asked only twice, once per emoji, because each answer is
        // kept in the EmojiInfo flags.
        assertEquals(2, paintChecks)
        // Flags are 2 for the emoji the paint draws and 1 for the one it does not.
        assertEquals(listOf(2, 1), listOf(grin.flags, family.flags))

        // An exclusion set marks 😀 with bit 4 during construction.
        MultiTypeHolder2(DataBundle(trie, null), MultiCallback(13), GlyphChecker(paint), setOf(intArrayOf(0x1F600)))
        // 6 is the stored 2 with bit 4 added, so the earlier glyph answer survives.
        assertEquals(6, grin.flags)

        // The holder's span callback: the excluded 😀 gets no span, the family one on a spannable copy.
        val built = processor.processEmojis(text, 0, text.length, Int.MAX_VALUE, true, MultiTypeHolder(null, null, 0)) as SpannableHolder
        val placed = built.getSpans(0, built.length, EmojiGlyphSpan::class.java)
        // Only one span was placed, from 4 to 9.
        assertEquals(listOf(4, 9), placed.flatMap { listOf(built.getSpanStart(it), built.getSpanEnd(it)) })
    }

    @Test
    fun n13_namedListToString() {
        // The constructor creates the head LinkedEntry. Printing starts from the entry after it,
        // so the head's own value never appears.
        val holder = MultiTypeHolder2(26, "name")
        val a = LinkedEntry(23, false).apply { value = "a" }
        val b = LinkedEntry(23, false).apply { value = intArrayOf(1, 2) }
        (holder.secondary as LinkedEntry).next = a
        a.next = b
        // Entries are joined with ", " inside braces after the name, and the IntArray is printed
        // by content as [1, 2].
        assertEquals("name{a, [1, 2]}", holder.toString())
        // With nothing after the head, only empty braces follow the name.
        assertEquals("name{}", MultiTypeHolder2(26, "name").toString())
    }
}
