/*
 * Robolectric JUnit tests that drive the project's suspend frames and coroutine helpers directly
 * with continuations rather than through suspend syntax. Most tests start work on a
 * SuspendContinuation whose completion is a Sink, then block on the Sink's latch for up to two
 * seconds and check the Result it received. Other tests call the AppUtils helpers and the
 * countdown, timeout, animation, state and fetch functions. Some tests count the registrations on
 * a wa4 by reading its private listeners field through reflection. The main looper is shadowed, so
 * work posted to it runs only when a test calls idle.
 */
package unnamed

import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The Robolectric runner supplies Looper and the shadowed main looper that
 * offLooperCallGoesThroughTheHandler drives by hand.
 */
@RunWith(RobolectricTestRunner::class)
class AsyncTest {

    /** A completion that keeps the result it gets. */
    private class Sink : Continuation<Any?> {
        /**
         * resumeWith counts this down once, so await blocks only until the first result arrives.
         */
        val latch = CountDownLatch(1)
        /**
         * Volatile because resumeWith can run on another thread, such as the one Stage starts for
         * a failure.
         */
        @Volatile var result: Result<Any?>? = null
        override val context: CoroutineContext get() = EmptyCoroutineContext
        override fun resumeWith(result: Result<Any?>) {
            this.result = result
            latch.countDown()
        }
        /**
         * Fails the test if no result arrived within two seconds. The !! holds because the latch
         * opens only after result is set.
         */
        fun await(): Result<Any?> {
            assertTrue("no result in time", latch.await(2, TimeUnit.SECONDS))
            return result!!
        }
    }

    @Test
    fun delayCoroutineResumesWithUnitAfterTheDelay() {
        val sink = Sink()
        val start = System.nanoTime()
        // invoke receives 20 and a frame that completes into sink, and its first return must be
        // COROUTINE_SUSPENDED.
        val first = DelayCoroutine(2, null).invoke(20, SuspendContinuation(sink))
        assertSame(COROUTINE_SUSPENDED, first)
        assertEquals(Result.success(Unit), sink.await())
        // At least 20 ms of monotonic nanoTime must have passed between start and the arrival of
        // the Unit result.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(20))
    }

    @Test
    fun delayCoroutineResumedInAnUnknownStateFails() {
        val sink = Sink()
        val coroutine = DelayCoroutine(2, SuspendContinuation(sink))
        // Label 2 is set by hand, so resumeWith lands in a state that invoke never set up.
        coroutine.label = 2
        coroutine.resumeWith(Result.success(Unit))
        val error = sink.await().exceptionOrNull()
        assertTrue(error is IllegalStateException)
        // The error must reach the completion as a failed Result; if resumeWith threw it instead,
        // the test would fail before this check.
        assertEquals("call to 'resume' before 'invoke' with coroutine", error!!.message)
    }

    /**
     * FirstStage fake that logs its name on every run. With failure set, it resumes the frame with
     * that failure from a new thread and returns COROUTINE_SUSPENDED. With a positive delayMillis,
     * it returns what Delays.delay returns. Otherwise it finishes at once with Unit.
     */
    private class Stage(val name: String, val log: MutableList<String>, val delayMillis: Long = 0, val failure: Throwable? = null) : FirstStage {
        /**
         * Each stage has one fixed context object, so getContext results can be compared by
         * identity.
         */
        val taskContext = object : TaskContext {}
        var aborted: Throwable? = null
        override fun runSequentially(coroutineScope: SuspendContinuation): Any? {
            log.add(name)
            if (failure != null) {
                // The failure is delivered through the frame's resumeWith rather than as a return
                // value.
                Thread { coroutineScope.resumeWith(Result.failure(failure)) }.start()
                return COROUTINE_SUSPENDED
            }
            return if (delayMillis > 0) Delays.delay(delayMillis, coroutineScope) else Unit
        }
        /**
         * fetch ignores the frame and answers at once, naming the stage so the test can check
         * forwarding.
         */
        override fun fetch(coroutineScope: SuspendContinuation): Any? = "fetched by $name"
        override val error: Throwable? get() = failure
        override fun abort(p0: Throwable?) {
            aborted = p0
        }
        override fun getContext(): TaskContext = taskContext
    }

