// Stand-in for the AndroidX Media3 ExoPlayer pieces these files call under renamed names:
// SimpleDecoder and subtitle buffers, metadata buffers, audio processors, the Loader's executor,
// DRM session manager settings, extractor input and sniffing, loudness controller creation,
// audio track stream events and small holders. Plain: they keep what they are given.
package unnamed

import android.media.AudioTrack
import android.media.LoudnessCodecController
import android.net.Uri
import android.os.Handler
import java.io.EOFException
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadFactory
import java.util.function.Consumer

// ---- decoders (SimpleDecoder, SubtitleDecoder, buffers) ----

/** DecoderInputBuffer. */
open class DecoderInput(@JvmField val bufferReplacementMode: Int) {
    @JvmField var data: ByteBuffer? = null
    @JvmField var timeUs: Long = 0L

    /** Makes data hold at least length bytes, keeping what it holds. */
    fun ensureCapacity(length: Int) {
        val current = data
        if (current == null) {
            data = ByteBuffer.allocate(length)
            return
        }
        if (current.capacity() >= length) return
        val grown = ByteBuffer.allocate(current.position() + length)
        current.flip()
        grown.put(current)
        data = grown
    }
}

/** DecoderOutputBuffer. */
open class DecoderOutput {
    @JvmField var timeUs: Long = 0L
    @JvmField var skipped: Boolean = false
}

/** SubtitleInputBuffer. */
class TextInputBuffer(bufferReplacementMode: Int) : DecoderInput(bufferReplacementMode) {
    @JvmField var subsampleOffsetUs: Long = 0L
}

/** SubtitleOutputBuffer of one decoder. */
class TextOutputBuffer(@JvmField val owner: BufferedDecoder) : DecoderOutput() {
    @JvmField var subtitle: ParsedText? = null
    @JvmField var subsampleOffsetUs: Long = 0L
}

/** Subtitle: the cues parsed from one sample. */
class ParsedText(@JvmField val cues: List<CharSequence>)

/** SubtitleParser. */
interface TextParser {
    fun reset()
    fun parse(data: ByteArray, offset: Int, length: Int): ParsedText
}

/** SubtitleDecoder. */
interface TextDecoder {
    fun seek(positionUs: Long)
}

/** DecoderException. */
open class DecoderError(message: String?, cause: Throwable?) : Exception(message, cause)

/** SubtitleDecoderException. */
class TextDecodeError(message: String?, cause: Throwable?) : DecoderError(message, cause)

/** SimpleDecoder without its decode thread: the buffers it owns, all made free at the start. */
abstract class BufferedDecoder(inputs: Array<DecoderInput>, outputs: Array<DecoderOutput>) {
    @JvmField var availableInputs: Array<DecoderInput> = inputs
    @JvmField var availableInputCount: Int = inputs.size
    @JvmField var availableOutputs: Array<DecoderOutput> = outputs
    @JvmField var availableOutputCount: Int = outputs.size

    init {
        for (i in inputs.indices) inputs[i] = createInputBuffer()
        for (i in outputs.indices) outputs[i] = createOutputBuffer()
    }

    abstract fun createInputBuffer(): DecoderInput
    abstract fun createOutputBuffer(): DecoderOutput
    abstract fun createUnexpectedDecodeException(th: Throwable): DecoderError
    abstract fun decode(input: DecoderInput, output: DecoderOutput, resetParser: Boolean): DecoderError?
}

/** MetadataInputBuffer: the sample bytes in s. */
class hi3(@JvmField var s: ByteBuffer)

/** Metadata: the entries decoded from one sample. */
class gi3(@JvmField val entries: List<Any?>)

/** A cached decoder entry kept in AppUtils' static slots. */
class kb2

// ---- audio processors ----

/** AudioProcessor.AudioFormat. */
class AudioFormatInfo(@JvmField val sampleRate: Int, @JvmField val channelCount: Int, @JvmField val encoding: Int) {
    companion object {
        @JvmField
        val unset = AudioFormatInfo(-1, -1, -1)
    }
}

