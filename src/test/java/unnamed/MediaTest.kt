/*
 * Tests playback and media plumbing under Robolectric. It covers queue start-up on a player, text
 * sample decoding and a media session controller wrapper. It also covers audio stage lists, a
 * named loader thread, DRM request building, extractor sniffing, loudness control, session
 * reference counts and an offloaded AudioTrack listener. Fakes record what the code hands them,
 * such as event batches, parser resets and sent commands, and assertions check both content and
 * order. Protobuf inputs are assembled byte by byte with the bytes and field helpers, so every
 * message under test is visible here.
 */
package unnamed

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.session.PlaybackState
import android.net.Uri
import android.os.Bundle
import android.os.RemoteException
import android.support.v4.media.MediaDescriptionCompat
import com.lanvito.kanade.proto.MediaItemDataProto
import com.lanvito.kanade.proto.MediaItemDataProto.parseFrom as item
import com.lanvito.kanade.proto.Playlist
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowAudioSystem
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    // ---- the player queue ----

    private fun recordingPlayer() = wa4().let { player ->
        val log = ArrayList<List<Int>>()
        // Each onEvents call appends one list holding every entry of events.a in order, so the log
        // shows how events are grouped into batches.
        player.u(object : PlayerListener {
            override fun onEvents(player: wa4, events: ta4) = Unit.also { log.add((0 until events.a.size()).map(events.a::get)) }
        })
        // Returns the player together with its log, so each test can destructure both.
        player to log
    }

    @Test
    fun startPlaybackSetsMetadataItemsSeekPlayPrepareInOrder() {
        val (player, events) = recordingPlayer()
        val items = arrayListOf(MediaEntry("a"), MediaEntry("b"), MediaEntry("c"))
        // Start index 2 is what produces the seek batch. The roaming test passes no index and gets
        // no seek.
        AppHelpers.startPlayback(player, items, 2)
        // metadata (15), timeline + item (0, 1), seek (1, 11), play-when-ready (5), state (4)
        assertEquals(listOf(listOf(15), listOf(0, 1), listOf(1, 11), listOf(5), listOf(4)), events)
        // The metadata title is the playlist type's name, and readPlaylistType recovers the same
        // type from that metadata.
        assertEquals("NORMAL", player.playlistMetadata!!.title)
        assertEquals(PlaylistType.NORMAL, AppHelpers.readPlaylistType(player.playlistMetadata!!))
        // collectQueueItems returns all three items in their original order, regardless of the
        // start index.
        assertEquals(listOf("a", "b", "c"), AppHelpers.collectQueueItems(player).map { it.mediaId })
    }

    @Test
    fun roamingPlaybackFillsExtrasAndDefaultsANullSource() {
        val (player, events) = recordingPlayer()
        AppHelpers.startRoamingPlayback(player, arrayListOf(MediaEntry("x")), null)
        val extras = player.playlistMetadata!!.extras!!
        // A null source becomes sourceType NONE with empty sourceIds, next to the fixed
        // PRIVATE_ROAMING and DEFAULT values.
        assertEquals(listOf("PRIVATE_ROAMING", "DEFAULT", "NONE", ""), listOf("playlistType", "code", "sourceType", "sourceIds").map { extras.getString(it) })
        // No seek without a start index.
        assertEquals(listOf(listOf(15), listOf(0, 1), listOf(5), listOf(4)), events)
    }

    @Test
    fun readPlaylistTypeDefaultsAndRejectsUnknownNames() {
        // Metadata without extras reads as NORMAL.
        assertEquals(PlaylistType.NORMAL, AppHelpers.readPlaylistType(PlaylistMetadata(MetadataBuilder())))
        val builder = MetadataBuilder().apply { extras = Bundle().apply { putString("playlistType", "SHUFFLED") } }
        // An unknown name throws IllegalArgumentException rather than falling back to NORMAL.
        assertThrows(IllegalArgumentException::class.java) { AppHelpers.readPlaylistType(PlaylistMetadata(builder)) }
    }

    // ---- decoders ----

    private class LineParser : TextParser {
        var resets = 0
        override fun reset() = Unit.also { resets++ }
        override fun parse(data: ByteArray, offset: Int, length: Int) = String(data, offset, length).let {
            if (it == "!") throw TextDecodeError("bad sample", null) else ParsedText(it.split("\n"))
        }
    }

    @Test
    fun byteArrayDecoderParsesTheSampleWithItsTimes() {
        val parser = LineParser()
        val decoder = ByteArrayDecoder(parser)
        val input = decoder.availableInputs[0] as TextInputBuffer
        // Each input buffer holds 1024 bytes. The sample is written and then flipped, so decode
        // sees exactly the written bytes.
        assertEquals(1024, input.data!!.capacity())
        input.data!!.put("one\ntwo".toByteArray()).flip()
        input.timeUs = 5000L
        // Long.MAX_VALUE marks the subsample offset as unset.
        input.subsampleOffsetUs = Long.MAX_VALUE
        val output = decoder.createOutputBuffer() as TextOutputBuffer
        // Marking the output skipped beforehand shows that decode clears it.
        output.skipped = true
        // A null result means success. With true as the last argument, the parser is reset once
        // before parsing.
        assertNull(decoder.decode(input, output, true))
        // An unset subsample offset falls back to the sample time; a set one is kept.
        assertEquals(listOf<Any?>(listOf("one", "two"), 5000L, 5000L, false, 1),
            listOf(output.subtitle!!.cues, output.timeUs, output.subsampleOffsetUs, output.skipped, parser.resets))

        input.subsampleOffsetUs = 200L
        // With false, the parser is not reset again, so resets stays at 1.
        decoder.decode(input, output, false)
        assertEquals(200L, output.subsampleOffsetUs)
        assertEquals(1, parser.resets)

        // clear, put and flip replace the sample with the single failing character.
        input.data!!.clear()
        input.data!!.put("!".toByteArray()).flip()
        // A parser failure comes back as the returned exception, carrying the parser's message,
        // instead of being thrown.
        assertEquals("bad sample", decoder.decode(input, output, false)!!.message)
        assertEquals("Unexpected decode error", decoder.createUnexpectedDecodeException(RuntimeException()).message)
    }

    @Test
    fun appUtilsDecodeNeedsAWholeArrayBufferAtZero() {
        val utils = object : AppUtils() {
            // The override reports how many bytes it received, so the result shows that decode
            // passes the whole buffer through.
            override fun decodeBuffer(input: hi3, buffer: ByteBuffer): gi3 = gi3(listOf(buffer.remaining()))
        }
        assertEquals(listOf(3), utils.decode(hi3(ByteBuffer.wrap(byteArrayOf(1, 2, 3)))).entries)
        val moved = ByteBuffer.wrap(byteArrayOf(1, 2, 3)).apply { position(1) }
        // A buffer whose position is 1 is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { utils.decode(hi3(moved)) }
    }

    // ---- media controller ----

    private val context get() = org.robolectric.RuntimeEnvironment.getApplication()

    @Test
    fun queueCommandsGoToTheSessionOnlyWhenItHandlesQueues() {
        val token = SessionToken()
        val holder = MultiTypeHolder(context, token)
        val description = QueueItemDescription("m1", "Song")
        // Until the token's flags are 4L, both queue edits throw with this message and no command
        // is sent.
        val refused = assertThrows(UnsupportedOperationException::class.java) { holder.addQueueItemAt(description, 2) }
        assertEquals("This session doesn't support queue management operations", refused.message)
        assertThrows(UnsupportedOperationException::class.java) { holder.removeQueueItem(description) }
        assertTrue(token.commands.isEmpty())

        // With flags 4L, each edit becomes one session command, recorded in call order.
        token.flags = 4L
        holder.addQueueItemAt(description, 2)
        holder.removeQueueItem(description)
        val p = "android.support.v4.media.session.command."
        val (add, addArgs) = token.commands[0]
        assertEquals(listOf(p + "ADD_QUEUE_ITEM_AT", p + "REMOVE_QUEUE_ITEM"), listOf(add, token.commands[1].first))
        // The index and the media description travel as bundle extras under keys carrying the
        // command prefix.
        assertEquals(2, addArgs!!.getInt(p + "ARGUMENT_INDEX"))
        @Suppress("DEPRECATION")
        val sent = addArgs.getParcelable<MediaDescriptionCompat>(p + "ARGUMENT_MEDIA_DESCRIPTION")!!
        assertEquals(listOf<Any?>("m1", "Song"), listOf(sent.mediaId, sent.title))
    }

    @Test
    fun playbackStateComesFromTheBinderFirstThenTheController() {
        val fromBinder = PlaybackSnapshot(6, 10L, 1f, 0L)
        // A snapshot from the binder comes back as the same object, unconverted.
        assertSame(fromBinder, MultiTypeHolder(context, SessionToken(object : SessionBinder {
            override fun getPlaybackState() = fromBinder
        })).getPlaybackState())

        val dead = SessionToken(object : SessionBinder {
            override fun getPlaybackState(): PlaybackSnapshot = throw RemoteException()
        })
        val holder = MultiTypeHolder(context, dead)
        // When the binder throws RemoteException and the token holds no state, the result is null.
        assertNull(holder.getPlaybackState())
        dead.playbackState = PlaybackState.Builder().setState(3, 1500L, 2f).build()
        val state = holder.getPlaybackState()!!
        // Once the token holds a platform PlaybackState, its state and position come back
        // converted.
        assertEquals(listOf(3L, 1500L), listOf(state.state.toLong(), state.position))

        // getPlaybackInfo is null until the token holds playback info. After that, each field is
        // copied and the audio attributes are wrapped around the same instance.
        assertNull(holder.getPlaybackInfo())
        val attributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()
        dead.playbackInfo = ControllerPlaybackInfo(2, attributes, 1, 15, 7, "vol")
        val info = holder.getPlaybackInfo()!!
        assertEquals(listOf<Any?>(2, 1, 15, 7, "vol"), listOf(info.playbackType, info.volumeControl, info.maxVolume, info.currentVolume, info.volumeControlId))
        assertSame(attributes, info.audioAttributes!!.attributes)
        assertTrue(holder.getTransportControls() is ControlsWrapperApi29)
    }

    @Test
    fun applyListenerAndPermissionGoToTheirParts() {
        val upper = object : Transformer {
            override fun apply(input: Any?): Any? = (input as String).uppercase()
        }
        // apply forwards to the transformer inside ControlsWrapper, so "ab" comes back as "AB".
        assertEquals("AB", MultiTypeHolder(ControlsWrapper(upper), null, 0).apply("ab"))

        val registry = ListenerRegistry()
        val listener = object : SessionListener {}
        val holder = MultiTypeHolder(null, registry, 0)
        holder.setListener(listener)
        // Passing null empties the holder's primary slot, but the registry still keeps the
        // listener added first.
        holder.setListener(null)
        assertEquals(listOf(listener), registry.listeners)
        assertNull(holder.primary)

        val permissions = MultiTypeHolder(context, null, 0)
        val (caller, camera) = RemoteCaller(context.packageName, 10, android.os.Process.myUid()) to android.Manifest.permission.CAMERA
        // hasPermission stays false until CAMERA is granted for pid 10 and this process's uid.
        assertFalse(permissions.hasPermission(caller, camera))
        org.robolectric.Shadows.shadowOf(context).grantPermissions(10, caller.uid, camera)
        assertTrue(permissions.hasPermission(caller, camera))
    }

    // ---- audio stages, loader, DRM request, extractor choice ----

    @Test
    fun stagesAreAppendedAndTheLoaderThreadIsNamed() {
        val own = arrayOf<AudioStage>(SilenceStage(), SilenceStage(), SilenceStage())
        val stages = MultiTypeHolder2(own)
        // The given stages keep their order, and the holder's own secondary and tertiary stages
        // are appended after them.
        assertEquals(listOf(*own, stages.secondary, stages.tertiary), (stages.primary as Array<*>).toList())
        // The appended speed stage starts at speed 1.
        assertEquals(1f, (stages.tertiary as SpeedStage).speed)

        val loader = MultiTypeHolder2(7, "Source")
        assertEquals(2, loader.kind)
        val name = CompletableFuture<String>()
        (loader.primary as ManagedExecutor).execute { name.complete(Thread.currentThread().name) }
        // The loader thread's name is a fixed prefix followed by the name passed in, "Source".
        assertEquals("ExoPlayer:Loader:Source", name.get(5, TimeUnit.SECONDS))
        (loader.primary as ManagedExecutor).release()
    }

    @Test
    fun buildRequestCopiesSettingsAndRejectsOtherTrackTypes() {
        val keySet = byteArrayOf(1, 2)
        val headers = mapOf("a" to "1", "b" to "2")
        val scheme = UUID(1L, 2L)
        val settings = DrmSettings(
            scheme, Uri.parse("https://license.example/k"), DrmHeaders(headers),
            multiSession = true, trackTypes = listOf(2, 1), keySetId = keySet,
        )
        val controller = MultiTypeHolder2.buildRequest(settings)
        // Headers and the license URL land on the callback, and the track types become an int
        // array in the same order.
        assertEquals(headers, controller.callback.requestHeaders)
        assertEquals("https://license.example/k", controller.callback.defaultLicenseUrl)
        assertArrayEquals(intArrayOf(2, 1), controller.useDrmSessionsForClearContentTrackTypes)
        assertTrue(controller.multiSession)
        assertArrayEquals(keySet, controller.keySetId)
        // keySetId is copied into a new array with equal contents.
        assertNotSame(keySet, controller.keySetId)

        assertThrows(IllegalArgumentException::class.java) {
            // A track type list containing 3 is rejected, while 2 and 1 passed above.
            MultiTypeHolder2.buildRequest(DrmSettings(scheme, trackTypes = listOf(1, 3)))
        }
    }

    /**
     * Serves fixed text through a StreamSource backed by a ByteArrayInputStream, so reads stop at
     * the end of the text.
     */
    private fun source(text: String) = ByteArrayInputStream(text.toByteArray()).let {
        object : StreamSource {
            override fun read(target: ByteArray, offset: Int, length: Int) = it.read(target, offset, length)
        }
    }

    /**
     * Claims a stream when its first bytes equal magic, and reports one failure string naming that
     * magic. init keeps the sink, so a test can see which candidate was chosen.
     */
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

    /**
     * Hands back the given extractors in order, whatever the URI and headers.
     */
    private fun extractorHolder(vararg extractors: StreamExtractor) = MultiTypeHolder2(object : ExtractorFactory {
        override fun createExtractors(uri: Uri?, responseHeaders: Map<String, List<String>>) =
            arrayOf(*extractors)
    }, null, null, 0)

    @Test
    fun sniffingPicksTheMatchingExtractorOrNamesThemAll() {
        val sink = object : ExtractorOutputSink {}
        val uri = Uri.parse("file:///a")
        val flac = FlacReader()
        val holder = extractorHolder(LongHeaderReader(), OggReader(), flac)
        // Before any preparation the position is -1.
        assertEquals(-1L, holder.currentPosition())
        // LongHeaderReader needs ten bytes but the stream holds eight; selection still goes on to
        // the later candidates, and FlacReader matches.
        holder.prepareExtractor(source("fLaC...."), uri, emptyMap(), 12L, -1L, sink)
        assertSame(flac, holder.secondary)
        assertSame(sink, flac.output)
        // After preparation the position is the 12 passed in.
        assertEquals(12L, holder.currentPosition())

        // A single candidate is taken without sniffing.
        val only = OggReader()
        // The empty source leaves nothing to sniff, so receiving the sink shows the lone candidate
        // was used as it is.
        extractorHolder(only).prepareExtractor(source(""), uri, emptyMap(), 0L, -1L, sink)
        assertSame(sink, only.output)

        val failure = assertThrows(UnreadableStreamException::class.java) {
            extractorHolder(OggReader(), FlacReader()).prepareExtractor(source("RIFF"), uri, emptyMap(), 0L, -1L, sink)
        }
        // The message lists the candidates' simple class names in order, and sniffFailures gathers
        // each candidate's own failures in that same order.
        assertEquals("None of the available extractors (OggReader, FlacReader) could read the stream.", failure.message)
        assertEquals(listOf("no OggS", "no fLaC"), failure.sniffFailures)
    }

    // ---- loudness, sessions, audio output, loadable, descriptors, draw params ----

    @Test
    fun newLoudnessControllerDropsRefusedCodecs() {
        // Builds two configured codecs: an AAC decoder, and an Opus codec configured with flag 1,
        // the platform's encode flag.
        val (aac, opus) = listOf("audio/mp4a-latm" to 0, "audio/opus" to 1).map { (mime, encoder) ->
            val format = MediaFormat.createAudioFormat(mime, 44100, 2)
            val caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(encoder == 1).build()
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(mime).setIsEncoder(encoder == 1).setCapabilities(caps).build())
            // Robolectric must know each codec by name before createByCodecName can build it.
            ShadowMediaCodec.addDecoder(mime, ShadowMediaCodec.CodecConfig(64, 64) { _, _ -> })
            MediaCodec.createByCodecName(mime).apply { configure(format, null, null, encoder) }
        }
        val holder = MultiTypeHolder2(hashSetOf(aac, opus), null, null, 0)
        holder.resetController(7)
        // The encoder gives no loudness information, so the controller refuses it.
        assertEquals(setOf(aac), holder.primary)
        val first = holder.tertiary as LoudnessCodecController
        holder.resetController(8)
        // A second reset replaces the controller with a new object.
        assertNotSame(first, holder.tertiary)
        holder.removeCodec(opus)
        holder.removeCodec(aac)
        // Removing both codecs empties the set, and removing opus when it is no longer there does
        // not throw.
        assertTrue((holder.primary as Set<*>).isEmpty())
    }

    @Test
    fun releaseDecrementsTheRecordCount() {
        // A record holding two references, so one release leaves it registered.
        val (handle, record) = SessionHandle() to SessionRecord().apply { refCount = 2 }
        val registry = SessionRegistry().apply { records[handle] = record }
        val holder = MultiTypeHolder2(registry, handle)
        val token = SessionToken()
        // The holder maps the token to the handle, and the release below goes through that map.
        @Suppress("UNCHECKED_CAST")
        (holder.primary as HashMap<Any?, Any?>)[token] = handle
        holder.release(token)
        // One release drops refCount from 2 to 1 and keeps the record in the registry.
        assertEquals(1, record.refCount)
        assertTrue(registry.records.containsKey(handle))
        // Releasing the same token a second time throws NullPointerException.
        assertThrows(NullPointerException::class.java) { holder.release(token) }
    }

    @Test
    fun audioOutputRegistersItsStreamEventListener() {
        val format = AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(44100)
            .setChannelMask(AudioFormat.CHANNEL_OUT_STEREO).build()
        val attributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build()
        // Declares offload support for this format and attributes, so an offloaded track can be
        // built.
        ShadowAudioSystem.setDirectPlaybackSupport(format, attributes, AudioManager.DIRECT_PLAYBACK_OFFLOAD_SUPPORTED)
        val track = AudioTrack.Builder().setAudioFormat(format).setAudioAttributes(attributes)
            .setOffloadedPlayback(true).setBufferSizeInBytes(4096).build()
        val listener = MultiTypeHolder2(AudioOutput(track)).secondary as StreamEventListener
        track.unregisterStreamEventCallback(listener) // registered once only
        // The first unregister above succeeds and this second one throws, showing the holder
        // registered the listener exactly once.
        assertThrows(IllegalArgumentException::class.java) { track.unregisterStreamEventCallback(listener) }
    }

    @Test
    fun loadableDescriptorAndDrawHostSlots() {
        val loadable = LoadableSource()
        val holder = MultiTypeHolder2(loadable)
        val task = holder.tertiary as BoundTask
        // The new holder reports kind 29, with an error classifier of kind 0 and a counter at 0.
        assertEquals(listOf(29, 0, 0), listOf(holder.kind, (holder.primary as ErrorClassifier).kind, (holder.secondary as IntCounter).value))
        // The task is bound to this holder and to the loadable it was built from.
        assertEquals(listOf(holder, loadable), listOf(task.holder, task.loadable))
        val uri = Uri.parse("content://x")
        val both = MultiTypeHolder2(MediaDescriptor(byteArrayOf(9), uri), null)
        // A descriptor with bytes and a URI gives kind 8, the bytes in primary and the URI in
        // secondary.
        assertEquals(listOf(8, 9, uri), listOf(both.kind, (both.primary as ByteArray)[0].toInt(), both.secondary))
        val host = DrawHost()
        MultiTypeHolder2(host).setDuration(42L)
        // setDuration writes straight into the host's draw params.
        assertEquals(42L, host.params.duration)
    }

    // ---- stored playlists ----

    private fun bytes(vararg parts: Any): ByteArray {
        val out = ByteArrayOutputStream()
        // An Int is written as one byte, keeping only its low 8 bits. A String is written as its
        // default-charset bytes and a ByteArray as it is; any other type is skipped.
        for (p in parts) when (p) {
            is Int -> out.write(p)
            is String -> out.write(p.toByteArray())
            is ByteArray -> out.write(p)
        }
        return out.toByteArray()
    }

    /** A length-delimited field: tag byte, one-byte length, body. */
    private fun field(tag: Int, body: Any) = (if (body is String) body.toByteArray() else body as ByteArray).let { bytes(tag, it.size, it) }

    /**
     * A nested message with id then name, read back by checkItem as an artist or album. Every body
     * here must stay under 128 bytes, because field writes the length as one byte and protobuf
     * reads lengths as varints.
     */
    private fun named(id: String, name: String) = bytes(field(0x0a, id), field(0x12, name))

    /**
     * Shared fixture: every parse entry point must read it to the same values, and the truncation
     * test cuts off its last two bytes.
     */
    private val itemBytes = bytes(
        field(0x0a, "s1"),
        field(0x12, named("a1", "Ann")), field(0x12, named("a2", "Bob")),
        field(0x1a, named("al", "Alb")),
        0x20, 0x80, 0xd3, 0x0e, // duration 240000
        field(0x2a, "Song"), field(0x32, "u"),
        0x38, 1, 0x40, 1, 0x48, 0,
        0x78, 5, 0x7b, 0x78, 5, 0x7c, // field 15 is unknown and skipped, as a varint and as a group
        0x50, 8, field(0x5a, "alg"),
    )

    /**
     * Checks every field the fixture sets, including both repeated artists in order and the varint
     * duration 240000.
     */
    private fun checkItem(item: MediaItemDataProto) {
        assertEquals("s1", item.id)
        assertEquals(listOf("a1" to "Ann", "a2" to "Bob"), item.artistsList.map { it.id to it.name })
        assertTrue(item.hasAlbum())
        assertEquals(listOf<Any>("Alb", 240000L, "Song", "u", "alg", true, true, false, 8), item.run {
            listOf(album.name, duration, title, coverImgUrl, alg, liked, vipPlayFlag, payPlayFlag, songFee)
        })
    }

    @Test
    fun mediaItemParsesFromEveryInput() {
        val lookup = ExtensionLookup.getEmptyRegistry()
        // Each parse overload, from bytes, buffer, stream, byte sequence, coded input or parser,
        // must yield the same values.
        checkItem(item(itemBytes))
        checkItem(item(itemBytes, lookup))
        checkItem(item(ByteBuffer.wrap(itemBytes)))
        checkItem(item(ByteSequence.copyFrom(itemBytes), lookup))
        checkItem(item(ByteArrayInputStream(itemBytes)))
        checkItem(item(CodedInput.newInstance(itemBytes), lookup))
        checkItem(MediaItemDataProto.parser().parseFrom(itemBytes) as MediaItemDataProto)
        // Rebuilding through newBuilder and buildPartial keeps every value.
        checkItem(MediaItemDataProto.newBuilder(item(itemBytes)).buildPartial() as MediaItemDataProto)
        val empty = item(ByteArray(0))
        // Empty input parses to defaults: no album, and string fields read as empty, including
        // those of the absent album.
        assertFalse(empty.hasAlbum())
        assertEquals(listOf("", ""), listOf(empty.album.id, empty.title))
    }

    @Test
    fun playlistsReadDelimitedAndEditorsChangeThem() {
        val playlist = bytes(field(0x0a, itemBytes), field(0x0a, field(0x0a, "s2")))
        // The stream holds two length-prefixed playlists and then ends. The first is the fixture
        // playlist; the second is 2 bytes with a single empty item.
        val stream = ByteArrayInputStream(bytes(playlist.size, playlist, 2, 0x0a, 0))
        val first = Playlist.parseDelimitedFrom(stream)
        assertEquals(2, first.itemsCount)
        checkItem(first.getItems(0))
        assertEquals("s2", first.getItems(1).id)
        val second = Playlist.parseDelimitedFrom(stream)
        assertEquals("", second.getItems(0).id)
        // At the end of the stream parseDelimitedFrom returns null instead of throwing.
        assertNull(Playlist.parseDelimitedFrom(stream))

        // Parsed lists are frozen; the editors copy them before changing.
        assertThrows(UnsupportedOperationException::class.java) { first.itemsList.clear() }
        // appendItems works on a copy of the frozen list and adds one item, 2 + 1 = 3; resetItems
        // then empties it.
        Playlist.appendItems(first, arrayListOf(second.getItems(0)))
        assertEquals(3, first.itemsCount)
        Playlist.resetItems(first)
        assertEquals(0, first.itemsCount)

        val song = Playlist.parseFrom(playlist).getItems(0)
        // The helpers edit the parsed message in place; assignSongFee takes the value first.
        MediaItemDataProto.assignTitle(song, "New")
        MediaItemDataProto.assignSongFee(3, song)
        MediaItemDataProto.appendArtists(song, listOf(song.getArtists(0)))
        // Appending the song's first artist again gives 2 + 1 = 3 artists.
        assertEquals(listOf<Any>("New", 3, 3), listOf(song.title, song.songFee, song.artistsCount))
        assertThrows(NullPointerException::class.java) { MediaItemDataProto.appendArtists(song, listOf(null)) }
        // The null element throws and the count stays at 3, so nothing from that call is kept.
        assertEquals(3, song.artistsCount)
    }

    @Test
    fun truncatedOrBrokenBytesAreRejected() {
        val bad = InvalidProtoException::class.java
        // Dropping the last two bytes cuts the final field's body short.
        assertThrows(bad) { item(itemBytes.copyOf(itemBytes.size - 2)) }
        // The field declares 40 body bytes, but only one follows.
        assertThrows(bad) { Playlist.parseFrom(bytes(0x0a, 40, 0x0a)) }
        // The length prefix promises 5 bytes, but only 2 follow.
        assertThrows(bad) { Playlist.parseDelimitedFrom(ByteArrayInputStream(bytes(5, 0x0a, 0))) }
        assertThrows(bad) { item(bytes(0x0a, 2, 0xc3, 0x28)) } // invalid UTF-8
        assertThrows(bad) { item(bytes(field(0x0a, "s1"), 0x7b, 0x78, 5)) } // group never closed
        assertThrows(bad) { item(bytes(0x7c, field(0x2a, "Song"))) } // end-group tag with no group
    }
}
