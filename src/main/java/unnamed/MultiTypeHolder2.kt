/*
 * Holds three untyped slots whose meaning depends on an integer kind chosen by the constructor, so
 * one class serves many unrelated roles: emoji matching, startup initializer wiring, an audio
 * stage chain, loudness controller tracking, an interval tree, a locale cache, permit-limited
 * fetching, bound-state merging and extractor selection. Each constructor sets kind and fills
 * primary, secondary and tertiary with the objects that its role's methods later cast back out. A
 * method only works on an instance built by the matching constructor; on another kind it reads the
 * wrong object or fails with a cast error. Several roles keep state across calls in the slots,
 * such as the cached locale list, the chosen stream extractor, the tree root or the created
 * startup results. The companion holds a lazily created shared instance for the Context-based
 * startup role, along with helpers for merging bound states and building a DRM session controller.
 */
package unnamed

import android.content.Context
import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.LocaleList
import android.os.Trace
import android.view.View
import androidx.media3.common.util.Util
import com.lanvito.kanade.R
import java.io.EOFException
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

// One holder shared by several unrelated roles; [kind] tells which role the three slots serve.
class MultiTypeHolder2 : PluginSpec, StreamPair {
    /**
     * Selects the role. Constructors set it, and toString checks it for 26. A kind that is not
     * listed in a constructor's when takes that constructor's else branch.
     */
    @JvmField
    var kind: Int = 0

    /**
     * First slot, typed by role: for example the FloatCell for kind 4, the map from initializer
     * class to created result in the startup role, the tree sentinel for kind 18, or the cached
     * LocaleList.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Second slot, typed by role: for example the interval tree root, the chosen StreamExtractor,
     * the cached LocaleSet, or the StateCell for kind 27.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Third slot, typed by role: for example the LockToken that currentLocales locks on, the
     * StreamInput from the last prepareExtractor call, the active LoudnessCodecController, or the
     * DrawHost.
     */
    @JvmField
    var tertiary: Any? = null

    /**
     * Fills the slots with the defaults of the role that kind names. Each listed kind returns
     * early. Any other kind only gets a LockToken in tertiary, and that token is the lock
     * currentLocales needs.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            4 -> {
                primary = FloatCell()
                (primary as FloatCell).value = Float.NaN
                secondary = MergedBox(25, false)
                return
            }
            27 -> {
                // updateState notifies the listeners held in primary and compare-and-sets the cell
                // held in secondary. Tertiary exposes that same cell as read-only.
                primary = ListenerSet()
                secondary = StateCells.create(null)
                tertiary = ReadOnlyStateCell(secondary as StateCell)
                return
            }
            19 -> {
                primary = HashSet<Any>()
                secondary = SharedFunction.defaultInstance
                return
            }
            28 -> {
                // All three bounds start idle. getBound, setBound, setState and toSnapshot read
                // and write these slots.
                primary = IdleBound.initial
                secondary = IdleBound.initial
                tertiary = IdleBound.initial
                return
            }
            12 -> {
                primary = Any()
                return
            }
            23 -> {
                return
            }
            18 -> {
                // The sentinel node stands in for every empty child and for the root's parent.
                // Secondary starting equal to it means the tree is empty, so findOverlapping
                // returns NONE at once. Tertiary is the stack that findOverlapping reuses.
                primary = IntervalNode(this, Float.MAX_VALUE, Float.MIN_VALUE, null, 1)
                secondary = primary
                tertiary = ArrayList<IntervalNode>()
                return
            }
            14 -> {
                // These are the three node sets used by addItem, isOrphan and hasPendingWork.
                primary = MergedBox(28)
                secondary = MergedBox(28)
                tertiary = MergedBox(28)
                return
            }
            else -> {
                tertiary = LockToken(10)
            }
        }
    }

    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        primary = first
        secondary = second
        tertiary = third
    }

    /**
     * Fetch role. The PermitPool caps how many fetch calls run at once across all keys, and
     * KeyedPermits holds the per-key pools that fetch creates on demand.
     */
    constructor(engine: FetchEngine, permits: Int) {
        this.kind = 10
        primary = engine
        secondary = PermitPool(permits)
        tertiary = KeyedPermits()
    }

    constructor(loadable: LoadableSource) {
        kind = 29
        primary = ErrorClassifier(0)
        secondary = IntCounter(0)
        tertiary =
            BoundTask(this, loadable, 5)
    }

    constructor(kind: Int, value: Any?) {
        this.kind = kind
        primary = value
    }

    /**
     * Kind 16 stores what createPlayer merges. Any other kind sets up the startup role: primary
     * maps each initializer class to its created result, secondary collects the discovered
     * initializer classes, and tertiary is the application context passed to every create call.
     */
    constructor(kind: Int, context: Context) {
        this.kind = kind
        when (kind) {
            16 -> {
                primary = context.applicationContext
                secondary = RequestDefaults.DEFAULT
                tertiary = ExtrasBuilder()
            }
            else -> {
                tertiary = context.applicationContext
                secondary = HashSet<Class<*>>()
                primary = HashMap<Class<*>, Any?>()
            }
        }
    }

    /**
     * Kind 26 makes a named list whose head entry starts as both first and last; toString reads
     * this list. Every other kind builds a loader on one single-thread executor whose thread name
     * ends with the given name.
     */
    constructor(kind: Int, name: String) {
        this.kind = kind
        when (kind) {
            26 -> {
                val head = LinkedEntry(23, false)
                secondary = head
                tertiary = head
                primary = name
            }
            else -> {
                val threadName = "ExoPlayer:Loader:" + name
                val service: ExecutorService = Executors.newSingleThreadExecutor(ThreadNamer(1, threadName))
                val shutdown = ShutdownAction(5)
                // kind is forced to 2 here, whatever kind was passed.
                this.kind = 2
                primary = ManagedExecutor(service, shutdown)
            }
        }
    }