/** AudioProcessor. */
abstract class AudioStage {
    companion object {
        @JvmField
        val emptyBuffer: ByteBuffer = ByteBuffer.allocateDirect(0)
    }
}

/** SilenceSkippingAudioProcessor. */
class SilenceStage : AudioStage()

/** SonicAudioProcessor. */
class SpeedStage : AudioStage() {
    @JvmField var speed = 0f
    @JvmField var pitch = 0f
    @JvmField var formatIn: AudioFormatInfo? = null
    @JvmField var formatOut: AudioFormatInfo? = null
    @JvmField var formatInPending: AudioFormatInfo? = null
    @JvmField var formatOutPending: AudioFormatInfo? = null
    @JvmField var outputBuffer: ByteBuffer? = null
    @JvmField var buffer: ByteBuffer? = null
    @JvmField var outputSampleRate = 0
}

// ---- loader executor ----

/** The thread factory of Util.newSingleThreadExecutor (kind 1): threads get the given name. */
class ThreadNamer(@JvmField val kind: Int, @JvmField val name: String) : ThreadFactory {
    override fun newThread(r: Runnable): Thread = Thread(r, name)
}

/** ExecutorService::shutdown as a release action (kind 5). */
class ShutdownAction(@JvmField val kind: Int) : Consumer<ExecutorService> {
    override fun accept(service: ExecutorService) {
        service.shutdown()
    }
}

/** ReleasableExecutor: runs on the service, release hands the service to its release action. */
class ManagedExecutor(@JvmField val service: ExecutorService, @JvmField val release: Consumer<ExecutorService>) : Executor {
    override fun execute(command: Runnable) {
        service.execute(command)
    }

    fun release() {
        release.accept(service)
    }
}

// ---- DRM ----

/** The request header entries, built once and cached by the caller. */
class DrmHeaders(@JvmField val values: Map<String, String>) {
    @JvmField var entrySetCache: HeaderEntries? = null

    fun buildEntrySet(): HeaderEntries = HeaderEntries(LinkedHashMap(values).entries)
}

class HeaderEntries(private val entries: Set<Map.Entry<String, String>>) {
    fun entryIterator(): Iterator<Map.Entry<String, String>> = entries.iterator()
}

/** MediaItem.DrmConfiguration. */
class DrmSettings(
    @JvmField val scheme: UUID?,
    @JvmField val licenseUri: Uri? = null,
    @JvmField val headers: DrmHeaders = DrmHeaders(emptyMap()),
    @JvmField val multiSession: Boolean = false,
    @JvmField val playClear: Boolean = false,
    @JvmField val forceDefaultUri: Boolean = false,
    @JvmField val trackTypes: List<Int> = emptyList(),
    @JvmField val keySetId: ByteArray? = null,
)

/** DefaultHttpDataSource.Factory (kind 3). */
class SourceFactory(@JvmField val kind: Int)

/** HttpMediaDrmCallback. */
class LicenseCallback(@JvmField val defaultLicenseUrl: String?, @JvmField val forceDefaultLicenseUrl: Boolean, @JvmField val dataSourceFactory: SourceFactory) {
    @JvmField val requestHeaders = HashMap<String, String>()
}

/** DefaultDrmSessionManager. */
class DrmSessionController(
    @JvmField val uuid: UUID,
    @JvmField val callback: LicenseCallback,
    @JvmField val keyRequestParameters: HashMap<String, String>,
    @JvmField val multiSession: Boolean,
    @JvmField val useDrmSessionsForClearContentTrackTypes: IntArray,
    @JvmField val playClearSamplesWithoutKeys: Boolean,
    @JvmField val loadErrorHandlingPolicy: MultiCallback,
) {
    @JvmField val sessions = ArrayList<Any>()
    @JvmField var keySetId: ByteArray? = null
}

object IntUtils {
    @JvmStatic
    fun toIntArray(values: Collection<Int>): IntArray = values.toIntArray()
}

/** Assertions. */
object Checks {
    @JvmStatic
    fun checkArgument(expression: Boolean) {
        if (!expression) throw IllegalArgumentException()
    }

