/*
 * Robolectric tests that compose the app's screens and helper composables inside a ComposeHost and
 * check the printed lines, what clicks change, and what survives a recomposition. The helpers
 * build a host from CompositionLocal pairs, fetch the first restart scope, look up an emitted
 * node's click action, and walk the slot tree for remembered values and layout nodes. Most tests
 * follow the same order: compose, read host.lines(), click by text, then recompose through the
 * captured scope and compare objects by identity to see what was kept. The last tests call
 * MultiTypeHolder directly, using a continuation that never resumes.
 */
package unnamed

import android.content.Intent
import android.content.res.Resources
import android.view.View
import com.lanvito.kanade.MainActivity
import java.util.concurrent.Executor
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Read on each use, so every host and Resources object built here uses the application
     * Robolectric set up for the running test.
     */
    private val context: android.content.Context get() = RuntimeEnvironment.getApplication()

    /**
     * Builds a host whose composition locals are the given pairs and sets its content at once, so
     * lines() can be read straight after. A key given twice keeps its last value, as mapOf does.
     * The composer is cast to ComposerScope, so a composer of any other type fails with
     * ClassCastException.
     */
    private fun host(vararg locals: kotlin.Pair<CompositionLocal, Any?>, content: (ComposerScope) -> Unit): ComposeHost {
        val host = ComposeHost(context, mapOf(*locals))
        host.setContent { c, _ -> content(c as ComposerScope); Unit }
        return host
    }

    /** The restart scope of the first composable the content called. */
    private fun scope(host: ComposeHost): RecomposeScope = (host.composer.root.children[0] as SlotGroup).scope!!

    /**
     * Finds the first emitted node whose text matches exactly, without the brackets that lines()
     * prints around clickable entries. first() throws NoSuchElementException when nothing matches,
     * and !! throws when the node has no click.
     */
    private fun onClick(host: ComposeHost, text: String): () -> Any? = host.composer.emitted().first { it.text == text }.onClick!!

    /**
     * Flattens depth first: a group's own slots come before those of its child groups, and
     * children that are not SlotGroup are skipped.
     */
    private fun slots(group: SlotGroup): List<Any?> =
        group.slots + group.children.filterIsInstance<SlotGroup>().flatMap { slots(it) }

    /**
     * Filters the flattened slots by runtime type. A value remembered in several slots appears
     * several times, which is why the popup test calls distinct().
     */
    private inline fun <reified T> slotValues(host: ComposeHost): List<T> = slots(host.composer.root).filterIsInstance<T>()

    /**
     * Collects the layout nodes in the same order. A group with a null node adds nothing, and a
     * node that is not a UiNode throws ClassCastException.
     */
    private fun nodes(group: SlotGroup): List<UiNode> =
        listOfNotNull(group.node as UiNode?) + group.children.filterIsInstance<SlotGroup>().flatMap { nodes(it) }

    // ---- the start ----

    @Test
    fun launchPrintsDailyRecommendScreen() {
        // The two ids travel on the launch Intent under EXTRA_ITEMS. setup() takes the activity
        // through create, start and resume, so the screen is already composed when lines() is
        // read.
        val intent = Intent(context, MainActivity::class.java).putExtra(MainActivity.EXTRA_ITEMS, arrayOf("song-1", "song-2"))
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals(listOf("[Back]", "Daily recommend", "[song-1]", "[song-2]"), activity.host.lines())

        // The locals are the start's own: a click plays the whole list from the item, Back pops its navigator.
        activity.host.click("song-2")
        val player = activity.playerRef.player!!
        // Clicking song-2 queues the whole list, not just that item, and starts at its index, 1.
        assertEquals(listOf("song-1", "song-2"), AppHelpers.collectQueueItems(player).map { it.mediaId })
        assertEquals(1, player.currentIndex)
        assertTrue(player.playWhenReady)
        assertEquals(listOf("play:song-2"), activity.tracker.events)
        // The stack holds only the start route, so a single Back empties it.
        assertEquals(listOf(MainActivity.ROUTE), activity.navigator.backStack)
        activity.host.click("Back")
        assertTrue(activity.navigator.backStack.isEmpty())
    }

    // ---- DailyRecommendScreen ----

    @Test
    fun dailyRecommendShowsTitleBarAndItemsAndRecomposes() {
        // Two entries on the stack, so Back pops daily and leaves home.
        val navigator = Navigator().apply { backStack.addAll(listOf("home", "daily")) }
        val player = wa4()
        val tracker = Tracker()
        val model = RecommendModel(listOf(MediaEntry("a"), MediaEntry("b")))
        val host = host(NavLocals.navigator to navigator, BarSupport.playerLocal to PlayerRef(player),
            TrackerLocals.tracker to tracker) { AppHelpers.DailyRecommendScreen(model, it, 0) }
        assertEquals(listOf("[Back]", "Daily recommend", "[a]", "[b]"), host.lines())

        host.click("Back")
        assertEquals(listOf("home"), navigator.backStack)
        host.click("b")
        assertEquals(listOf("play:b"), tracker.events)
        // Clicking b queues both entries, starts at b's index, 1, and requests playback.
        assertEquals(2, player.itemCount())
        assertEquals(1, player.currentIndex)
        assertTrue(player.playWhenReady)

        // The restart block composes the screen again; the back action is kept (same navigator).
        val back = onClick(host, "Back")
        val restart = scope(host)
        assertTrue(restart.block is ScreenRestart)
        model.source.value = listOf(MediaEntry("c"))
        // The restart reads model.source again, so the list now holds only c.
        restart.recompose()
        assertEquals(listOf("[Back]", "Daily recommend", "[c]"), host.lines())
        assertSame(back, onClick(host, "Back"))
    }

    // ---- ContentScreen ----

    @Test
    fun contentScreenToggleRememberedFromSetting() {
        // With one entry on the stack, a single Back empties it.
        val navigator = Navigator().apply { backStack.add("x") }
        val host = host(NavLocals.navigator to navigator) { AppHelpers.ContentScreen(ScreenArgs("Settings"), it, 0) }
        // The toggle starts on, and the extra Toggle enabled line shows only while it is on.
        assertEquals(listOf("[Back]", "[Toggle: on]", "Settings", "Toggle enabled"), host.lines())

        host.click("Toggle: on")
        val restart = scope(host)
        assertTrue(restart.block is DispatchLambda)
        // Only after the restart scope recomposes does the label read off and the Toggle enabled
        // line go away.
        restart.recompose()
        assertEquals(listOf("[Back]", "[Toggle: off]", "Settings"), host.lines())
        host.click("Back")
        assertTrue(navigator.backStack.isEmpty())
    }

    // ---- KeyColorPreference ----

    @Test
    fun keyColorPreferenceMapsValuesToLabels() {
        // The state starts at the green value, so only Green is marked (x).
        val state = ObservedState(0xFF4CAF50.toInt())
        val host = host { AppHelpers.KeyColorPreference("Key colour", state, it, 0) }
        assertEquals(listOf("Key colour", "[( ) Blue]", "[(x) Green]", "[( ) Red]"), host.lines())
        // The value-to-label map is remembered in a slot; single() fails if it is stored twice or
        // not at all. Its keys keep the Blue, Green, Red order of the options shown.
        val options = slotValues<LinkedHashMap<*, *>>(host).single()
        assertEquals(listOf(0xFF2196F3.toInt(), 0xFF4CAF50.toInt(), 0xFFF44336.toInt()), options.keys.toList())

        // The click writes Red's value into the state. After the restart, Red is drawn as selected
        // at index 3, after the title, Blue and Green.
        host.click("( ) Red")
        assertEquals(0xFFF44336.toInt(), state.value)
        val restart = scope(host)
        assertTrue(restart.block is OptionLambda)
        restart.recompose()
        assertEquals("[(x) Red]", host.lines()[3])
    }

    @Test
    fun keyColorPreferenceArraysOfUnequalLengthFail() {
        val real = context.resources
        @Suppress("DEPRECATION")
        val uneven = object : Resources(real.assets, real.displayMetrics, real.configuration) {
            // Only getIntArray is overridden, so the colour values have two entries while every
            // other lookup goes to the real resources. The composable's Kotlin check() then fails
            // with its default message.
            override fun getIntArray(id: Int): IntArray = intArrayOf(1, 2)
        }
        val error = assertThrows(IllegalStateException::class.java) {
            // The replacement Resources reach the composable through the AndroidLocals.resources
            // local, not through the context.
            host(AndroidLocals.resources to uneven) { AppHelpers.KeyColorPreference("T", ObservedState(1), it, 0) }
        }
        assertEquals("Check failed.", error.message)
    }

    // ---- PlayerControlsHost ----

    @Test
    fun playerControlsDefaultsFilledOnce() {
        // One item with id now, so the first line shows that id.
        val player = wa4().apply { setMediaItems(listOf(MediaEntry("now"))) }
        val controller = BarController()
        val given = { _: Any?, _: Any?, _: Any? -> Unit }
        val host = host {
            // The same given lambda is passed for both slot arguments, yet the restart block below
            // holds the default slots, the default colour and the no-op callback.
            AppHelpers.PlayerControlsHost(player, EmptyModifier.instance, given, given, controller, 1L, { it }, it, 0)
        }
        assertEquals(listOf("now", "Previous", "[Controls]", "Next"), host.lines())
        val restart = scope(host).block as ControlsRestart
        assertSame(DefaultSlots.leading, restart.leading)
        assertSame(DefaultSlots.trailing, restart.trailing)
        assertEquals(ColorOps.defaultColor, restart.color)
        assertSame(NoOpCallbacks.ignore, restart.onEvent)

        // Recomposing builds a new restart block that still holds the very same default objects
        // and prints the same four lines.
        scope(host).recompose()
        val again = scope(host).block as ControlsRestart
        assertSame(NoOpCallbacks.ignore, again.onEvent)
        assertSame(DefaultSlots.leading, again.leading)
        assertEquals(listOf("now", "Previous", "[Controls]", "Next"), host.lines())
    }

    // ---- KeyedContent ----

    @Test
    fun keyedContentProvidedUnderItsKey() {
        val registry = StateRegistry()
        // Index 1 selects the second item, b. Its state is kept in the registry under key-b and
        // under no other key.
        val host = host { AppHelpers.KeyedContent(ItemScope(listOf("a", "b")), registry, 1, "key-b", it, 0) }
        assertEquals(listOf("b"), host.lines())
        assertEquals(setOf("key-b"), registry.states.keys)
        assertTrue(scope(host).block is KeyedRestart)
    }

    // ---- rememberSheetState, ModalSheet ----

    @Test
    fun sheetStateRememberedWithSkipPartialFromMask() {
        var state: SheetState? = null
        // Mask 2 gives a state that skips the partially expanded value. Mask 1 below, given with a
        // confirm lambda, gives one that does not.
        val host = host { state = AppHelpers.rememberSheetState(null, it, 0, 2) }
        val first = state!!
        assertTrue(first.skipPartial)
        assertEquals(SheetValue.Hidden, first.currentValue)
        // The threshold is 56 scaled by display density; at density 1 it is 56, and at density 2
        // it would be 112.
        assertEquals(56f * context.resources.displayMetrics.density, first.positionalThreshold.invoke())
        // A full recompose hands back the remembered instance, not a new state.
        host.recompose()
        assertSame(first, state)

        host { state = AppHelpers.rememberSheetState(ConfirmChangeLambda(1), it, 0, 1) }
        assertFalse(state!!.skipPartial)
        assertEquals(setOf(SheetValue.Hidden, SheetValue.PartiallyExpanded, SheetValue.Expanded),
            (state!!.dragState.anchored as AnchoredState).anchors())
    }

    /**
     * Composes a ModalSheet with the given state and dismiss callback. The body lambda emits Sheet
     * body, which marks where the content lands among the lines.
     */
    private fun sheet(state: SheetState, onDismiss: () -> Any?): ComposeHost = host {
        AppHelpers.ModalSheet(onDismiss, EmptyModifier.instance, state, 0f, false, SheetShape("x"), 0L, 0L, 0L, null,
            InsetsLambda(2), SheetProperties(), { _: Any?, c: Any?, _: Any? -> (c as ComposerScope).emit("Sheet body") }, it, 0)
    }

    @Test
    fun modalSheetShowsContentAndDismisses() {
        var dismissed = 0
        val state = SheetState(true, { 0f }, { 0f }, SheetValue.Hidden, null)
        val host = sheet(state) { dismissed++ }
        // Composing moves the state from Hidden to Expanded. The back handler and the scrim print
        // as clickable, followed by the handle and the body.
        assertEquals(listOf("[Back press]", "[Scrim]", "Drag handle", "Sheet body"), host.lines())
        assertEquals(SheetValue.Expanded, state.currentValue)

        // Back press hides the sheet and calls onDismiss once; the scrim click calls it a second
        // time.
        host.click("Back press")
        assertEquals(SheetValue.Hidden, state.currentValue)
        assertEquals(1, dismissed)
        host.click("Scrim")
        assertEquals(2, dismissed)
        assertTrue(scope(host).block is ModalSheetRestart)

        // With Hidden as the only anchor there is nothing to expand to, so composing leaves the
        // state Hidden.
        val noExpanded = SheetState(true, { 0f }, { 0f }, SheetValue.Hidden, null)
        noExpanded.dragState.anchored = AnchoredState(setOf(SheetValue.Hidden))
        sheet(noExpanded) { }
        assertEquals(SheetValue.Hidden, noExpanded.currentValue)
    }

    // ---- AppUtils composables ----

    @Test
    fun stateButtonKeepsClickReference() {
        val player = wa4()
        // The player has no items yet, so the icon prints without brackets, meaning it has no
        // click.
        val host = host { AppUtils.stateButton(player, mj3.o, it, 0) }
        assertEquals(listOf("Icon"), host.lines())
        // Enabled follows the player's items.
        player.setMediaItems(listOf(MediaEntry("x")))
        // Once items are set and the scope recomposes, the icon gets a click action.
        scope(host).recompose()
        assertEquals(listOf("[Icon]"), host.lines())
        val click = onClick(host, "Icon")
        assertTrue(click is ka)
        // Invoking the click requests playback. The next recompose returns the same click object,
        // not a new one.
        click.invoke()
        assertTrue(player.playWhenReady)
        scope(host).recompose()
        assertSame(click, onClick(host, "Icon"))
    }

    @Test
    fun radioButtonDotByEnabledAndSelected() {
        // With the last argument 0, the enabled flag and colours passed do not show. A selected
        // dot is drawn at radius 6 in #FF6750A4 and an unselected one at radius 0 in #FF49454F.
        assertEquals(listOf("circle(6.0, #FF6750A4)"), host { AppUtils.radioButton(true, mj3.o, true, en4(1, 2, 3, 4), it, 0) }.lines())
        assertEquals(listOf("circle(0.0, #FF49454F)"), host { AppUtils.radioButton(false, mj3.o, true, en4(1, 2, 3, 4), it, 0) }.lines())
        // With bit 0 set the caller's enabled flag and colours are kept.
        assertEquals(listOf("circle(6.0, #3)"), host { AppUtils.radioButton(true, mj3.o, false, en4(1, 2, 3, 4), it, 1) }.lines())
        // With enabled false, a selected dot takes #3 and an unselected one #4; the radius still
        // follows selection alone.
        assertEquals(listOf("circle(0.0, #4)"), host { AppUtils.radioButton(false, mj3.o, false, en4(1, 2, 3, 4), it, 1) }.lines())
    }

    @Test
    fun popupLayoutCreatedOnceAndUpdatedOnChange() {
        var dismissed = 0
        val dismiss = { dismissed++ }
        val content = cj0(1, true) { c: Any?, _: Any? -> (c as ComposerScope).emit("Popup body") }
        val props = ij3()
        val host = ComposeHost(context, mapOf(lb.f to View(context)))
        host.setContent { c, _ -> AppUtils.showPopup(dismiss, 5L, props, content, c as ComposerScope, 0) }
        // distinct() merges repeats of the same layout object, so single() checks that only one
        // layout was created.
        val layout = slotValues<ej3>(host).distinct().single()
        assertEquals(listOf("Popup body"), layout.w.composer.lines())
        assertEquals(1, layout.updates)

        // Recomposing with position 9 instead of 5 keeps the same layout, stores the new position
        // and counts a second update. A later recompose with nothing changed leaves the count at
        // 2.
        host.setContent { c, _ -> AppUtils.showPopup(dismiss, 9L, props, content, c as ComposerScope, 0) }
        assertSame(layout, slotValues<ej3>(host).distinct().single())
        assertEquals(9L, layout.position)
        assertEquals(2, layout.updates)
        host.recompose()
        assertEquals(2, layout.updates)
    }

    @Test
    fun registeredItemUnderItsKey() {
        val registry = it4()
        val content = cj0(2, true) { item: Any?, enabled: Any?, c: Any?, _: Any? ->
            (c as ComposerScope).emit("item " + (item as vs4).key + " " + enabled)
        }
        // The content prints the key, k, and the second boolean passed, false, as its enabled
        // value.
        val host = host { AppUtils.registeredItem(registry, "k", mj3.o, true, false, content, it, 0) }
        assertEquals(listOf("item k false"), host.lines())
        val item = registry.r["k"] as vs4
        assertSame(registry, item.registry)
        assertEquals(iu3(0L), item.position.invoke())
        assertEquals("k", registry.s.value)
        val node = nodes(host.composer.root).single()
        assertEquals(BoxPolicy(fz4.q, false).alignment, (node.measurePolicy as BoxPolicy).alignment)
        assertTrue((node.modifier as pj3).elements.single() is a8)
    }

    @Test
    fun screenScaffoldWithBothCachedActions() {
        val controller = ScreenController()
        // The controller is supplied as a local. The items x and y print as plain lines below the
        // two clickable actions.
        val host = host(ControllerLocals.controller to controller) { AppUtils.screenScaffold(ScaffoldModel(listOf("x", "y")), it, 0) }
        assertEquals(listOf("[Back]", "[Action]", "x", "y"), host.lines())
        // Action records 20 and Back records 21 on the controller, in click order.
        host.click("Action")
        host.click("Back")
        assertEquals(listOf(20, 21), controller.performed)
        assertTrue(scope(host).block is ScaffoldRestart)
    }

    // ---- ContentBindingAction ----

    @Test
    fun contentBindingHandsEverythingToRenderer() {
        val got = ArrayList<Any?>()
        val renderer = object : ContentRenderer {
            override fun render(parentScope: ParentScope, viewport: Viewport, density: (Any?) -> Any?, pathFactory: PathFactory,
                                enabled: Boolean, bounds: BoundsSpec, leading: (Any?, Any?) -> Any?, trailing: (Any?, Any?) -> Any?, center: (Any?, Any?) -> Any?,
                                state: ScrollerState, listener: ChangeListener, clock: FrameClock, scheduler: TaskScheduler,
                                handler: EventHandler, context: ComposeContext, changed: Int) {
                got.addAll(listOf(parentScope, viewport, density, pathFactory, enabled, bounds, leading, trailing, center, state,
                    listener, clock, scheduler, handler, context, changed))
            }
        }
        // Fourteen distinct objects and lambdas, with true at index 4, so the order in which the
        // renderer receives them can be checked one by one.
        val parts = listOf<Any>(object : ParentScope {}, object : Viewport {}, { value: Any? -> value }, object : PathFactory {}, true,
            object : BoundsSpec {}, { a: Any?, _: Any? -> a }, { a: Any?, _: Any? -> a }, { a: Any?, _: Any? -> a }, ScrollerState(0),
            object : ChangeListener {}, object : FrameClock {}, object : TaskScheduler {}, object : EventHandler {})
        // The casts only give the parts their parameter types; the same objects are passed. For
        // these anonymous objects and lambdas, equals is identity.
        val action = ContentBindingAction(renderer, parts[0] as ParentScope, parts[1] as Viewport, parts[2] as (Any?) -> Any?,
            parts[3] as PathFactory, true, parts[5] as BoundsSpec, parts[6] as (Any?, Any?) -> Any?, parts[7] as (Any?, Any?) -> Any?, parts[8] as (Any?, Any?) -> Any?,
            parts[9] as ScrollerState, parts[10] as ChangeListener, parts[11] as FrameClock, parts[12] as TaskScheduler,
            parts[13] as EventHandler, 0)
        val composer = ComposerScope()
        // invoke passes the composer as the fifteenth argument, after the fourteen parts, and
        // returns Unit.
        assertSame(Unit, action.invoke(composer, 0))
        assertEquals(parts + listOf(composer), got.subList(0, 15))
        // 918555649 = 0x36C00C01, fixed in the code: each argument group is empty or holds both bits, so
        // updateChangedFlags leaves it unchanged and this only shows the renderer gets the flags.
        assertEquals(918555649, got[15])
    }

    // ---- MultiTypeHolder state kinds ----

    private val completion = object : Continuation<Any?> {
        // Resuming does nothing, so each awaitValue call below must finish without suspending and
        // return its value directly.
        override val context: CoroutineContext get() = EmptyCoroutineContext
        override fun resumeWith(result: Result<Any?>) {}
    }

    @Test
    fun flingRunsDriverAndReturnsRemainingValue() {
        val seen = ArrayList<Any?>()
        // Bounds run from 0 to 100. The listener records each value the holder settles on.
        val holder = MultiTypeHolder(DriverConfig(0f, 100f)) { seen.add(it) }
        // 150 px/s over friction 1 wants 150, the bounds allow 100: a third of the velocity is left.
        assertEquals(50f, holder.awaitValue(FloatAnimationSpec(1f), 150f, completion))
        assertEquals(100f, holder.getCurrentValue())
        assertEquals(100f, holder.getValueState().value)
        // The listener fired once, with the clamped final value.
        assertEquals(listOf<Any?>(100f), seen)
        // At the bound nothing more is consumed: the whole velocity is left.
        assertEquals(40f, holder.awaitValue(FloatAnimationSpec(2f), 40f, completion))
        // A frame resumed at an unknown label.
        val stale = AwaitValueFrame(holder, completion).apply { label = 2 or Int.MIN_VALUE }
        val error = assertThrows(IllegalStateException::class.java) { holder.awaitValue(FloatAnimationSpec(), 0f, stale) }
        assertEquals("call to 'resume' before 'invoke' with coroutine", error.message)
    }

    @Test
    fun animateOffsetByIgnoresSubPixelAndLaunchesJob() {
        // Kind 14 starts with no primary value and a state object in secondary.
        val holder = MultiTypeHolder(14)
        val initial = holder.secondary
        // The executor only queues runnables and never runs them, so a launched job stays active
        // until it is cancelled.
        val queued = ArrayList<Runnable>()
        val scope = TaskScope(CoroutineScope(Job() + Executor { queued.add(it) }.asCoroutineDispatcher()))
        // An offset of 1 at scale 1 changes nothing: secondary keeps its object and no job is
        // started.
        holder.animateOffsetBy(1f, DensityScale(1f), scope)
        assertSame(initial, holder.secondary)
        assertEquals(null, holder.primary)

        // An offset of 10 at scale 2 replaces the state with one at -10 and launches a job, which
        // is held in primary.
        holder.animateOffsetBy(10f, DensityScale(2f), scope)
        assertNotSame(initial, holder.secondary)
        assertEquals(-10f, (holder.secondary as AnimState).valueState.value)
        val job = (holder.primary as TaskHandle).job
        assertTrue(job.isActive)
        // reset cancels that job and brings the value back to 0.
        holder.reset()
        assertTrue(job.isCancelled)
        assertEquals(0f, (holder.secondary as AnimState).valueState.value)
    }

    @Test
    fun removeObserverFromEveryValue() {
        // Kind 25 keeps two multi-maps: value to observers in primary, and observer to values in
        // secondary.
        val holder = MultiTypeHolder(25)
        val byValue = holder.primary as MultiValueMap
        val byScope = holder.secondary as MultiValueMap
        val v1 = TrackedValue()
        val v2 = TrackedValue()
        val observer = ScopeObserver()
        val other = ScopeObserver()
        // v1 has two observers and v2 has one; observer reads both values and other reads only v1.
        byValue.add(v1, observer); byValue.add(v1, other); byValue.add(v2, observer)
        byScope.add(observer, v1); byScope.add(observer, v2); byScope.add(other, v1)
        // Removing observer leaves v1 with other alone, which get returns directly rather than as
        // a collection. It also drops v2, whose only observer it was, and drops observer's own
        // key.
        holder.removeObserver(observer)
        assertSame(other, byValue[v1])
        assertFalse(byValue.containsKey(v2))
        assertFalse(byScope.containsKey(observer))
    }
}