    /**
     * Kind 6 wraps the bundle's sink handle and source handle into the views that input and output
     * return. The bundle's values must be a SinkHandle and a SourceHandle, or the casts fail.
     */
    constructor(handles: DataBundle) {
        this.kind = 6
        primary = handles
        secondary =
            SinkAdapters.wrap(handles.primaryValue as SinkHandle)
        val source = handles.secondaryValue as SourceHandle
        tertiary = ValueSourceView(source)
    }

    /**
     * On API 30 and above the controller delegates to ControllerApi30 bound to the view; below
     * that it uses the compat implementation. Secondary is an unsynchronized lazy value, computed
     * the first time it is read.
     */
    constructor(view: View) {
        this.kind = 17
        primary = view
        secondary = lazy(
            LazyThreadSafetyMode.NONE,
            ViewCallback(
                7,
                this
            )
        )
        val controller =
            ControllerCompat()
        if (Build.VERSION.SDK_INT >= 30) {
            val impl =
                ControllerApi30(view)
            impl.view = view
            controller.impl = impl
        } else {
            controller.impl = ControllerCompat(view)
        }
        tertiary = controller
    }

    /**
     * Plugin role. Primary produces a fresh config for each instance, secondary is the body that
     * collectInto runs against a PluginBuilder, and tertiary is the key that getKey returns.
     */
    constructor(subtypeString: String, configFactory: Producer, body: (Any?) -> Any?) {
        this.kind = 0
        this.primary = configFactory
        this.secondary = body

        val typeToken: ClassRef =
            Reflect.classOf(PluginInstance::class.java)
        // The full generic type is built reflectively. Any failure leaves it null, and the key
        // then keeps only the class token.
        val listJvmType: TypeRef? = try {
            val selfClass = Reflect.classOf(MultiTypeHolder2::class.java)
            val parameter = TypeParamRef(selfClass)
            Reflect.setUpperBounds(parameter, Reflect.typeOf(Any::class.java))
            val arguments = Collections.EMPTY_LIST
            Reflect.typeOfWith(
                PluginInstance::class.java,
                Projections.invariant(TypeRef(parameter, arguments, 0))
            )
        } catch (th: Throwable) {
            null
        }
        tertiary =
            PluginKey(
                subtypeString,
                TypeDescriptor(
                    typeToken,
                    listJvmType
                )
            )
    }

    /**
     * The DrawHost in tertiary backs the format, output, layout and duration accessors.
     */
    constructor(host: DrawHost) {
        this.kind = 9
        tertiary = host
        primary = MergedBox(18, this)
    }

    /**
     * Kind 8 has three constructors: the byte-array form sets only the data, the Uri form sets
     * only the Uri, and the descriptor form copies both.
     */
    constructor(data: ByteArray, statsCollector: StatsCollector?) {
        kind = 8

        primary = data
        secondary = null
        tertiary = statsCollector

    }

    constructor(uri: Uri?, statsCollector: StatsCollector?) {
        kind = 8

        primary = null
        secondary = uri
        tertiary = statsCollector

    }

    constructor(descriptor: MediaDescriptor, statsCollector: StatsCollector?) {
        kind = 8

        primary = descriptor.data
        secondary = descriptor.uri
        tertiary = statsCollector

    }

    /**
     * Emoji role. Secondary holds the metadata whose primaryValue is the trie root, and tertiary
     * holds the glyph checker that hasGlyph uses. A null excludedSequences throws at the !! check.
     */
    constructor(metadata: DataBundle, callback: MultiCallback, glyphChecker: GlyphChecker, excludedSequences: Set<*>?) {
        this.kind = 15
        primary = callback
        secondary = metadata
        tertiary = glyphChecker
        if (excludedSequences!!.isEmpty()) {
            return
        }
        // Pre-scan each code point sequence once.
        for (codePoints in excludedSequences) {
            // Each element must be an IntArray of code points. It becomes a String that is scanned
            // for at most one match, with the glyph check skipped, and the match is reported to a
            // TextHelper marker.
            val sequence = String(codePoints as IntArray, 0, codePoints.size)
            val marker = TextHelper(5, sequence, false)
            processEmojis(sequence, 0, sequence.length, 1, true, marker)
        }
    }

    /**
     * The caller's stages come first, then the silence stage, then the speed stage. For two stages
     * the array has four slots, with silence at index 2 and speed at index 3. Secondary and
     * tertiary keep direct references to the two appended stages. A null array throws at the !!
     * check.
     */
    constructor(stages: Array<AudioStage>?) {
        this.kind = 11
        val silence = SilenceStage()
        val speed = SpeedStage()
        // Speed and pitch start at 1.0. All four formats start unset, and both buffer fields start
        // as the shared empty buffer.
        speed.speed = 1.0f
        speed.pitch = 1.0f
        speed.formatIn = AudioFormatInfo.unset
        speed.formatOut = AudioFormatInfo.unset
        speed.formatInPending = AudioFormatInfo.unset
        speed.formatOutPending = AudioFormatInfo.unset
        speed.outputBuffer = AudioStage.emptyBuffer
        speed.buffer = speed.outputBuffer
        speed.outputSampleRate = -1
        var slots = arrayOfNulls<AudioStage>(stages!!.size + 2)
        this.primary = slots
        System.arraycopy(stages, 0, slots, 0, stages.size)
        this.secondary = silence
        this.tertiary = speed
        slots = this.primary as Array<AudioStage?>
        slots[stages.size] = silence
        slots[stages.size + 1] = speed
    }