    @JvmStatic
    fun checkState(expression: Boolean) {
        if (!expression) throw IllegalStateException()
    }
}

// ---- extractors ----

/** DataReader. */
interface StreamSource {
    /** Up to length bytes into target; -1 at the end. */
    fun read(target: ByteArray, offset: Int, length: Int): Int
}

/** DefaultExtractorInput: position is what was read, peekOffset how far peeking went past it. */
class StreamInput(private val source: StreamSource, @JvmField var position: Long, @JvmField val length: Long) {
    @JvmField var peekOffset: Int = 0
    private var peekBuffer = ByteArray(64)
    private var peekLength = 0

    /** Copies the next length bytes after peekOffset without consuming them; EOFException at the end. */
    fun peekFully(target: ByteArray, offset: Int, length: Int) {
        val needed = peekOffset + length
        if (needed > peekBuffer.size) peekBuffer = peekBuffer.copyOf(maxOf(needed, peekBuffer.size * 2))
        while (peekLength < needed) {
            val read = source.read(peekBuffer, peekLength, needed - peekLength)
            if (read == -1) throw EOFException()
            peekLength += read
        }
        System.arraycopy(peekBuffer, peekOffset, target, offset, length)
        peekOffset = needed
    }
}

/** ExtractorOutput. */
interface ExtractorOutputSink

/** Extractor. */
interface StreamExtractor {
    fun sniff(input: StreamInput): Boolean
    fun sniffFailures(): List<Any?>
    fun init(output: ExtractorOutputSink)
}

/** ExtractorsFactory. */
interface ExtractorFactory {
    fun createExtractors(uri: Uri?, responseHeaders: Map<String, List<String>>): Array<StreamExtractor>
}

// ---- loudness ----

/** LoudnessCodecController.OnLoudnessCodecUpdateListener of one holder. */
class LoudnessListener(@JvmField val holder: MultiTypeHolder2) : LoudnessCodecController.OnLoudnessCodecUpdateListener

object LoudnessControllers {
    @JvmStatic
    fun create(sessionId: Int, listener: LoudnessCodecController.OnLoudnessCodecUpdateListener): LoudnessCodecController =
        LoudnessCodecController.create(sessionId, Executor { it.run() }, listener)
}

// ---- audio track stream events ----

/** The audio sink's output: its AudioTrack. */
class AudioOutput(@JvmField val audioTrack: AudioTrack)

/** AudioTrack.StreamEventCallback of one holder. */
class StreamEventListener(@JvmField val holder: MultiTypeHolder2) : AudioTrack.StreamEventCallback()

/** An Executor that posts to a handler (kind 0). */
class HandlerExecutor(@JvmField val handler: Handler, @JvmField val kind: Int) : Executor {
    override fun execute(command: Runnable) {
        handler.post(command)
    }
}

// ---- small holders ----

class FormatInfo
class OutputTarget
class LayoutInfo

/** The values a draw host keeps for its holder. */
class DrawParams {
    @JvmField var format: FormatInfo? = null
    @JvmField var duration: Long = 0L
    @JvmField var output: OutputTarget? = null
    @JvmField var layout: LayoutInfo? = null
}

class DrawHost {
    @JvmField val params = DrawParams()
}

/** One open session of a registry, counted by its users. */
class SessionRecord {
    @JvmField var refCount: Int = 0
}

class SessionHandle

class SessionRegistry {
    @JvmField val records = HashMap<SessionHandle, SessionRecord>()
}

/** What a media source reads: bytes, a URI, or both. */
class MediaDescriptor(@JvmField val data: ByteArray?, @JvmField val uri: Uri?)

class StatsCollector

class LoadableSource

/** LoadErrorHandlingPolicy-like classifier (kind 0). */
class ErrorClassifier(@JvmField val kind: Int)

class IntCounter(@JvmField var value: Int)

/** A load task bound to its holder and loadable (kind 5). */
class BoundTask(@JvmField val holder: MultiTypeHolder2, @JvmField val loadable: LoadableSource, @JvmField val kind: Int)
