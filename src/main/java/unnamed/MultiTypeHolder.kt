/*
 * One class serves many unrelated roles. Each constructor picks a role and sets the `kind` tag,
 * and `primary` and `secondary` hold that role's state. Each method casts the two slots to the
 * types its own role expects, so it assumes the matching constructor was used. Roles include a
 * lock file (kind 5), a stream pair (kind 3), an HTTP statement that executes, saves and finishes
 * its call (kind 10), a media controller wrapper (kind 18), a per-key removal policy (kind 13), a
 * positioned-callback dispatcher over layout nodes, a fling and offset animator, and a paging
 * source. The suspend methods are hand-written state machines that reuse their own frame when the
 * label's sign bit is set and otherwise wrap the caller in a new frame.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import android.os.RemoteException
import android.support.v4.media.MediaDescriptionCompat
import android.text.Spannable
import android.text.SpannableString
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.channels.FileChannel
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.channels.BufferOverflow

open class MultiTypeHolder : SpanCollector, ChannelPair, InstantResult, StaleEntryPolicy, Transformer, ProviderSource, CancellableCall, PageSource {
    /**
     * After construction only `toString` branches on `kind`; every other method relies on the
     * casts alone.
     */
    @JvmField val kind:Int
    /**
     * Each slot's type depends on `kind`. For example, kind 5 keeps the lock path in `primary` and
     * the open `FileChannel` in `secondary`.
     */
    @JvmField var primary:Any? = null
    @JvmField var secondary:Any? = null

    constructor(kind:Int) {
        this.kind = kind
        // A kind not named below, such as 0 or 1, falls into the `else` branch and gets two empty
        // `SlotBuffer` instances.
        when(kind){
            2 -> {
                // The `DataOutputStream` in `secondary` writes into this buffer, so bytes written
                // through it can be read back from `primary`. The 512 is only the initial
                // capacity.
                val ov = ByteArrayOutputStream(512)
                primary = ov
                secondary = DataOutputStream(ov)
            }
            4 -> {
                primary = HashMap<Any?,Any?>()
                // Kind 4 pairs a map whose null key lists the keys that `setValues` checks with
                // the current `KeyedValues`, which starts at `DEFAULT`.
                secondary = KeyedValues.DEFAULT
            }
            9 -> {
                primary = HashMap<Any?, Any?>()
            }
            14 -> {
                secondary = MiscUtils.createState(0f,0f)
            }
            25 -> {
                primary = MultiValueMap()
                secondary = MultiValueMap()
            }
            27 -> {
                primary = GrowableArray(0,arrayOfNulls<LayoutTreeNode>(16))
            }
            8 -> {
                // With `DROP_OLDEST`, an emit into a full buffer discards the oldest value instead
                // of suspending.
                secondary = FlowTools.sharedFlow(BufferOverflow.DROP_OLDEST,2)
            }
            else -> {
                primary = SlotBuffer(0)
                secondary = SlotBuffer(0)
            }
        }
    }
    /**
     * Leaves both slots null, for roles that fill them lazily.
     */
    constructor(kind:Int,flag:Boolean){
        this.kind = kind
    }
    constructor(primary: Any?,secondary:Any?,kind:Int){
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }
    constructor(request:RequestBuilder, executor:RequestExecutor){
        this.kind = 10
        primary = request
        secondary = executor
    }
    constructor(path:String){
        this.kind = 5
        // The lock file is the given path with `.lck` appended. `secondary` stays null until
        // `lock` opens the channel.
        primary = path+".lck"
    }
    constructor(call: Abortable){
        this.kind = 28
        primary = call
        // The counter starts at 0, which `cancel` treats as not finished, so an immediate `cancel`
        // aborts the call.
        secondary = AtomicCounter(0)
    }

    constructor(bytes: ByteArray){
        this.kind = 20
        primary = bytes
    }

    constructor(mapper:KeyMapper){
        this.kind = 13
        primary = mapper
        secondary = CountMap()
    }
    constructor(config:ProviderConfig){
        this.kind = 26
        secondary =config
        // Kind 26 owns a fresh kind-9 map holder, and `createProvider` passes that same holder,
        // together with the config, to every provider it builds.
        primary = MultiTypeHolder(9)
    }
    constructor(owner:StreamOwner){
        this.kind = 3
        val codec = owner.codec as StreamCodec
        // Both ends come from the owner's codec streams, and `getWrapped` and `getSource` hand
        // them out.
        primary = BoundedSource(owner,codec.streams().source(), -1L, true)
        secondary = BoundedSink(owner,codec.streams().sink(), -1L, true)
    }
    constructor(config: DriverConfig, observer: (Any?) -> Any?){
        this.kind = 16
        SpecFactory.create(0f,0f,null,7)
        Launcher.prepare()
        primary = ScrollDriver(config,observer)
        // `getValueState` later reads this derived state through its `LazyValue`.
        secondary = StateFactory.derived(ComputeBlock(28,this))
    }

    constructor(ctx:Context,token:SessionToken){
        this.kind = 18
        secondary = Collections.synchronizedSet(HashSet<Any?>())
        // On API 29 and later the API 29 controller class is chosen. The media methods below cast
        // `primary` to `MediaControllerImpl`.
        primary = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            MediaControllerApi29(ctx,token)
        else
            MediaControllerImpl(ctx,token)
    }

    constructor(binder:IBinder,options: Bundle?){
        this.kind = 17
        primary = Messenger(binder)
        secondary = options
    }
    constructor(owner:HandlerOwner,looper:Looper){
        this.kind = 19
        secondary = owner
        // The `Handler` delivers its messages to the callback on the given looper's thread.
        primary = Handler(looper,HandlerCallback(1,this))
    }
    constructor(node: LayoutTreeNode,state: TrackedState){
        this.kind = 12
        primary = node
        secondary = StateFactory.mutable(state)
    }

    companion object {
        /**
         * Stores `values` only after checking the null-keyed entry: the keys listed there must
         * give equal filtered views of the old and new values, otherwise a `NullPointerException`
         * is thrown. A `HashMap` has at most one null key, so at most one check runs. The first
         * non-null key reached calls `Diagnostics.report` and returns without storing anything.
         * For example, with keys [a], old {a:1,b:2} and new {a:1,b:3} both filter to {a:1}, so the
         * new values are stored.
         */
        @JvmStatic
        fun setValues(holder: MultiTypeHolder, values: KeyedValues) {
            for (entry in HashMap(holder.primary as HashMap<Any?, Any?>).entries) {
                if (entry.key == null) {
                    val keys = entry.value as List<*>
                    if (filterKeys(values, keys) != filterKeys(holder.secondary as KeyedValues, keys)) {
                        throw NullPointerException()
                    }
                    continue
                }
                Diagnostics.report()
                return
            }
            holder.secondary = values
        }

        /**
         * Returns a new `KeyedValues` that keeps only the entries whose key is in `keys`. Listed
         * keys missing from the data are ignored, and an empty list yields an empty map. For
         * example, data {a:1,b:2} with keys [b,c] gives {b:2}. The copy is the map being pruned,
         * so removing entries does not disturb the loop over the original keys.
         */
        @JvmStatic
        fun filterKeys(values: KeyedValues, keys: List<*>): KeyedValues {
            val data = values.data
            val map = HashMap(data)
            val wanted = HashSet(keys)
            for (key in data.keys) {
                if (!wanted.contains(key)) {
                    map.remove(key)
                }
            }
            return KeyedValues(map)
        }

        /**
         * Calls `onGloballyPositioned` on every kind-0x100 chain entry of each attached node, then
         * recurses into its children. The chain is walked only when the node is idle, has no
         * pending measure or layout, is not deactivated and is placed. For any attached node, the
         * flag is cleared and the children are visited whether or not the chain was walked.
         */
        @JvmStatic
        fun dispatchHierarchy(node: LayoutTreeNode) {
            if (node.attachCount > 0) {
                if (node.layoutDelegate.phase == LayoutPhase.Idle && !node.isMeasurePending() && !node.isLayoutPending() && !node.isDeactivated && node.isPlaced()) {
                    val head = node.nodeChain.head as ChainNode
                    // The walk treats `aggregateKinds` as covering this entry and those after it.
                    // It skips the chain when the head lacks the bit and stops once a later entry
                    // lacks it.
                    if ((head.aggregateKinds and 0x100) != 0) {
                        var current: ChainNode? = head
                        while (current != null) {
                            if ((current.kinds and 0x100) != 0) {
                                // Walks this node and, through delegating nodes, every delegate of kind 0x100
                                var candidate: ChainNode? = current
                                var stack: GrowableArray? = null
                                while (candidate != null) {
                                    if (candidate is PositionAwareNode) {
                                        candidate.onGloballyPositioned(CoreUtils.requireCoordinator(candidate, 256))
                                    } else if ((candidate.kinds and 0x100) != 0 && candidate is DelegatingNode) {
                                        var delegate = candidate.delegate
                                        var count = 0
                                        while (delegate != null) {
                                            if ((delegate.kinds and 0x100) != 0) {
                                                // The first matching delegate is followed directly
                                                // without the stack. Once a second match appears,
                                                // the held candidate and each further match are
                                                // pushed, so a delegating node with a single match
                                                // allocates nothing.
                                                if (++count == 1) {
                                                    candidate = delegate
                                                } else {
                                                    if (stack == null) {
                                                        stack = GrowableArray(0, arrayOfNulls<ChainNode>(16))
                                                    }
                                                    if (candidate != null) {
                                                        stack.add(candidate)
                                                        candidate = null
                                                    }
                                                    stack.add(delegate)
                                                }
                                            }
                                            delegate = delegate.child
                                        }
                                        // With exactly one match the loop goes on with that
                                        // delegate. With zero or several, the next candidate is
                                        // popped, and the walk ends when `popOrNull` yields null.
                                        if (count == 1) {
                                            continue
                                        }
                                    }
                                    candidate = CoreUtils.popOrNull(stack)
                                }
                            }
                            if ((current.aggregateKinds and 0x100) == 0) {
                                break
                            }
                            current = current.child
                        }
                    }
                }
                // `sortAndDispatch` skips nodes whose flag is false, so any node reached here is
                // not dispatched again in that pass.
                node.needsPositionDispatch = false
                val children = node.children()
                val items = children.items
                val size = children.size
                for (i in 0 until size) {
                    dispatchHierarchy(items[i] as LayoutTreeNode)
                }
            }
        }
    }

    /**
     * Creates missing parent directories, opens the `.lck` file (`FileOutputStream` truncates it)
     * and takes an exclusive lock, keeping the channel in `secondary`. A repeat call while the
     * channel is held does nothing. On any failure the channel is closed, `secondary` is reset to
     * null, and an `IllegalStateException` naming the path and wrapping the cause is thrown.
     */
    @Throws(IOException::class)
    fun lock() {
        val path = primary as String
        if (secondary as FileChannel? == null) {
            try {
                val file = File(path)
                val parentFile = file.parentFile
                parentFile?.mkdirs()
                val channel = FileOutputStream(file).channel
                secondary = channel
                // `lock()` blocks until the exclusive lock is granted. The returned `FileLock` is
                // not kept, so the lock lasts until the channel is closed.
                channel?.lock()
            } catch (e: Throwable) {
                (secondary as FileChannel?)?.close()
                secondary = null
                throw IllegalStateException(Strings.concat("Unable to lock file: '", path, "'."), e)
            }
        }
    }

    override fun getWrapped():DataSource {
        return primary as BoundedSource
    }

    override fun getSource():DataSink {
        return secondary as BoundedSink
    }

    /**
     * For the emoji role this stays null until `handleEmoji` spans at least one glyph.
     */
    override fun getResult(): Any? {
        return primary as SpannableHolder?
    }

    override fun apply(input: Any?): Any? {
        return ((primary as ControlsWrapper).target as Transformer).apply(input)
    }

    /**
     * Glyphs with flag bit 4 get no span, and the method returns true in both cases. The holder is
     * created on the first span: it wraps `text` directly when it is already `Spannable`, and
     * otherwise wraps a `SpannableString` copy.
     */
    override fun handleEmoji(text: CharSequence, start: Int, end: Int, glyph: EmojiGlyph): Boolean {
        if ((glyph.flags and 4) > 0) {
            return true
        }
        if (primary as SpannableHolder? == null) {
            primary = SpannableHolder(if (text is Spannable) text else SpannableString(text))
        }
        val span = EmojiGlyphSpan(glyph)
        (primary as SpannableHolder).setSpan(span, start, end, 33)
        return true
    }

    override fun createProvider(): ValueProvider {
        return HolderProvider(secondary as ProviderConfig, primary as MultiTypeHolder)
    }

    fun execute(continuation: SuspendContinuation): Any? {
        return executeSuspend(continuation)
    }

    /**
     * Label 0 copies the template into a fresh `RequestBuilder`, including its execution context,
     * and executes it. Label 1 takes the resulting `ClientCall` and saves it through
     * `CallSaving.save`. Label 2 reads the saved call's response and finishes the original call's
     * response. Label 3 returns the stored response. A run that never suspends goes from 0 through
     * 2 in one pass. Cancellation exceptions are unwrapped before being rethrown.
     */
    fun executeSuspend(continuation: SuspendContinuation): Any? {
        val frame: ExecuteFrame
        // A set sign bit marks this method's own frame being resumed. Clearing it recovers the
        // real label, while any other continuation gets a new frame that wraps it.
        if (continuation is ExecuteFrame && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation.label -= Int.MIN_VALUE
            frame = continuation
        } else {
            frame = ExecuteFrame(this, continuation)
        }
        var result = frame.result
        val label = frame.label
        val suspended = COROUTINE_SUSPENDED
        if (label == 0) {
            ResultChecks.throwOnFailure(result)
        }
        try {
            val call: ClientCall?
            when (label) {
                0, 1 -> {
                    if (label == 0) {
                        val httpRequest = RequestBuilder()
                        // The copy, not the stored template, is handed to the executor, so the
                        // template can be executed again.
                        val template = primary as RequestBuilder
                        httpRequest.executionContext = template.executionContext
                        httpRequest.takeFrom(template)
                        frame.label = 1
                        result = (secondary as RequestExecutor).execute(httpRequest, frame)
                        if (result === suspended) {
                            return suspended
                        }
                    } else {
                        ResultChecks.throwOnFailure(result)
                    }
                    // Whether reached directly or on a resume at label 1, `result` now holds the
                    // call the executor produced.
                    call = result as ClientCall
                    frame.call = call
                    frame.label = 2
                    result = CallSaving.save(call, frame)
                    if (result === suspended) {
                        return suspended
                    }
                }
                2 -> {
                    call = frame.call
                    ResultChecks.throwOnFailure(result)
                }
                3 -> {
                    val response = frame.response
                    ResultChecks.throwOnFailure(result)
                    return response
                }
                else -> {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }
            // After the save step `result` is the saved call. Its response is what gets returned,
            // while the original call's response is the one finished.
            val response = (result as ClientCall).response()
            val original = call!!.response()
            // The original call is dropped from the frame before suspending, so only the response
            // is kept until label 3.
            frame.call = null
            frame.response = response
            frame.label = 3
            if (finishResponse(original, frame) !== suspended) {
                return response
            }
            return suspended
        } catch (ce: CancellationException) {
            throw CancellationHelper.unwrap(ce)
        }
    }

    /**
     * Completes the job of the response's context. Unless the call's attributes contain
     * `MARKER_KEY`, it cancels the body channel and ignores any error from that. It then waits on
     * `job.join` and returns `Unit` once joined, or `COROUTINE_SUSPENDED` while waiting.
     */
    fun finishResponse(response: ResponseHandle, continuation: Continuation<Any?>): Any? {
        val frame: CleanupFrame
        if (continuation is CleanupFrame && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation.label -= Int.MIN_VALUE
            frame = continuation
        } else {
            frame = CleanupFrame(this, continuation)
        }
        val result = frame.result
        when (frame.label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                val job = ContextUtils.jobOf(response.context()) as CompletableTask
                job.complete()
                val attributes = response.getCall().attributes
                if (!attributes.asMap().containsKey(AttributeKeys.MARKER_KEY)) {
                    try {
                        ChannelUtils.cancel(response.body())
                    } catch (e: Throwable) {
                        // ignored
                    }
                }
                frame.label = 1
                val outcome = job.join(frame)
                if (outcome === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> ResultChecks.throwOnFailure(result)
            else -> {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return Unit
    }

    /**
     * `compareAndSet(1, 1)` succeeds only when the counter already reads 1, and leaves it
     * unchanged. At 0, or any other value, the wrapped call is aborted.
     */
    override fun cancel(){
        if (!(secondary as AtomicCounter).compareAndSet(1, 1)) {
            (primary as Abortable).abort()
        }
    }

    /**
     * Runs a fling on the `ScrollDriver` with a new `FloatHolder` handed to the `FlingBlock`. The
     * holder is kept in the frame across suspension, and the method returns whatever value it
     * holds when the run finishes.
     */
    fun awaitValue(animationSpec: FloatAnimationSpec, initialVelocity: Float, continuation: Continuation<Any?>): Any? {
        val frame: AwaitValueFrame
        if (continuation is AwaitValueFrame && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation.label -= Int.MIN_VALUE
            frame = continuation
        } else {
            frame = AwaitValueFrame(this, continuation)
        }
        val result = frame.result
        val channel: FloatHolder
        when (frame.label) {
            0 -> {
                ResultChecks.throwOnFailure(result)
                channel = FloatHolder()
                frame.holder = channel
                frame.label = 1
                val outcome = ScrollDriver.run(primary as ScrollDriver, FlingBlock(channel, animationSpec, this, initialVelocity, null), frame)
                if (outcome === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
            1 -> {
                channel = frame.holder
                ResultChecks.throwOnFailure(result)
            }
            else -> {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return channel.value
    }

    /**
     * Bit 4 of the controller's flags gates queue commands. When it is set, `ADD_QUEUE_ITEM_AT` is
     * sent with the converted description and the index; otherwise the call is reported as
     * unsupported. `removeQueueItem` follows the same rule.
     */
    fun addQueueItemAt(description: QueueItemDescription, index: Int) {
        val cb = primary as MediaControllerImpl
        if ((cb.controller.flags and 4L) != 0L) {
            val params = Bundle()
            params.putParcelable(
                "android.support.v4.media.session.command.ARGUMENT_MEDIA_DESCRIPTION",
                ParcelUtils.convert(description,MediaDescriptionCompat.CREATOR)
            )
            params.putInt("android.support.v4.media.session.command.ARGUMENT_INDEX", index)
            cb.controller.sendCommand("android.support.v4.media.session.command.ADD_QUEUE_ITEM_AT", params, null)
        } else {
            Errors.unsupported("This session doesn't support queue management operations")
        }
    }

    /**
     * Asks the token's extra binder first, and a null it returns is passed back as is. A
     * `RemoteException` or `SecurityException` is logged and falls through to the framework
     * controller's state. The result is null when that state is also null.
     */
    fun getPlaybackState(): PlaybackSnapshot? {
        val cb = primary as MediaControllerImpl
        val binder: SessionBinder? = cb.token.getExtraBinder()
        if (binder != null) {
            try {
                return binder.getPlaybackState()
            } catch (e: RemoteException) {
                MiscUtils.logWarning("MediaControllerCompat", "Dead object in getPlaybackState.", e)
            } catch (e: SecurityException) {
                MiscUtils.logWarning("MediaControllerCompat", "Dead object in getPlaybackState.", e)
            }
        }
        val state = cb.controller.playbackState
        return if (state != null) PlaybackSnapshot.fromState(state) else null
    }

    fun getPlaybackInfo():  PlaybackInfoSnapshot? {
        val info = (primary as MediaControllerImpl).controller.playbackInfo
        return if (info != null)
            PlaybackInfoSnapshot(
                info.playbackType, AudioAttributesWrapper.wrap(info.audioAttributes), info.volumeControl,
                info.maxVolume, info.currentVolume,
                if (Build.VERSION.SDK_INT >= 30) info.volumeControlId else null
            )
        else null
    }

    fun removeQueueItem(description: QueueItemDescription) {
        val cb = primary as MediaControllerImpl
        if ((cb.controller.flags and 4L) != 0L) {
            val params = Bundle()
            params.putParcelable("android.support.v4.media.session.command.ARGUMENT_MEDIA_DESCRIPTION", ParcelUtils.convert(description,MediaDescriptionCompat.CREATOR))
            cb.controller.sendCommand("android.support.v4.media.session.command.REMOVE_QUEUE_ITEM", params, null)
        } else {
            Errors.unsupported("This session doesn't support queue management operations")
        }
    }

    /**
     * `primary` is replaced even by null, but only a non-null listener is registered.
     */
    fun setListener(listener: SessionListener?){
        primary = listener
        if(listener!=null){
            (secondary as ListenerRegistry).register(listener)
        }
    }
    fun getTransportControls():ControlsWrapper  {
        val obj = (primary as MediaControllerImpl).controller.transportControls
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            ControlsWrapperApi29(obj)
        else
            ControlsWrapper(obj)
    }

    override fun hasMore(): Boolean {
        return (primary as PageSource).hasMore()

    }

    /**
     * Loads from the wrapped source with a null key. When the cached list's `count` is not
     * negative, it also builds a page from the cached list at that index and its key, and joins it
     * with the loaded items through `ListUtils.concat`. The `integer` argument reaches only
     * `Pages.build`.
     */
    override fun loadRange(integer: Int?): List<Any?> {
        val itemsBefore = (primary as PageSource).loadRange(null)
        val cached:PagedList = (secondary as PagedList)
        val lastIndex = cached.count
        if(lastIndex < 0){
            return itemsBefore
        }
        val lastKey = cached.keyAt(lastIndex,cached.base)
        return ListUtils.concat(Pages.build(cached,integer,lastIndex,lastKey),itemsBefore)
    }

    /**
     * Items are equivalent when the mapper gives equal keys. Equality goes through `equals`, and
     * two null keys also match.
     */
    override fun areEquivalent(old: Any?, new: Any?): Boolean {
        val mapper = primary as KeyMapper
        return mapper.map(old) == mapper.map(new)
    }

    // Counts elements per mapped key; an element whose key already has seven is removed.
    override fun removeStaleEntries(set: LinkedEntrySet) {
        val counts = secondary as CountMap
        // Cleared on each call, so the counts cover only this pass over the set.
        counts.clear()
        val store = (set.backing) as LinkedStore
        val values = store.elements
        val links = store.links
        var cursor = store.head
        // Each link packs the next index in the bits read from bit 31 up, and `Int.MAX_VALUE` ends
        // the list. For example, a link of `(5L shl 31) or x` leads to index 5. The next index is
        // read before any removal, so the walk continues past a removed element.
        while (cursor != Int.MAX_VALUE){
            val nextCursor = (links[cursor] shr 31 and 0x7fffffffL).toInt()
            val key = values[cursor]

            val mappedKey = (primary as KeyMapper).map(key)
            val index = counts.findIndex(mappedKey)
            val count = if(index>=0) counts.values[index] else 0
            if(count == 7){
                set.remove(key)
            }else{
                // The new count is stored under the mapped key, so the eighth and later elements
                // sharing a key reach `count == 7` and are removed.
                counts.put(count + 1, mappedKey)
            }
            cursor = nextCursor
        }
    }

    /**
     * Never returns a value: it always throws, combining `primary`'s message with `secondary`'s
     * input as passed through `FlowTools.truncate(64, …)`.
     */
    override fun toInstant(): InstantValue  {
        throw DateTimeParseFailure(primary as String + " when parsing an Instant from \"" + FlowTools.truncate(64, secondary as String) + "\"")
    }

    override fun toString(): String {
        return when (kind) {
            10 -> "HttpStatement[" + (primary as RequestBuilder).url + "]"
            else -> super.toString()
        }
    }

    fun getCurrentValue():Float {
        return ((primary as ScrollDriver).valueState as FloatState).getFloatValue()
    }

    fun getValueState():TrackedState {
        return (secondary as LazyValue).value as TrackedState

    }

    /**
     * Under the lock, the first call stores an unmodifiable copy of `primary` in `secondary`.
     * Later calls return that same copy, so changes made to `primary` afterwards are not seen.
     */
    @Synchronized
    fun getUnmodifiableMap():Map<Any?, Any?> {
        if (secondary as Map<Any?, Any?>? == null) {
            secondary = Collections.unmodifiableMap(HashMap(primary as HashMap<Any?,Any?>))
        }
        return secondary as Map<Any?, Any?>
    }
    /**
     * A negative pid falls back to a check by package name through `PackageManager`; otherwise the
     * check uses the pid and uid through `Context`. A null permission throws at `!!`.
     */
    fun hasPermission(caller: RemoteCaller, wantedPermission: String?):Boolean {
        val pid = caller.pid
        val ctx = primary as Context
        return if (pid < 0) {
            val origPerm = ctx.packageManager.checkPermission(
                wantedPermission!!,
                caller.packageName
            )
            origPerm == PackageManager.PERMISSION_GRANTED
        } else {
            val perm = ctx.checkPermission(
                wantedPermission!!, pid,
                caller.uid
            )
            perm == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * The reverse map gives either a single `TrackedValue` or a `ValueList` of them for the scope.
     * For each value, the forward map's entries matching the scope are removed. An unknown scope
     * changes nothing.
     */
    fun removeObserver(scope: ScopeObserver){
        val map = primary as MultiValueMap
        val observed = (secondary as MultiValueMap).remove(scope)
        if(observed!=null){
            if(observed is ValueList){
                val values = observed.content
                val count = observed.size
                for(i in 0 until count){
                    val value = values[i]
                    MapOps.removeIf(map, value as TrackedValue,ObserverFilter(0,scope))
                }
            }else{
                MapOps.removeIf(map, observed as TrackedValue,ObserverFilter(0,scope))
            }
        }
    }

    /**
     * Offsets not greater than 1 dp in pixels, including negative ones, are ignored. Otherwise the
     * running task is cancelled. A running state continues from the current offset minus `offset`;
     * a stopped one restarts at `-offset`. A new task is then launched into `primary`. For
     * example, running at 5 px with an offset of 20 gives a state at -15.
     */
    fun animateOffsetBy(offset:Float, density: DensityScale, coroutineScope: TaskScope) {
        if (offset <= density.toPx(1F)) {
            return
        }
        val snapshot = Snapshots.current()
        val invocation: ((Any?) -> Any?)? = if (snapshot != null) snapshot.readObserver() else null
        // The previous snapshot is restored in `finally`, so it comes back even when an exception
        // is thrown.
        val previous = Snapshots.makeCurrent(snapshot)
        try {
            // The current offset is read before the task is cancelled, so the new state starts
            // where the old one was.
            val currentOffset = ((secondary as AnimState).valueState.value as Number).toFloat()
            (primary as TaskHandle?)?.cancel(null)
            val state = secondary as AnimState
            secondary = if(state.isRunning) {
                MiscUtils.copyState(state,currentOffset - offset,0F,30)
            }else{
                AnimState(Converters.FLOAT,-offset,null,60)
            }
            primary = Launcher.launch(coroutineScope,null,null,SuspendBlock(this,null,10),3)
        } finally {
            Snapshots.restoreCurrent(snapshot,previous,invocation)
        }
    }

    fun reset() {
        (primary as TaskHandle?)?.cancel(null)
        // A stopped state at 0 means the next `animateOffsetBy` starts fresh from `-offset`.
        secondary = AnimState(Converters.FLOAT,0f,null,60)
    }
    /**
     * Sorts the pending nodes by depth and copies them into a reusable array of at least 16 slots,
     * grown to fit. It then clears the vector and dispatches from the last index to the first,
     * only for nodes still flagged. Because `dispatchHierarchy` clears the flag on each attached
     * node it reaches, a node already covered during this loop is skipped.
     */
    fun sortAndDispatch(){
        val vector = (primary as GrowableArray)
        Arrays.sort(vector.items, 0, vector.size, NodeComparators.BY_DEPTH)

        val nodeCount = vector.size
        val cache = secondary as Array<LayoutTreeNode?>?
        val nodes = if(cache == null || cache.size<nodeCount){
            arrayOfNulls<LayoutTreeNode>(Math.max(16,nodeCount))
        }else{
            cache
        }
        // While dispatching, `secondary` is null, so a nested call made during dispatch allocates
        // its own array instead of sharing this one.
        secondary = null
        for(i in 0 until nodeCount){
            nodes[i] = vector.items[i] as LayoutTreeNode?
        }
        vector.clear()
        // Back to front; the array is kept for the next call
        for(index in nodeCount-1 downTo 0){
            val node = nodes[index]!!
            if (node.needsPositionDispatch) {
                dispatchHierarchy(node)
            }
            // Each slot is nulled after use, so the cached array keeps no node alive.
            nodes[index] = null
        }
        secondary = nodes
    }

    fun clear() {
        primary = null
        secondary = null
    }
}