    constructor(feed: EventFeed) {
        this.kind = 22
        this.tertiary = feed
        this.primary = FeedObserver(this)
    }

    /**
     * Stream events from the output's AudioTrack go to the listener in secondary, delivered
     * through an executor that posts to the handler in primary.
     */
    constructor(output: AudioOutput) {
        this.kind = 5
        this.tertiary = output
        val handler: Handler = Util.m(null)
        this.primary = handler
        val eventListener = StreamEventListener(this)
        this.secondary = eventListener
        output.audioTrack.registerStreamEventCallback(HandlerExecutor(handler, 0), eventListener)
    }

    /**
     * Primary maps session tokens to handles. release removes a token and decrements the reference
     * count of its record in the registry.
     */
    constructor(registry: SessionRegistry, handle: SessionHandle) {
        this.kind = 13
        this.tertiary = registry
        this.primary = HashMap<Any?, Any?>()
        this.secondary = handle
    }

    constructor(meteredAllowance: AllowanceSource) {
        this.kind = 24
        secondary = meteredAllowance

    }

    /**
     * True when secondary holds a value. The cast fails if secondary holds something other than a
     * ValueRef.
     */
    fun hasValue(): Boolean {
        return (secondary as ValueRef?) != null
    }

    /**
     * True unless all three node sets of the kind-14 role are empty.
     */
    fun hasPendingWork(): Boolean {
        return !((((primary as MergedBox).content as NodeSet).isEmpty() && ((tertiary as MergedBox).content as NodeSet).isEmpty()) && ((secondary as MergedBox).content as NodeSet).isEmpty())
    }

    // Walks the emoji trie over the text and reports each match to the callback.
    fun processEmojis(
        charSequence: CharSequence,
        start: Int,
        end: Int,
        maxMatches: Int,
        skipGlyphCheck: Boolean,
        callback: EmojiCallback
    ): Any? {
        // The first code point is read before any bounds check, so start must be a valid
        // index below the text length.
        var i: Int = start
        // The matcher starts at the trie root taken from the metadata in secondary. It carries the
        // current node, its depth, its state and the last matched node between iterations.
        val matcher =
            EmojiMatcher((this.secondary as DataBundle).primaryValue as EmojiTrieNode)
        var codePointAt: Int = Character.codePointAt(charSequence, i)
        var count: Int = 0
        var keepGoing = true
        // Each outer pass starts a new candidate span at the current index. Every continue@outer
        // comes back here, either after a reported or skipped match or after a failed span.
        outer@ while (true) {
            val spanStart = i
            // Each pass scans one candidate span from spanStart. It stops at end, after maxMatches
            // reported matches, or once the callback returns false.
            while (i < end && count < maxMatches && keepGoing) {
                // next is the child for the current code point. It is null when the node has no
                // children map or has no child for this code point.
                val children = matcher.node.children
                val next: EmojiTrieNode? =
                    if (children == null) null else (
                            children.get(
                                codePointAt
                            ) as EmojiTrieNode?
                            )
                val action: Int
                // Actions: 1 drops the span and retries one code point after its start, 2 consumes
                // the code point and keeps matching, and 3 ends a match before this code point.
                // Outside a match (state other than 2), a child starts a match at depth 1, and a
                // miss resets.
                if (matcher.state != 2) {
                    if (next == null) {
                        matcher.reset()
                        action = 1
                    } else {
                        matcher.state = 2
                        matcher.node = next
                        matcher.depth = 1
                        action = 2
                    }
                } else if (next != null) {
                    matcher.node = next
                    matcher.depth++
                    action = 2
                } else if (codePointAt == 65038) {
                    matcher.reset()
                    action = 1
                } else if (codePointAt != 65039) {
                    // With no child for this code point, the path so far is a match only if its
                    // node carries an emoji. A path of a single code point must also pass
                    // isValidSequence.
                    val node = matcher.node
                    if (node.emoji != null) {
                        if (matcher.depth == 1) {
                            if (!matcher.isValidSequence()) {
                                matcher.reset()
                                action = 1
                            } else {
                                matcher.matched = matcher.node
                                matcher.reset()
                                action = 3
                            }
                        } else {
                            matcher.matched = node
                            matcher.reset()
                            action = 3
                        }
                    } else {
                        matcher.reset()
                        action = 1
                    }
                } else {
                    // Code point 65039 is consumed while the match continues, and the trie
                    // position stays where it was. Code point 65038, tested just above, instead
                    // resets and fails the span.
                    action = 2
                }
                // lastCodePoint is recorded for every action, including resets, before the index
                // moves.
                matcher.lastCodePoint = codePointAt
                if (action != 1) {
                    if (action != 2) {
                        if (action != 3) {
                            continue
                        }
                        // The code point that ended the match was not consumed, so the next span
                        // starts on it. With skipGlyphCheck false, a sequence the paint
                        // already draws is passed over and not counted.
                        if (!skipGlyphCheck && hasGlyph(charSequence, spanStart, i, matcher.matched.emoji)) {
                            continue@outer
                        }
                        // The callback stops all further scanning by returning false. count only
                        // includes matches passed to the callback, so matches skipped by the glyph
                        // check do not use up maxMatches.
                        keepGoing = callback.handleEmoji(charSequence, spanStart, i, matcher.matched.emoji)
                        count++
                        continue@outer
                    }
                    // Advances by one or two chars, depending on whether the code point is
                    // supplementary. The next code point is only read while still inside the
                    // range.
                    i += Character.charCount(codePointAt)
                    if (i < end) {
                        codePointAt = Character.codePointAt(charSequence, i)
                    }
                    continue
                }
                // On a failed span, scanning restarts one code point after spanStart, not at i, so
                // a match that begins inside the failed span is still found. For example, at
                // spanStart 0 with a two-char first code point, i becomes 2.
                i = Character.charCount(Character.codePointAt(charSequence, spanStart)) + spanStart
                if (i < end) {
                    codePointAt = Character.codePointAt(charSequence, i)
                }
                continue@outer
            }
            // The range ended in the middle of a match, so no later code point triggered action 3.
            // The pending match is reported only if its node is a complete emoji, is valid (deeper
            // than one or passes isValidSequence), and the limits and glyph check allow it.
            if (matcher.state == 2 && matcher.node.emoji != null && (matcher.depth > 1 || matcher.isValidSequence()) && count < maxMatches && keepGoing
                && (skipGlyphCheck || !hasGlyph(charSequence, spanStart, i, matcher.node.emoji))
            ) {
                callback.handleEmoji(charSequence, spanStart, i, matcher.node.emoji)
            }
            return callback.getResult()
        }
    }