    /**
     * SecondStage fake that logs "second" and finishes at once with Unit.
     */
    private class Second(val log: MutableList<String>) : SecondStage {
        override fun runSequentially(coroutineScope: SuspendContinuation): Any? {
            log.add("second")
            return Unit
        }
    }

    @Test
    fun pairedSourceRunsFirstThenSecondAcrossASuspension() {
        // Synchronized because a stage may log from a thread other than the test thread.
        val log = java.util.Collections.synchronizedList(ArrayList<String>())
        val sink = Sink()
        // The 10 ms delay in the first stage makes the whole call suspend, so the second stage can
        // run only after that suspension ends.
        val source = PairedSuspendSource(Stage("first", log, delayMillis = 10), Second(log))
        assertSame(COROUTINE_SUSPENDED, source.runSequentially(SuspendContinuation(sink)))
        assertEquals(Result.success(Unit), sink.await())
        // The order in the log shows that the second stage waited for the first.
        assertEquals(listOf("first", "second"), log)

        // Both stages finishing at once: the call itself returns Unit.
        log.clear()
        // With no delay and no failure, neither stage suspends.
        val direct = PairedSuspendSource(Stage("first", log), Second(log))
        assertSame(Unit, direct.runSequentially(SuspendContinuation(Sink())))
        assertEquals(listOf("first", "second"), log)
    }

    @Test
    fun pairedSourceStopsWhenTheFirstStageFailsAndForwardsToIt() {
        val log = java.util.Collections.synchronizedList(ArrayList<String>())
        val boom = IllegalArgumentException("boom")
        val first = Stage("first", log, failure = boom)
        val source = PairedSuspendSource(first, Second(log))
        val sink = Sink()
        // The return value is not checked here; the failure is read from the sink.
        source.runSequentially(SuspendContinuation(sink))
        assertSame(boom, sink.await().exceptionOrNull())
        // The second stage never ran after the first stage failed.
        assertEquals(listOf("first"), log)

        // fetch, error, abort and getContext are all expected to be answered by the first stage.
        assertEquals("fetched by first", source.fetch(SuspendContinuation(Sink())))
        assertSame(boom, source.error)
        val cause = RuntimeException()
        source.abort(cause)
        assertSame(cause, first.aborted)
        assertSame(first.taskContext, source.getContext())
        // isDone is expected to be false even after the failed run.
        assertFalse(source.isDone())
    }

    @Test
    fun suspendContinuationStoresMarksAndReenters() {
        var seenLabel = 0
        val frame = SuspendContinuation(Sink())
        frame.label = 1
        frame.owner = FrameOwner { f ->
            seenLabel = f.label
            "re-entered with " + f.result
        }
        // invokeSuspend stores 7 as the result, marks the label and returns whatever the owner
        // returns.
        assertEquals("re-entered with 7", frame.invokeSuspend(7))
        assertEquals(7, frame.result)
        // Int.MIN_VALUE is the top bit, so the expected label 1 or Int.MIN_VALUE equals
        // -2147483647.
        assertEquals(1 or Int.MIN_VALUE, seenLabel)
    }

    /**
     * Builds an n15 around a new Sink that the caller never reads, so these tests inspect
     * coroutine.state instead.
     */
    private fun scope() = n15(Sink())

    @Test
    fun runCoroutineBlockReturnsTheBlockValue() {
        val coroutine = scope()
        var receiver: Any? = null
        // The same object is passed as both coroutine and receiver, and the block's first argument
        // must be that receiver.
        val value = AppUtils.runCoroutineBlock(coroutine, true, coroutine) { r, _ ->
            receiver = r
            42
        }
        assertEquals(42, value)
        assertSame(coroutine, receiver)
        // The returned value is also recorded as the coroutine's state.
        assertEquals(42, coroutine.state)
    }

