package unnamed

import android.media.AudioAttributes
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.session.PlaybackState
import android.os.Bundle
import android.os.RemoteException
import android.support.v4.media.MediaDescriptionCompat
import com.lanvito.kanade.proto.MediaItemDataProto
import com.lanvito.kanade.proto.Playlist
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    // ---- M1: the player queue ----

    private fun recordingPlayer(): kotlin.Pair<wa4, MutableList<List<Int>>> {
        val player = wa4()
        val log = ArrayList<List<Int>>()
        player.u(object : PlayerListener {
            override fun onEvents(player: wa4, events: ta4) {
                log.add((0 until events.a.size()).map { events.a.get(it) })
            }
        })
        return player to log
    }

    @Test
    fun startPlaybackSetsMetadataItemsSeekPlayPrepareInOrder() {
        val (player, events) = recordingPlayer()
        val items = arrayListOf(MediaEntry("a"), MediaEntry("b"), MediaEntry("c"))
        AppHelpers.startPlayback(player, items, 2)
        // metadata (15), timeline + item (0, 1), seek (1, 11), play-when-ready (5), state (4)
        assertEquals(listOf(listOf(15), listOf(0, 1), listOf(1, 11), listOf(5), listOf(4)), events)
        assertEquals("NORMAL", player.playlistMetadata!!.title)
        assertEquals(PlaylistType.NORMAL, AppHelpers.readPlaylistType(player.playlistMetadata!!))
        assertEquals(listOf("a", "b", "c"), AppHelpers.collectQueueItems(player).map { it.mediaId })
        assertEquals(2, player.currentIndex)
        assertTrue(player.playWhenReady)
        assertEquals(3, player.playbackState)
    }

    @Test
    fun roamingPlaybackFillsExtrasAndDefaultsANullSource() {
        val (player, events) = recordingPlayer()
        AppHelpers.startRoamingPlayback(player, arrayListOf(MediaEntry("x")), null)
        val extras = player.playlistMetadata!!.extras!!
        assertEquals("PRIVATE_ROAMING", extras.getString("playlistType"))
        assertEquals("DEFAULT", extras.getString("code"))
        assertEquals("NONE", extras.getString("sourceType"))
        assertEquals("", extras.getString("sourceIds"))
        assertEquals(PlaylistType.PRIVATE_ROAMING, AppHelpers.readPlaylistType(player.playlistMetadata!!))
        // No seek without a start index.
        assertEquals(listOf(listOf(15), listOf(0, 1), listOf(5), listOf(4)), events)

        val source = RoamingSource(RoamingSource.Code.DEFAULT, RoamingSource.SourceType.PLAYLIST, "7,9")
        val roaming = AppHelpers.buildRoamingMetadata(source).extras!!
        assertEquals("PLAYLIST", roaming.getString("sourceType"))
        assertEquals("7,9", roaming.getString("sourceIds"))
    }

    @Test
    fun readPlaylistTypeDefaultsAndRejectsUnknownNames() {
        assertEquals(PlaylistType.NORMAL, AppHelpers.readPlaylistType(PlaylistMetadata(MetadataBuilder())))
        val builder = MetadataBuilder()
        builder.extras = Bundle().apply { putString("playlistType", "SHUFFLED") }
        assertThrows(IllegalArgumentException::class.java) { AppHelpers.readPlaylistType(PlaylistMetadata(builder)) }
    }

    // ---- M2, M3: decoders ----

    private class LineParser : TextParser {
        var resets = 0
        override fun reset() {
            resets++
        }

        override fun parse(data: ByteArray, offset: Int, length: Int): ParsedText {
            val text = String(data, offset, length, Charsets.UTF_8)
            if (text == "!") throw TextDecodeError("bad sample", null)
            return ParsedText(text.split("\n"))
        }
    }

    @Test
    fun byteArrayDecoderParsesTheSampleWithItsTimes() {
        val parser = LineParser()
        val decoder = ByteArrayDecoder(parser)
        val input = decoder.availableInputs[0] as TextInputBuffer
        assertEquals(1024, input.data!!.capacity())
        input.data!!.put("one\ntwo".toByteArray()).flip()
        input.timeUs = 5000L
        input.subsampleOffsetUs = Long.MAX_VALUE
        val output = decoder.createOutputBuffer() as TextOutputBuffer
        output.skipped = true
        assertNull(decoder.decode(input, output, true))
        assertEquals(listOf("one", "two"), output.subtitle!!.cues)
        assertEquals(5000L, output.timeUs)
        // An unset subsample offset falls back to the sample time; a set one is kept.
        assertEquals(5000L, output.subsampleOffsetUs)
        assertFalse(output.skipped)
        assertEquals(1, parser.resets)

        input.subsampleOffsetUs = 200L
        decoder.decode(input, output, false)
        assertEquals(200L, output.subsampleOffsetUs)
        assertEquals(1, parser.resets)

        input.data!!.clear()
        input.data!!.put("!".toByteArray()).flip()
        assertEquals("bad sample", decoder.decode(input, output, false)!!.message)
        assertEquals("Unexpected decode error", decoder.createUnexpectedDecodeException(RuntimeException()).message)
    }

    @Test
    fun appUtilsDecodeNeedsAWholeArrayBufferAtZero() {
        val utils = object : AppUtils() {
            override fun decodeBuffer(input: hi3, buffer: ByteBuffer): gi3 = gi3(listOf(buffer.remaining()))
        }
        assertEquals(listOf(3), utils.decode(hi3(ByteBuffer.wrap(byteArrayOf(1, 2, 3)))).entries)
        val moved = ByteBuffer.wrap(byteArrayOf(1, 2, 3)).apply { position(1) }
        assertThrows(IllegalArgumentException::class.java) { utils.decode(hi3(moved)) }
        assertThrows(IllegalArgumentException::class.java) { utils.decode(hi3(ByteBuffer.allocateDirect(3))) }
    }

    // ---- M4: media controller ----

    private val context get() = org.robolectric.RuntimeEnvironment.getApplication()

    @Test
    fun queueCommandsGoToTheSessionOnlyWhenItHandlesQueues() {
        val token = SessionToken()
        val holder = MultiTypeHolder(context, token)
        val description = QueueItemDescription("m1", "Song")
        val refused = assertThrows(UnsupportedOperationException::class.java) { holder.addQueueItemAt(description, 2) }
        assertEquals("This session doesn't support queue management operations", refused.message)
        assertThrows(UnsupportedOperationException::class.java) { holder.removeQueueItem(description) }
        assertTrue(token.commands.isEmpty())

        token.flags = 4L
        holder.addQueueItemAt(description, 2)
        holder.removeQueueItem(description)
        val (add, addArgs) = token.commands[0]
        assertEquals("android.support.v4.media.session.command.ADD_QUEUE_ITEM_AT", add)
        assertEquals(2, addArgs!!.getInt("android.support.v4.media.session.command.ARGUMENT_INDEX"))
        @Suppress("DEPRECATION")
        val sent = addArgs.getParcelable<MediaDescriptionCompat>("android.support.v4.media.session.command.ARGUMENT_MEDIA_DESCRIPTION")!!
        assertEquals("m1", sent.mediaId)
        assertEquals("Song", sent.title)
        assertEquals("android.support.v4.media.session.command.REMOVE_QUEUE_ITEM", token.commands[1].first)
    }

    @Test
    fun playbackStateComesFromTheBinderFirstThenTheController() {
        val fromBinder = PlaybackSnapshot(6, 10L, 1f, 0L)
        assertSame(fromBinder, MultiTypeHolder(context, SessionToken(object : SessionBinder {
            override fun getPlaybackState() = fromBinder
        })).getPlaybackState())

        val dead = SessionToken(object : SessionBinder {
            override fun getPlaybackState(): PlaybackSnapshot = throw RemoteException()
        })
        val holder = MultiTypeHolder(context, dead)
        assertNull(holder.getPlaybackState())
        dead.playbackState = PlaybackState.Builder().setState(3, 1500L, 2f).build()
        val state = holder.getPlaybackState()!!
        assertEquals(3, state.state)
        assertEquals(1500L, state.position)

        assertNull(holder.getPlaybackInfo())
        val attributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()
        dead.playbackInfo = ControllerPlaybackInfo(2, attributes, 1, 15, 7, "vol")
        val info = holder.getPlaybackInfo()!!
        assertEquals(listOf(2, 1, 15, 7), listOf(info.playbackType, info.volumeControl, info.maxVolume, info.currentVolume))
        assertSame(attributes, info.audioAttributes!!.attributes)
        assertEquals("vol", info.volumeControlId)
        assertTrue(holder.getTransportControls() is ControlsWrapperApi29)
    }

    @Test
    fun applyListenerAndPermissionGoToTheirParts() {
        val upper = object : Transformer {
            override fun apply(input: Any?): Any? = (input as String).uppercase()
        }
        assertEquals("AB", MultiTypeHolder(ControlsWrapper(upper), null, 0).apply("ab"))

        val registry = ListenerRegistry()
        val listener = object : SessionListener {}
        val holder = MultiTypeHolder(null, registry, 0)
        holder.setListener(listener)
        holder.setListener(null)
        assertEquals(listOf(listener), registry.listeners)
        assertNull(holder.primary)

        val permissions = MultiTypeHolder(context, null, 0)
        val caller = RemoteCaller(context.packageName, 10, android.os.Process.myUid())
        assertFalse(permissions.hasPermission(caller, android.Manifest.permission.CAMERA))
        org.robolectric.Shadows.shadowOf(context).grantPermissions(10, caller.uid, android.Manifest.permission.CAMERA)
        assertTrue(permissions.hasPermission(caller, android.Manifest.permission.CAMERA))
    }

    // ---- M5: audio stages, loader, DRM request, extractor choice ----

    @Test
    fun stagesAreAppendedAndTheLoaderThreadIsNamed() {
        val own = arrayOf<AudioStage>(SilenceStage(), SilenceStage(), SilenceStage())
        val stages = MultiTypeHolder2(own)
        val all = stages.primary as Array<*>
        assertEquals(5, all.size)
        assertSame(own[2], all[2])
        assertSame(stages.secondary, all[3])
        val speed = all[4] as SpeedStage
        assertEquals(1f, speed.speed)
        assertSame(AudioFormatInfo.unset, speed.formatOutPending)

        val loader = MultiTypeHolder2(7, "Source")
        assertEquals(2, loader.kind)
        val name = arrayOfNulls<String>(1)
        val done = CountDownLatch(1)
        (loader.primary as ManagedExecutor).execute {
            name[0] = Thread.currentThread().name
            done.countDown()
        }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals("ExoPlayer:Loader:Source", name[0])
        (loader.primary as ManagedExecutor).release()
    }

    @Test
    fun buildRequestCopiesSettingsAndRejectsOtherTrackTypes() {
        val keySet = byteArrayOf(1, 2)
        val scheme = UUID(1L, 2L)
        val settings = DrmSettings(
            scheme, android.net.Uri.parse("https://license.example/k"), DrmHeaders(mapOf("a" to "1", "b" to "2")),
            multiSession = true, trackTypes = listOf(2, 1), keySetId = keySet,
        )
        val controller = MultiTypeHolder2.buildRequest(settings)
        assertEquals(mapOf("a" to "1", "b" to "2"), controller.callback.requestHeaders)
        assertEquals("https://license.example/k", controller.callback.defaultLicenseUrl)
        assertArrayEquals(intArrayOf(2, 1), controller.useDrmSessionsForClearContentTrackTypes)
        assertTrue(controller.multiSession)
        assertArrayEquals(keySet, controller.keySetId)
        assertNotSame(keySet, controller.keySetId)

        assertThrows(IllegalArgumentException::class.java) {
            MultiTypeHolder2.buildRequest(DrmSettings(scheme, trackTypes = listOf(1, 3)))
        }
    }

    private class BytesSource(private val bytes: ByteArray) : StreamSource {
        private var at = 0
        override fun read(target: ByteArray, offset: Int, length: Int): Int {
            if (at == bytes.size) return -1
            val n = minOf(length, bytes.size - at)
            System.arraycopy(bytes, at, target, offset, n)
            at += n
            return n
        }
    }

    private open class MagicExtractor(private val magic: String) : StreamExtractor {
        var output: ExtractorOutputSink? = null
        override fun sniff(input: StreamInput): Boolean {
            val head = ByteArray(magic.length)
            input.peekFully(head, 0, head.size)
            return String(head) == magic
        }

        override fun sniffFailures(): List<Any?> = listOf("no $magic")
        override fun init(output: ExtractorOutputSink) {
            this.output = output
        }
    }

    private class OggReader : MagicExtractor("OggS")
    private class FlacReader : MagicExtractor("fLaC")
    private class LongHeaderReader : MagicExtractor("0123456789")

    private fun extractorHolder(vararg extractors: StreamExtractor) = MultiTypeHolder2(object : ExtractorFactory {
        override fun createExtractors(uri: android.net.Uri?, responseHeaders: Map<String, List<String>>) =
            arrayOf(*extractors)
    }, null, null, 0)

    @Test
    fun sniffingPicksTheMatchingExtractorOrNamesThemAll() {
        val sink = object : ExtractorOutputSink {}
        val uri = android.net.Uri.parse("file:///a")
        val flac = FlacReader()
        val holder = extractorHolder(LongHeaderReader(), OggReader(), flac)
        assertEquals(-1L, holder.currentPosition())
        holder.prepareExtractor(BytesSource("fLaC....".toByteArray()), uri, emptyMap(), 12L, -1L, sink)
        assertSame(flac, holder.secondary)
        assertSame(sink, flac.output)
        assertEquals(12L, holder.currentPosition())

        // A single candidate is taken without sniffing.
        val only = OggReader()
        extractorHolder(only).prepareExtractor(BytesSource(ByteArray(0)), uri, emptyMap(), 0L, -1L, sink)
        assertSame(sink, only.output)

        val failure = assertThrows(UnreadableStreamException::class.java) {
            extractorHolder(OggReader(), FlacReader()).prepareExtractor(BytesSource("RIFF".toByteArray()), uri, emptyMap(), 0L, -1L, sink)
        }
        assertEquals("None of the available extractors (OggReader, FlacReader) could read the stream.", failure.message)
        assertEquals(listOf("no OggS", "no fLaC"), failure.sniffFailures)
    }

    // ---- M6: sessions, draw params, media descriptors ----

    @Test
    fun newLoudnessControllerDropsRefusedCodecs() {
        val config = ShadowMediaCodec.CodecConfig(64, 64) { _, _ -> }
        for ((name, encoder) in listOf("aac.decoder" to false, "opus.encoder" to true)) {
            val mime = if (encoder) "audio/opus" else "audio/mp4a-latm"
            if (encoder) ShadowMediaCodec.addEncoder(name, config) else ShadowMediaCodec.addDecoder(name, config)
            val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createAudioFormat(mime, 44100, 2)).setIsEncoder(encoder).build()
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder).setCapabilities(caps).build())
        }
        val aac = MediaCodec.createByCodecName("aac.decoder")
        aac.configure(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), null, null, 0)
        val opus = MediaCodec.createByCodecName("opus.encoder")
        opus.configure(MediaFormat.createAudioFormat("audio/opus", 44100, 2), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        val holder = MultiTypeHolder2(hashSetOf(aac, opus), null, null, 0)
        holder.resetController(7)
        // The encoder gives no loudness information, so the controller refuses it.
        assertEquals(setOf(aac), holder.primary)
        val first = holder.tertiary as LoudnessCodecController
        holder.resetController(8)
        assertNotSame(first, holder.tertiary)
        holder.removeCodec(opus)
        holder.removeCodec(aac)
        assertTrue((holder.primary as Set<*>).isEmpty())
    }

    @Test
    fun releaseDecrementsTheRecordCount() {
        val registry = SessionRegistry()
        val handle = SessionHandle()
        val record = SessionRecord().apply { refCount = 2 }
        registry.records[handle] = record
        val holder = MultiTypeHolder2(registry, handle)
        val token = SessionToken()
        @Suppress("UNCHECKED_CAST")
        (holder.primary as HashMap<Any?, Any?>)[token] = handle
        holder.release(token)
        assertEquals(1, record.refCount)
        assertTrue(registry.records.containsKey(handle))
        assertThrows(NullPointerException::class.java) { holder.release(token) }
    }

    @Test
    fun descriptorAndDrawHostSlots() {
        val uri = android.net.Uri.parse("content://x")
        val both = MultiTypeHolder2(MediaDescriptor(byteArrayOf(9), uri), null)
        assertEquals(listOf(8, 9, uri), listOf(both.kind, (both.primary as ByteArray)[0].toInt(), both.secondary))
        val host = DrawHost()
        MultiTypeHolder2(host).setDuration(42L)
        assertEquals(42L, host.params.duration)
    }

    // ---- M7: stored playlists ----

    private fun bytes(vararg parts: Any): ByteArray {
        val out = ByteArrayOutputStream()
        for (p in parts) when (p) {
            is Int -> out.write(p)
            is String -> out.write(p.toByteArray())
            is ByteArray -> out.write(p)
        }
        return out.toByteArray()
    }

    /** A length-delimited field: tag byte, one-byte length, body. */
    private fun field(tag: Int, body: Any) = (if (body is String) body.toByteArray() else body as ByteArray).let { bytes(tag, it.size, it) }

    private fun named(id: String, name: String) = bytes(field(0x0a, id), field(0x12, name))

    private val itemBytes = bytes(
        field(0x0a, "s1"),
        field(0x12, named("a1", "Ann")), field(0x12, named("a2", "Bob")),
        field(0x1a, named("al", "Alb")),
        0x20, 0x80, 0xd3, 0x0e, // duration 240000
        field(0x2a, "Song"), field(0x32, "u"),
        0x38, 1, 0x40, 1, 0x48, 0,
        0x78, 5, // field 15 is unknown and skipped
        0x50, 8, field(0x5a, "alg"),
    )

    private fun checkItem(item: MediaItemDataProto) {
        assertEquals("s1", item.id)
        assertEquals(listOf("a1" to "Ann", "a2" to "Bob"), item.artistsList.map { it.id to it.name })
        assertTrue(item.hasAlbum())
        assertEquals("Alb", item.album.name)
        assertEquals(240000L, item.duration)
        assertEquals(listOf("Song", "u", "alg"), listOf(item.title, item.coverImgUrl, item.alg))
        assertEquals(listOf(true, true, false), listOf(item.liked, item.vipPlayFlag, item.payPlayFlag))
        assertEquals(8, item.songFee)
    }

    @Test
    fun mediaItemParsesFromEveryInput() {
        val lookup = ExtensionLookup.getEmptyRegistry()
        checkItem(MediaItemDataProto.parseFrom(itemBytes))
        checkItem(MediaItemDataProto.parseFrom(itemBytes, lookup))
        checkItem(MediaItemDataProto.parseFrom(ByteBuffer.wrap(itemBytes)))
        checkItem(MediaItemDataProto.parseFrom(ByteSequence.copyFrom(itemBytes), lookup))
        checkItem(MediaItemDataProto.parseFrom(ByteArrayInputStream(itemBytes)))
        checkItem(MediaItemDataProto.parseFrom(CodedInput.newInstance(itemBytes), lookup))
        checkItem(MediaItemDataProto.parser().parseFrom(itemBytes) as MediaItemDataProto)
        checkItem(MediaItemDataProto.newBuilder(MediaItemDataProto.parseFrom(itemBytes)).build() as MediaItemDataProto)
        val empty = MediaItemDataProto.parseFrom(ByteArray(0))
        assertFalse(empty.hasAlbum())
        assertEquals("", empty.album.id)
        assertEquals("", empty.title)
    }

    @Test
    fun playlistsReadDelimitedAndEditorsChangeThem() {
        val playlist = bytes(field(0x0a, itemBytes), field(0x0a, field(0x0a, "s2")))
        val stream = ByteArrayInputStream(bytes(playlist.size, playlist, 2, 0x0a, 0))
        val first = Playlist.parseDelimitedFrom(stream)
        assertEquals(2, first.itemsCount)
        checkItem(first.getItems(0))
        assertEquals("s2", first.getItems(1).id)
        val second = Playlist.parseDelimitedFrom(stream)
        assertEquals(1, second.itemsCount)
        assertEquals("", second.getItems(0).id)
        assertNull(Playlist.parseDelimitedFrom(stream))

        // Parsed lists are frozen; the editors copy them before changing.
        assertThrows(UnsupportedOperationException::class.java) { first.itemsList.clear() }
        Playlist.appendItems(first, arrayListOf(second.getItems(0)))
        assertEquals(3, first.itemsCount)
        Playlist.resetItems(first)
        assertEquals(0, first.itemsCount)

        val item = first.let { Playlist.parseFrom(playlist).getItems(0) }
        MediaItemDataProto.assignTitle(item, "New")
        MediaItemDataProto.assignSongFee(3, item)
        MediaItemDataProto.appendArtists(item, listOf(item.getArtists(0)))
        assertEquals(listOf("New", "3", "3"), listOf(item.title, item.songFee.toString(), item.artistsCount.toString()))
        assertThrows(NullPointerException::class.java) { MediaItemDataProto.appendArtists(item, listOf(null)) }
        assertEquals(3, item.artistsCount)
    }

    @Test
    fun truncatedOrBrokenBytesAreRejected() {
        assertThrows(InvalidProtoException::class.java) { MediaItemDataProto.parseFrom(itemBytes.copyOf(itemBytes.size - 2)) }
        assertThrows(InvalidProtoException::class.java) { Playlist.parseFrom(bytes(0x0a, 40, 0x0a)) }
        assertThrows(InvalidProtoException::class.java) { Playlist.parseDelimitedFrom(ByteArrayInputStream(bytes(5, 0x0a, 0))) }
        assertThrows(InvalidProtoException::class.java) { MediaItemDataProto.parseFrom(bytes(0x0a, 2, 0xc3, 0x28)) }
    }
}