    /**
     * Runs the instance's body against a fresh builder and keeps the builder's close handler on
     * the instance. It then installs every hook the body registered into the collector, in
     * registration order.
     */
    override fun collectInto(data: Any, collector: PluginHost) {
        val pluginInstance = data as PluginInstance
        val builder =
            PluginBuilder(pluginInstance.key, collector, pluginInstance.config)
        pluginInstance.body(builder)
        pluginInstance.onClose = builder.onClose
        val list = builder.hooks
        val size = list.size
        for (i in 0 until size) {
            val binding = list.get(i) as HookBinding
            binding.hook.install(collector, binding.handler)
        }
    }

    override fun getKey(): PluginKey {
        return tertiary as PluginKey
    }

    override fun output(): ValueSource {
        return tertiary as ValueSourceView
    }

    override fun input(): ValueSink {
        return secondary as ValueSinkView
    }

    /**
     * Each call produces a new config and lets block customize it before building the instance.
     * The instance pairs that config with this holder's key and body.
     */
    override fun createInstance(block: (Any?) -> Any?): Any {
        val config = (primary as Producer).produce()
        block(config)
        return PluginInstance(tertiary as PluginKey, config, secondary as (Any?) -> Any?)
    }

    /**
     * Finds initializer classes from bundle entries whose value equals the startup string
     * resource, then initializes each one. Classes that do not implement StartupInitializer are
     * ignored, an unknown class name becomes StartupFailure, and a null bundle does nothing.
     */
    fun initializeFromBundle(bundle: Bundle?) {
        val discovered = secondary as HashSet<Class<*>>
        val t = (tertiary as Context).getString(R.string.androidx_startup)
        if (bundle != null) {
            try {
                // One in-progress set is shared by all the initializations in this call, so cycle
                // detection covers the whole dependency walk.
                val hashSet = HashSet<Class<*>>()
                val iterator = bundle.keySet().iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next() as String
                    if (t == bundle.getString(next, null)) {
                        val forName = Class.forName(next)
                        if (StartupInitializer::class.java.isAssignableFrom(forName)) {
                            // discovered lives in secondary and is never cleared, so classes found
                            // by earlier calls are walked again. Those already created are just
                            // returned from the map.
                            discovered.add(forName)
                        }
                    }
                }
                for (clazz in discovered) {
                    initializeComponent(clazz, hashSet)
                }
            } catch (e: ClassNotFoundException) {
                throw StartupFailure(e)
            }
        }
    }

    /**
     * Works depth first: it creates dependencies before the class itself, caches each result in
     * primary so every class is created at most once per holder, and returns the cached or new
     * result.
     */
    fun initializeComponent(cls: Class<*>, hashSet: HashSet<Class<*>>): Any? {
        val map = primary as HashMap<Class<*>, Any?>
        val tracing: Boolean = Tracing.isEnabled()
        try {
            if (tracing) {
                Tracing.beginSection(cls.simpleName)
            }
            // hashSet holds classes still being initialized, so meeting one again means a
            // dependency cycle, for example A depends on B and B on A. When this happens in a
            // nested call, the enclosing call's catch wraps it in StartupFailure.
            if (hashSet.contains(cls)) {
                val str: String = "Cannot initialize " + cls.name + ". Cycle detected."
                throw IllegalStateException(str)
            }
            if (!map.containsKey(cls)) {
                hashSet.add(cls)
                try {
                    // An initializer needs a no-argument constructor. Any failure here, in a
                    // dependency or in create is rethrown as StartupFailure.
                    val newInstance = cls.getDeclaredConstructor()
                        .newInstance() as StartupInitializer<*>
                    val dependencies = newInstance.dependencies()
                    if (!dependencies.isEmpty()) {
                        for (next in dependencies) {
                            if (!map.containsKey(next)) {
                                initializeComponent(
                                    next as Class<*>,
                                    hashSet
                                )
                            }
                        }
                    }
                    val b = newInstance.create(tertiary as Context)
                    // The class leaves the in-progress set only after its result exists. On
                    // failure it stays in the set.
                    hashSet.remove(cls)
                    map[cls] = b
                    return b
                } catch (th: Throwable) {
                    throw StartupFailure(th)
                }
            }
            return map[cls]
        } finally {
            // Ends the trace section on every path, including exceptions.
            Trace.endSection()
        }
    }

    /**
     * Only kind 26 gets the custom form: the name, then the entry values inside braces, separated
     * by commas. For example, the name Foo with values 1 and null gives Foo{1, null}.
     */
    override fun toString(): String {
        if (kind != 26) {
            return super.toString()
        }
        val sb = StringBuilder(32)
        sb.append(primary as String)
        sb.append('{')
        // The first entry is the list head and holds no value.
        var entry: LinkedEntry? = (secondary as LinkedEntry).next as LinkedEntry?
        var separator: String = ""
        while (entry != null) {
            val current: LinkedEntry = entry
            entry = entry.next as LinkedEntry?
            sb.append(separator)
            val value = current.value
            if (value == null || !value.javaClass.isArray) {
                sb.append(value)
            } else {
                // An array value is wrapped in a one-element array so deepToString prints its
                // contents, and the outer brackets are then cut off. An IntArray of 1 and 2 gives
                // "[[1, 2]]", of which "[1, 2]" is appended.
                val deepToString: String = Arrays.deepToString(arrayOf<Any?>(value))
                sb.append(deepToString, 1, deepToString.length - 1)
            }
            separator = ", "
        }
        sb.append('}')
        return sb.toString()
    }

    /**
     * Closes any current controller, creates one for the new audio session, and registers every
     * tracked codec with it. Codecs the new controller rejects are dropped from the set.
     */
    fun resetController(sessionId: Int) {
        val controller = tertiary as LoudnessCodecController?
        if (controller != null) {
            controller.close()
            // Clearing the slot first means that if creation fails, tertiary no longer points at
            // the closed controller.
            tertiary = null
        }

        val controllerNew: LoudnessCodecController = LoudnessControllers.create(
            sessionId,
            LoudnessListener(this)
        )
        this.tertiary = controllerNew
        val set = primary as HashSet<MediaCodec>
        val it = set.iterator()
        while (it.hasNext()) {
            if (!controllerNew.addMediaCodec(
                    it.next()
                )
            ) {
                it.remove()
            }
        }
    }

    /**
     * Only a codec that was in the set is removed from the controller. If there is no controller,
     * only the set changes.
     */
    fun removeCodec(mediaCodec: MediaCodec?) {
        val hashSet = primary as HashSet<MediaCodec?>
        if (hashSet.remove(mediaCodec)) {
            val controller = tertiary as LoudnessCodecController?
            controller?.removeMediaCodec(
                mediaCodec as MediaCodec
            )
        }
    }

    /**
     * This and the following accessors read or write the DrawHost params directly; the holder
     * keeps no copy.
     */
    fun setFormat(format: FormatInfo?) {
        val host: DrawHost = tertiary as DrawHost
        host.params.format = format
    }

    /**
     * Returns -1 until prepareExtractor has stored a StreamInput.
     */
    fun currentPosition(): Long {
        val input = tertiary as StreamInput?
        return if (input != null) input.position else -1L
    }

    fun getDuration(): Long {
        return (tertiary as DrawHost).params.duration
    }

    fun setOutputConfig(output: OutputTarget?) {
        val host: DrawHost = tertiary as DrawHost
        host.params.output = output
    }

    fun setDuration(duration: Long) {
        val host: DrawHost = tertiary as DrawHost
        host.params.duration = duration
    }

    fun setLayout(layout: LayoutInfo?) {
        val host: DrawHost = tertiary as DrawHost
        host.params.layout = layout
    }

    fun getFormat(): FormatInfo? {
        return (tertiary as DrawHost).params.format
    }

    fun getOutputConfig(): OutputTarget? {
        return (tertiary as DrawHost).params.output
    }

    fun getLayout(): LayoutInfo? {
        return (tertiary as DrawHost).params.layout
    }

    // Rebuilds the cached locale set only when the default locale list object changed.
    fun currentLocales(): LocaleSet {
        val localeList: LocaleList = LocaleList.getDefault()
        // The LockToken guards primary and secondary together, so callers always get a LocaleSet
        // built from the cached list.
        synchronized(tertiary as LockToken) {
            var locales: LocaleSet? = secondary as LocaleSet?
            if (locales == null || localeList !== primary as LocaleList?) {
                val size = localeList.size()
                val list = ArrayList<LocaleEntry>(size)
                for (i in 0 until size) {
                    list.add(LocaleEntry(localeList.get(i)))
                }
                locales = LocaleSet(list)
                primary = localeList
                secondary = locales
            }
            return locales
        }
    }

    /**
     * Copies every default unchanged except the extras, which are rebuilt from the builder's
     * values. The resulting loader gets these options plus lazily created factories.
     */
    fun createPlayer(): LoaderImpl {
        val applicationContext = primary as Context
        val defaults = secondary as RequestDefaults
        val extras = tertiary as ExtrasBuilder
        val extrasMap = ExtrasMap(CollectionCopies.toImmutableMap(extras.values))
        val mergedOptions = RequestDefaults(
            defaults.fileStore,
            defaults.interceptContext,
            defaults.fetchContext,
            defaults.decodeContext,
            defaults.memoryPolicy,
            defaults.diskPolicy,
            defaults.networkPolicy,
            defaults.placeholderFactory,
            defaults.errorFactory,
            defaults.fallbackFactory,
            defaults.sizeSource,
            defaults.scaleMode,
            defaults.precisionMode,
            extrasMap
        )
        // Each factory provider is lazy and only created on first use. All five registry parts are
        // the same empty registry.
        val trackSelectorFactoryProvider = lazy(
            DeferredFactory(12)
        )
        val mediaSourceFactoryProvider = lazy(
            OwnerLambda(
                20,
                this
            )
        )
        val thirdFactoryProvider = lazy(
            DeferredFactory(13)
        )
        val emptyRegistry = EmptyRegistry.INSTANCE
        val rendererFactoryProvider = RegistryParts(
            emptyRegistry,
            emptyRegistry,
            emptyRegistry,
            emptyRegistry,
            emptyRegistry
        )
        val options = LoaderOptions(
            applicationContext,
            mergedOptions,
            trackSelectorFactoryProvider,
            mediaSourceFactoryProvider,
            thirdFactoryProvider,
            rendererFactoryProvider
        )
        return LoaderImpl(options)
    }

    // Limits concurrent fetches overall and to one at a time per key.
    suspend fun fetch(key: FetchKey, block: OptionsBlock): FetchResult {
        val permits = secondary as PermitPool
        // The global permit is taken first and the key's permit second. The finally blocks release
        // them in reverse order, also on failure or cancellation.
        permits.acquire()
        try {
            val keyed = tertiary as KeyedPermits
            val factory = PoolFactory(17, this)
            // computeIfAbsent makes one pool per key, shared by every fetch of that key. Pools are
            // never removed here.
            val keyPermits = keyed.byKey.computeIfAbsent(key, FactoryFunction(1, factory)::apply) as PermitPool
            keyPermits.acquire()
            try {
                val engine = primary as FetchEngine
                val headers = HashMap<Any?, Any?>()
                val headersCopy = HashMap(headers)
                HashMap(headersCopy)
                // These are starting values, which block may override before the call is made.
                val options = FetchOptions()
                options.enabled = true
                options.limit = -1
                options.deadline = Long.MAX_VALUE
                block.call(options)
                return FetchCalls.perform(engine, key, options) as FetchResult
            } finally {
                keyPermits.release()
            }
        } finally {
            permits.release()
        }
    }

    fun toSnapshot(): BoundStates {
        val first: BoundState? = primary as BoundState?
        val second: BoundState? = secondary as BoundState?
        val third: BoundState? = tertiary as BoundState?
        return BoundStates(first, second, third)
    }

    /**
     * Ordinals 0, 1 and 2 map to primary, secondary and tertiary. Any other ordinal calls
     * noBranch, and null is returned if that call returns.
     */
    fun getBound(bound: BoundType): BoundState? {
        when (bound.ordinal) {
            0 -> return primary as BoundState?
            1 -> return secondary as BoundState?
            2 -> return tertiary as BoundState?
            else -> {
                Failures.noBranch()
                return null
            }
        }
    }

    fun setBound(bound: BoundType, point: BoundState?) {
        when (bound.ordinal) {
            0 -> primary = point
            1 -> secondary = point
            2 -> tertiary = point
            else -> Failures.noBranch()
        }
    }

    fun setState(states: BoundStates) {
        primary = states.first
        tertiary = states.third
        secondary = states.second
    }

    /**
     * Lock-free update: it recomputes the merged states from the cell's current value and retries
     * until compareAndSet succeeds, then notifies each listener. If the merge equals the current
     * value, nothing is written and no listener runs.
     */
    fun updateState(newState: BoundStates, remote: BoundStates?) {
        val cell: StateCell = secondary as StateCell
        var oldValue: Any?
        var merged: MergedBoundStates
        do {
            oldValue = cell.value
            val previous = oldValue as MergedBoundStates?
            var fallback: BoundState = IdleBound.initial
            var value: BoundState? = if (previous != null) previous.first else null
            if (value == null) {
                value = fallback
            }
            // Every bound passes newState.first as sourceFirst, so the idleness of the first bound
            // decides the ActiveBound case for all three. A missing previous bound counts as the
            // initial idle state.
            val first = mergeBounds(value, newState.first, newState.first, remote?.first)
            value = if (previous != null) previous.second else null
            if (value == null) {
                value = fallback
            }
            val second = mergeBounds(value, newState.first, newState.second, remote?.second)
            if (previous != null) {
                val third = previous.third
                if (third != null) {
                    fallback = third
                }
            }
            val third = mergeBounds(fallback, newState.first, newState.third, remote?.third)
            merged = MergedBoundStates(first, second, third, newState, remote)
            if (previous == merged) {
                return
            }
        } while (!cell.compareAndSet(oldValue, merged))
        // Listeners run on the calling thread, once per successful write, after the cell already
        // holds the new value.
        for (listener in (primary as ListenerSet) as Iterable<(Any?) -> Any?>) {
            listener(merged)
        }
    }

    /**
     * True when the node has a host and is in the primary or secondary set. Being only in tertiary
     * does not count.
     */
    fun isOrphan(layoutNode: TreeNode): Boolean {
        val z5 = layoutNode.host == null
        val z6 = ((primary as MergedBox).content as NodeSet).contains(layoutNode) || ((secondary as MergedBox).content as NodeSet).contains(
            layoutNode
        )
        return !z5 && z6
    }

    /**
     * Events 0 and 1 always add the node to a specific set and to tertiary. Events 2 and 3 choose
     * by host: a node without a host goes to primary (event 2) or secondary (event 3), and a node
     * with a host goes only to tertiary.
     */
    fun addItem(layoutNode: TreeNode, event: ChangeKind) {
        val p = primary as MergedBox
        val q = secondary as MergedBox
        val r = tertiary as MergedBox
        when (event.ordinal) {
            0 -> {
                p.add(layoutNode)
                r.add(layoutNode)
            }
            1 -> {
                q.add(layoutNode)
                r.add(layoutNode)
            }
            2 -> {
                if (layoutNode.host == null) {
                    p.add(layoutNode)
                } else {
                    r.add(layoutNode)
                }
            }
            3 -> if (layoutNode.host == null) {
                q.add(layoutNode)
            } else {
                r.add(layoutNode)
            }
            else -> {
                Failures.noBranch()
            }
        }
    }

    companion object {
        /**
         * Volatile so that the unlocked first read in getInstance sees either null or a fully
         * built holder.
         */
        @Volatile
        @JvmField
        var instance: MultiTypeHolder2? = null

        @JvmField
        val lock = Any()

        @JvmField
        val defaultRange: ErrorAction = ErrorAction(2, -9223372036854775807L)

        @JvmField
        val wideRange: ErrorAction = ErrorAction(3, -9223372036854775807L)

        /**
         * With no remote, the source wins. Otherwise the remote wins unless previous is active;
         * then previous is kept, except when the remote failed or both sourceFirst and the remote
         * are idle. For example, previous active, sourceFirst active and remote idle keeps
         * previous.
         */
        @JvmStatic
        fun mergeBounds(previous: BoundState, sourceFirst: BoundState, source: BoundState, remote: BoundState?): BoundState {
            if (remote == null) {
                return source
            }
            if (previous is ActiveBound) {
                if (sourceFirst is IdleBound && remote is IdleBound) {
                    return remote
                }
                if (remote is FailedBound) {
                    return remote
                }
                return previous
            }
            return remote
        }

        /**
         * Double-checked lazy creation of a kind-1 holder, which is the startup role. The first
         * caller's context is used, and later contexts are ignored.
         */
        @JvmStatic
        fun getInstance(context: Context): MultiTypeHolder2 {
            if (instance == null) {
                synchronized(lock) {
                    if (instance == null) {
                        instance = MultiTypeHolder2(1, context)
                    }
                }
            }
            return instance!!
        }

        @JvmStatic
        fun buildRequest(request: DrmSettings): DrmSessionController {
            val sourceFactory = SourceFactory(3)
            val noBytes: ByteArray? = null
            val b = request.licenseUri
            val callback = LicenseCallback(if (b != null) b.toString() else null, request.forceDefaultUri, sourceFactory)
            val headers = request.headers
            // The header entry set is built once and cached on the headers object for later calls.
            var entries = headers.entrySetCache
            if (entries == null) {
                entries = headers.buildEntrySet()
                headers.entrySetCache = entries
            }
            val it = entries.entryIterator()
            while (it.hasNext()) {
                val next = it.next() as Map.Entry<*, *>
                val key = next.key as String
                val value = next.value as String
                // Each header put is done while holding the callback's header map as the lock.
                synchronized(callback.requestHeaders) {
                    callback.requestHeaders.put(key, value)
                }
            }

            val parameters = HashMap<String, String>()
            val policy = MultiCallback(13)
            val scheme = request.scheme!!
            val d = request.multiSession
            val e = request.playClear
            val trackTypes: IntArray = IntUtils.toIntArray(request.trackTypes)
            // Only track types 1 and 2 are accepted; any other value fails checkArgument.
            for (next2 in trackTypes) {
                var valid = true
                if (next2 != 2 && next2 != 1) {
                    valid = false
                }
                Checks.checkArgument(valid)
            }
            val typesCopy: IntArray = trackTypes.clone()
            val controller = DrmSessionController(scheme, callback, parameters, d, typesCopy, e, policy)
            val keySetId = request.keySetId
            // The key set id is copied, so later changes to the request's array do not reach the
            // controller. A null id stays null.
            val keySetCopy = if (keySetId != null) Arrays.copyOf(keySetId, keySetId.size) else noBytes
            // The key set id may only be set while the controller has no sessions.
            Checks.checkState(controller.sessions.isEmpty())
            controller.keySetId = keySetCopy
            return controller
        }
    }

    /**
     * Removes the token's handle and, if the registry has a record for it, decrements that
     * record's refCount while holding the record's lock.
     */
    fun release(sessionToken: SessionToken?) {
        val map = primary as HashMap<Any?, Any?>
        val handle = map.remove(sessionToken) as SessionHandle
        val registry = tertiary as SessionRegistry
        val record = registry.records.get(handle) as SessionRecord?
        if (record != null) {
            synchronized(record) {
                record.refCount--
            }
            return
        }
    }

    // Caches in the emoji's flags whether the paint can draw it.
    fun hasGlyph(
        charSequence: CharSequence,
        start: Int,
        end: Int,
        emoji: EmojiInfo
    ): Boolean {
        // The low two bits of flags cache the result: 0 means unchecked, 1 means no glyph, 2 means
        // has glyph. Of the old flags, only bit 4 is kept when the result is stored.
        if ((emoji.flags and 3) == 0) {
            val checker = tertiary as GlyphChecker
            val metadata = emoji.metadataItem()
            val offset = metadata.offsetOf(8)
            if (offset != 0) {
                (metadata.buffer as ByteBuffer).getShort(offset + metadata.position)
            }
            // The shared textBuilder holder is filled with a StringBuilder once and then reused,
            // cleared before each copy.
            val cache = GlyphChecker.textBuilder
            if (cache.get() == null) {
                cache.set(StringBuilder())
            }
            val builder = cache.get() as StringBuilder
            builder.setLength(0)
            var index = start
            while (index < end) {
                builder.append(charSequence[index])
                index++
            }
            // The paint decides using exactly the chars from start up to end.
            val hasGlyph: Boolean = checker.paint.hasGlyph(builder.toString())
            val keep = emoji.flags and 4
            emoji.flags = if (hasGlyph) keep or 2 else keep or 1
        }
        return (emoji.flags and 3) == 2
    }

    /**
     * Every call replaces the stored input. The extractor is chosen only while secondary is empty
     * and is reused on later calls.
     */
    @Throws(UnreadableStreamException::class)
    fun prepareExtractor(source: StreamSource, uri: Uri?, map: Map<String, List<String>>, position: Long, length: Long, output: ExtractorOutputSink) {
        val input =
            StreamInput(
                source,
                position,
                length
            )
        tertiary = input
        if ((secondary as StreamExtractor?) != null) {
            return
        }
        val extractors =
            (primary as ExtractorFactory).createExtractors(uri, map)
        val count = extractors.size
        ArgChecks.checkNonNegative(count, "expectedSize")
        val failures = ListBuilder(count)
        // A single extractor is used without sniffing. Otherwise each one is sniffed in turn, the
        // first that accepts wins, and sniff failures and end-of-stream errors move on to the
        // next.
        if (extractors.size != 1) {
            for (extractor in extractors) {
                try {
                    if (extractor.sniff(input)) {
                        secondary = extractor
                        break
                    }
                    failures.addAll(extractor.sniffFailures())
                } catch (e: EOFException) {
                } finally {
                    // After each attempt, the input must be back at the start position unless an
                    // extractor was chosen. The peek offset is reset so the next sniff sees the
                    // same bytes.
                    Checks.checkState((secondary as StreamExtractor?) != null || input.position == position)
                    input.peekOffset = 0
                }
            }
            if ((secondary as StreamExtractor?) == null) {
                val strJoiner = TextHelper(6, ", ")
                val all = FrozenList.copyOf(extractors)
                val names = ListViews.transform(SharedFunction(23), all).iterator()
                val sb = StringBuilder()
                strJoiner.appendTo(sb, names)
                // The message lists the names of all candidate extractors, joined with commas.
                val message = "None of the available extractors (" + sb.toString() + ") could read the stream."
                uri!!
                throw UnreadableStreamException(message, failures.build())
            }
        } else {
            secondary = extractors[0]
        }
        (secondary as StreamExtractor).init(output)
    }

    // Recomputes the subtree bounds from the node up to the root.
    fun updateAggregates(nodeNew: IntervalNode?) {
        var i = nodeNew
        // Stops at the sentinel, which is the root's parent. For example, a node with start 2 and
        // end 5 whose children have minStart 1 and maxEnd 4 gets minStart 1 and maxEnd 5.
        while (i !== primary as IntervalNode?) {
            i!!.minStart = Math.min(
                i.start,
                Math.min(i.left.minStart, i.right.minStart)
            )
            i.maxEnd = Math.max(
                i.end,
                Math.max(i.left.maxEnd, i.right.maxEnd)
            )
            i = i.parent
        }
    }

    /**
     * Depth-first search using the stack in tertiary. It returns the first node whose range from
     * start to end, both ends included, meets yBottom to yTop, or NONE if there is none. A left
     * child is explored only if its maxEnd reaches yBottom, and a right child only if its minStart
     * is at most yTop.
     */
    fun findOverlapping(yBottom: Float, yTop: Float): IntervalEntry {
        val root: IntervalNode = secondary as IntervalNode
        val p = primary as IntervalNode

        if (root !== p) {
            if (root !== p) {
                val stack = tertiary as ArrayList<IntervalNode>
                stack.add(root)
                while (stack.size > 0) {
                    val nodeCurrent =
                        stack.removeAt(stack.size - 1)
                    if (nodeCurrent.start <= yTop && nodeCurrent.end >= yBottom) {
                        // The stack is cleared before returning, so the next call starts with it
                        // empty.
                        stack.clear()
                        return nodeCurrent
                    }
                    if (nodeCurrent.left !== p) {
                        if (nodeCurrent.left.maxEnd >= yBottom) {
                            stack.add(nodeCurrent.left)
                        }
                    }
                    if (nodeCurrent.right !== p) {
                        if (nodeCurrent.right.minStart <= yTop) {
                            stack.add(nodeCurrent.right)
                        }
                    }
                }
                stack.clear()
            }
        }
        return EmptyIntervals.NONE
    }

    /**
     * Left rotation around node, with the sentinel in primary standing in for null. Secondary is
     * updated when the rotated node was the root.
     */
    fun rotateLeft(node: IntervalNode) {
        val rightChild = node.right
        val tNext = rightChild.left
        node.right = tNext
        // Move "y"'s left child to be "x"'s right child.
        var pNext: IntervalNode = primary as IntervalNode
        if (tNext !== pNext) {
            tNext.parent = node
        }
        // Move "x"'s parent to be "y"'s parent.
        rightChild.parent = node.parent
        val rightChildParent = node.parent
        if (rightChildParent === primary as IntervalNode) {
            secondary = rightChild
        } else {
            pNext = rightChildParent.left
            if (pNext === node) {
                rightChildParent.left = rightChild
            } else {
                rightChildParent.right = rightChild
            }
        }
        // Put "x" on "y"'s left.
        rightChild.left = node
        node.parent = rightChild
        // node now sits below rightChild, so refreshing from node upward updates both in the right
        // order.
        updateAggregates(node)
    }

    /**
     * Mirror of rotateLeft: leftChild rises, and node becomes its right child.
     */
    fun rotateRight(node: IntervalNode) {
        val leftChild = node.left
        val tPrev = leftChild.right
        node.left = tPrev
        // Move "y"'s right child to be "x"'s left child.
        var pPrev: IntervalNode = primary as IntervalNode
        if (tPrev !== pPrev) {
            tPrev.parent = node
        }
        // Move "x"'s parent to be "y"'s parent.
        leftChild.parent = node.parent
        val leftChildParent = node.parent
        if (leftChildParent === primary as IntervalNode) {
            secondary = leftChild
        } else {
            pPrev = leftChildParent.right
            if (pPrev === node) {
                leftChildParent.right = leftChild
            } else {
                leftChildParent.left = leftChild
            }
        }
        // Put "x" on "y"'s right.
        leftChild.right = node
        node.parent = leftChild
        // node now sits below leftChild, so refreshing from node upward updates both in the right
        // order.
        updateAggregates(node)
    }
}