    @Test
    fun runCoroutineBlockPassesASuspensionThrough() {
        val coroutine = scope()
        assertSame(COROUTINE_SUSPENDED, AppUtils.runCoroutineBlock(coroutine, true, coroutine) { _, _ -> COROUTINE_SUSPENDED })
        assertFalse(coroutine.completing)

        // A child launched in the scope still runs: suspended; the value arrives when the child ends.
        val sink = Sink()
        val waiting = n15(sink)
        val gate = CompletableDeferred<Unit>()
        // The block returns 42 at once, but the child it launches in the receiver keeps the call
        // suspended.
        assertSame(COROUTINE_SUSPENDED, AppUtils.runCoroutineBlock(waiting, true, waiting) { r, _ ->
            (r as CoroutineScope).launch(Dispatchers.Unconfined) { gate.await() }
            42
        })
        // Nothing reaches the completion while the child is still waiting on gate.
        assertNull(sink.result)
        gate.complete(Unit)
        // Completing gate ends the child, and then the held value 42 is delivered to the sink.
        assertEquals(Result.success(42), sink.await())
    }

    @Test
    fun runCoroutineBlockRethrowsAfterRecordingTheFailure() {
        val coroutine = scope()
        val boom = IllegalStateException("boom")
        try {
            // The exception thrown by the block comes out of runCoroutineBlock as the very same
            // object.
            AppUtils.runCoroutineBlock(coroutine, true, coroutine) { _, _ -> throw boom }
            fail()
        } catch (e: IllegalStateException) {
            assertSame(boom, e)
        }
        // The coroutine's state must be an fi0 whose a is the thrown exception.
        assertSame(boom, (coroutine.state as fi0).a)

        // A dispatcher failure: its cause is recorded, then rethrown.
        val dispatching = scope()
        val cause = RuntimeException("dispatch")
        try {
            // When the block throws an x71 wrapping cause, cause rather than the x71 is both
            // stored and rethrown.
            AppUtils.runCoroutineBlock(dispatching, true, dispatching) { _, _ -> throw x71(cause) }
            fail()
        } catch (e: RuntimeException) {
            assertSame(cause, e)
        }
        assertSame(cause, (dispatching.state as fi0).a)
    }

    /**
     * Test dispatcher with a fixed isDispatchNeeded answer. It queues dispatched blocks so the
     * test can run them by hand.
     */
    private class Recording(private val needed: Boolean) : CoroutineDispatcher() {
        val dispatched = ArrayList<Runnable>()
        override fun isDispatchNeeded(context: CoroutineContext) = needed
        override fun dispatch(context: CoroutineContext, block: Runnable) {
            // Like the unconfined dispatcher, a yield's dispatch is only marked.
            val yieldContext = context[aq6.q]
            // If no dispatch is needed and the context holds an aq6.q element, only that element's
            // p is set and nothing is queued; every other dispatch is queued.
            if (!needed && yieldContext != null) yieldContext.p = true else dispatched.add(block)
        }
    }

    /**
     * Passes the raw continuation to yieldCoroutine and returns its result directly when that
     * result is not a suspension.
     */
    private suspend fun yieldHere(): Any? = suspendCoroutineUninterceptedOrReturn { AppUtils.yieldCoroutine(it) }

    @Test
    fun yieldSuspendsADispatchedContinuation() {
        val dispatcher = Recording(true)
        val log = ArrayList<Any?>()
        // launch sends the start through Recording, so nothing runs until the test takes the first
        // queued block.
        CoroutineScope(dispatcher).launch { log.add(yieldHere()) }
        dispatcher.dispatched.removeAt(0).run() // the coroutine starts and yields
        assertEquals(listOf<Any?>(), log)
        dispatcher.dispatched.removeAt(0).run() // resumed through its dispatcher
        assertEquals(listOf<Any?>(Unit), log)
        // After two blocks the queue is empty, so the yield caused exactly one dispatch of the
        // resumption.
        assertEquals(listOf<Runnable>(), dispatcher.dispatched)
    }

    @Test
    fun yieldReturnsUnitWhenNothingIsDispatched() {
        // This continuation has no dispatcher in its context, and fail runs if anything resumes
        // it.
        val plain = object : Continuation<Any?> {
            override val context: CoroutineContext get() = EmptyCoroutineContext
            override fun resumeWith(result: Result<Any?>) = fail("resumed")
        }
        assertSame(Unit, AppUtils.yieldCoroutine(plain))

        // Unconfined with an empty event loop: nothing to yield to.
        var result: Any? = null
        // An Unconfined launch runs the body on this thread up to its first suspension, so result
        // is already set when launch returns.
        CoroutineScope(Dispatchers.Unconfined).launch { result = yieldHere() }
        assertSame(Unit, result)
    }

    @Test
    fun yieldOnTheUnconfinedDispatcherRunsTheEventLoopWithoutResumingTheCaller() {
        val loop = l16.a()
        val ran = ArrayList<Any?>()
        // other records the value of each resumption, so the length of ran counts how many queued
        // tasks have run.
        val other = object : Continuation<Any?> {
            override val context: CoroutineContext get() = EmptyCoroutineContext
            override fun resumeWith(result: Result<Any?>) {
                ran.add(result.getOrNull())
            }
        }
        val caller = Sink()
        @Suppress("UNCHECKED_CAST")
        val unconfined = y71(Recording(false), caller as Continuation<Any?>)
        // Loop not running, one task queued: the task runs, the caller goes on with Unit.
        loop.h0(y71(Recording(false), other))
        assertSame(Unit, AppUtils.yieldCoroutine(unconfined))
        // The one queued task ran and added null.
        assertEquals(listOf<Any?>(null), ran)
        // caller was never resumed; yieldCoroutine returned Unit to it directly instead.
        assertNull(caller.result)
        assertEquals(0L, loop.q)

        // Loop already running: the caller is queued behind the task and suspends.
        loop.h0(y71(Recording(false), other))
        // The yield happens between i0(true) and g0(true), and g0 sits in finally so the loop is
        // reset even if an assertion fails.
        loop.i0(true)
        try {
            assertSame(COROUTINE_SUSPENDED, AppUtils.yieldCoroutine(unconfined))
            // Calls k0 until it returns false: first the queued task runs, then caller's
            // resumption.
            while (loop.k0()) {
            }
        } finally {
            loop.g0(true)
        }
        assertEquals(listOf<Any?>(null, null), ran)
        assertEquals(Result.success(Unit), caller.result)
    }

    /**
     * Reads the private listeners field of a wa4 through reflection and returns the size of that
     * list.
     */
    private fun listenerCount(player: wa4): Int {
        val field = wa4::class.java.getDeclaredField("listeners")
        field.isAccessible = true
        return (field.get(player) as List<*>).size
    }

    @Test
    fun listenerGetsTheAskedEventsUntilCancelled() {
        val player = wa4()
        val seen = ArrayList<Boolean>()
        val job = CoroutineScope(Dispatchers.Unconfined).launch {
            // Asks for EVENT_PLAYBACK_STATE_CHANGED plus EVENT_PLAY_WHEN_READY_CHANGED, and each
            // callback records whether its event set contains the latter.
            AppUtils.requestPermissions(player, wa4.EVENT_PLAYBACK_STATE_CHANGED, intArrayOf(wa4.EVENT_PLAY_WHEN_READY_CHANGED)) { p, e ->
                assertSame(player, p)
                seen.add((e as ta4).contains(wa4.EVENT_PLAY_WHEN_READY_CHANGED))
                Unit
            }
        }
        // The Unconfined launch has already registered exactly one listener when launch returns.
        assertEquals(1, listenerCount(player))
        player.setMediaItems(listOf(MediaEntry("a"))) // events 0 and 1: not asked for
        player.setPlayWhenReady(true) // event 5
        player.prepare() // event 4
        // There are two callbacks: the one from setPlayWhenReady carries the play-when-ready event
        // (true), and the one from prepare does not (false); setMediaItems produced none.
        assertEquals(listOf(true, false), seen)
        job.cancel()
        assertTrue(job.isCancelled)
        // Cancelling the job removes the listener again.
        assertEquals(0, listenerCount(player))
    }

    @Test
    fun offLooperCallGoesThroughTheHandler() {
        val player = wa4()
        // Q0 on a new wa4 is expected to return the main looper.
        assertSame(Looper.getMainLooper(), player.Q0())
        var calls = 0
        val mainLooper = shadowOf(Looper.getMainLooper())
        // Runs anything already queued, so the poll below sees only this test's post.
        mainLooper.idle()
        // The Default dispatcher makes the call from a background thread, off the main looper.
        val job = CoroutineScope(Dispatchers.Default).launch {
            AppUtils.runOnMainLooper(player) { _, _ ->
                calls++
                Unit
            }
        }
        val deadline = System.currentTimeMillis() + 2000
        // Polls for up to two seconds until something has been posted to the main looper.
        while (mainLooper.isIdle && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
        }
        // Posted to the main looper's handler, registered only once that looper runs.
        assertEquals(0, listenerCount(player))
        // Running the main looper executes the posted registration.
        mainLooper.idle()
        assertEquals(1, listenerCount(player))
        player.setPlayWhenReady(true)
        assertEquals(1, calls)
        job.cancel()
        // Keeps idling the main looper while waiting, so work posted during cancellation can run
        // before the deadline.
        while (!job.isCompleted && System.currentTimeMillis() < deadline) {
            mainLooper.idle()
            Thread.sleep(5)
        }
        assertTrue(job.isCompleted)
        assertEquals(0, listenerCount(player))
    }

    @Test
    fun stateHolderIteratesTheYieldedValues() {
        // Suspend lambda with an a95 receiver that yields 1, 2 and 3.
        val body: suspend a95.() -> Unit = {
            yield(1)
            yield(2)
            yield(3)
        }
        @Suppress("UNCHECKED_CAST")
        val function = body as (Any?, Any?) -> Any?
        val holder = AppUtils.createStateHolder { r, c -> function(r, c) }
        // holder works as an iterator, and draining it gives the yielded values in order.
        assertEquals(listOf(1, 2, 3), holder.asSequence().toList())
        assertFalse(holder.hasNext())
    }

    @Test
    fun countdownPublishesRemainingTimeThenResets() {
        val countdown = Countdown()
        // The countdown is marked running with zero time remaining before it starts.
        countdown.running.set(true)
        countdown.state.value = CountdownRemaining(0L)
        val published = ArrayList<Any?>()
        val start = System.currentTimeMillis()
        runBlocking {
            // An Unconfined collector records every state that the cell's flow emits while the
            // countdown runs.
            val watcher = launch(Dispatchers.Unconfined) { countdown.state.flow.collect { published.add(it) } }
            // The countdown ends 300 ms after start, and withTimeout fails the test if
            // runCountdown takes longer than three seconds.
            withTimeout(3000) { runCountdown(countdown, start + 300) }
            watcher.cancel()
        }
        // At least a second has passed even though the end was only 300 ms away.
        assertTrue(System.currentTimeMillis() - start >= 1000)
        val remaining = (published[1] as CountdownRemaining).millis
        // Any value from 1 to 300 passes, which allows for time spent before the first publish; 0
        // or a negative value fails.
        assertTrue(remaining in 1..300)
        assertSame(CountdownState.IDLE, countdown.state.value)
        assertFalse(countdown.running.value)
    }

    @Test
    fun timeoutFailsThePendingContinuation() {
        val sink = Sink()
        // v70 is built with 1 and the sink, and its t() must suspend before failAfterTimeout runs.
        val pending = v70(1, sink)
        assertSame(COROUTINE_SUSPENDED, pending.t())
        val source = PendingWait()
        source.continuation = pending
        // failAfterTimeout with 30 must fail the pending continuation with a TimedOutException
        // carrying WaitTimeout(30).
        runBlocking { failAfterTimeout(source, 30) }
        val failure = sink.await().exceptionOrNull() as TimedOutException
        assertEquals(WaitTimeout(30), failure.timeout)
        val start = System.nanoTime()
        // With no continuation pending, the call still waits the full 10 ms.
        runBlocking { failAfterTimeout(PendingWait(), 10) } // nothing pending: waits, fails nothing
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(10))
    }

    @Test
    fun animationsEndAtTheirTargets() = runBlocking {
        // Each block below calls one helper and checks the value it ends on.
        val state = it4()
        state.s.value = "shown"
        snapAndReset(state, 99L)
        assertEquals(iu3(0L), state.t.value)
        assertNull(state.s.value)

        val owner = AnimatedOffsetOwner()
        animateToValue(owner, 12L)
        assertEquals(iu3(12L), owner.offset.value)

        val source = ValueReceiver()
        dispatchValue(source, 5L)
        assertEquals(5L, source.sink.channel.tryReceive().getOrNull())

        val scroll = cv2()
        // With a null target, animateFirst leaves scroll at index 3; with ScrollTarget(40f), the
        // offset becomes 40.
        animateFirst(null, scroll, 3)
        assertEquals(3, scroll.index)
        animateFirst(ScrollTarget(40f), scroll, 3)
        assertEquals(40f, scroll.offset)

        val scope = ItemReceiver()
        // With 1 and the four items a to d, animateSecond collects "c" and "d", the items from
        // position 2 on.
        animateSecond(ItemSource(listOf("a", "b", "c", "d")), 1, scope)
        assertEquals(listOf("c", "d"), scope.items)

        val holder = LatestValueHolder()
        // The launch runs awaitValue on the runBlocking thread, and yieldUntil gives it turns
        // until it has stored 7.
        val waiting = launch { awaitValue(holder, 7L) }
        yieldUntil { holder.state.value == 7L }
        // After storing the value, awaitValue keeps waiting instead of returning.
        assertTrue(waiting.isActive)
        // Cancelling the child lets runBlocking return, because runBlocking waits for its
        // children.
        waiting.cancel()
    }

    private suspend fun yieldUntil(condition: () -> Boolean) {
        // Yields to other coroutines on the same thread until the condition holds, failing after
        // one second.
        withTimeout(1000) { while (!condition()) kotlinx.coroutines.yield() }
    }

    @Test
    fun stateUpdateNotifiesOnlyOnChange() {
        val owner = ObservedInt()
        var calls = 0
        owner.listener = ObservedInt.Listener { calls++ }
        owner.value = 3
        // Setting the same value 3 calls no listener.
        updateState(owner, 3)
        assertEquals(0, calls)
        updateState(owner, 4)
        assertEquals(4, owner.value)
        assertEquals(1, calls)
        // updateStateSuspending notifies the listener once more, which brings the count to 2.
        runBlocking { updateStateSuspending(owner) }
        assertEquals(2, calls)
    }

    @Test
    fun fetchesUnwrapThePayloadOrCarryTheFailure() = runBlocking {
        val owner = ConfigOwner(ConfigEntry("cfg"))
        // The BackendServer maps are filled first, so the lookups for "cfg" find entries.
        BackendServer.configs["cfg"] = ConfigEntry("cfg-entry")
        BackendServer.lists["cfg"] = listOf("a", 2)
        // fetchConfig unwraps the reply to the ConfigEntry stored under the owner's entry id
        // "cfg".
        assertEquals(Result.success(ConfigEntry("cfg-entry")), fetchConfig(owner))
        assertEquals(Result.success(listOf("a", 2)), fetchList(owner))
        val unknown = ConfigOwner(ConfigEntry("unknown"))
        // An unknown id comes back as a failed Result holding NoSuchElementException rather than
        // as a thrown exception.
        assertTrue(fetchConfig(unknown).exceptionOrNull() is NoSuchElementException)
        assertTrue(fetchList(unknown).exceptionOrNull() is NoSuchElementException)
    }
}
