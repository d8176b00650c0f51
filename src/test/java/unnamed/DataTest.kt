/*
 * Robolectric JUnit tests that pin down the behaviour of the program's helpers and holders through
 * their public calls and exact results. Start-up initializers record each creation in the shared
 * `created` list, so the start-up test can check dependency order and that nothing is created
 * twice. Other tests cover request error fallbacks, merged loader options, bound-state snapshots
 * and merging, listener notification, paging, keyed-value watching, int parsing, JSON serializers,
 * date arithmetic, pattern building and trace names. Tests that change process-wide state (the
 * default `LocaleList`, the trace shadow) set it themselves, and the locale test restores the
 * saved default in a `finally` block.
 */
package unnamed

import android.os.Bundle
import android.os.LocaleList
import java.io.File
import java.time.LocalDate
import java.time.LocalTime
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowTrace

// Start-up initializers: the library caller's part.
class DepInit : StartupInitializer<String> {
    /**
     * Appends "dep" to the shared list, so the start-up test can see when, and how often, this
     * initializer was built.
     */
    override fun create(context: android.content.Context): String {
        DataTest.created.add("dep")
        return "dep"
    }

    /**
     * With no dependencies this is the leaf of the chain, so the test expects it to be created
     * before `MainInit`.
     */
    override fun dependencies(): List<Class<*>> = emptyList()
}

class MainInit : StartupInitializer<String> {
    override fun create(context: android.content.Context): String {
        DataTest.created.add("main")
        return "main"
    }

    /**
     * Naming `DepInit` here is what makes "dep" come before "main" in the expected creation order.
     */
    override fun dependencies(): List<Class<*>> = listOf(DepInit::class.java)
}

class CycleA : StartupInitializer<Unit> {
    override fun create(context: android.content.Context) {}
    /**
     * Together with `CycleB`, this forms a two-node dependency loop that the cycle test expects to
     * be reported.
     */
    override fun dependencies(): List<Class<*>> = listOf(CycleB::class.java)
}

class CycleB : StartupInitializer<Unit> {
    override fun create(context: android.content.Context) {}
    override fun dependencies(): List<Class<*>> = listOf(CycleA::class.java)
}

@RunWith(RobolectricTestRunner::class)
class DataTest {
    companion object {
        @JvmField val created = ArrayList<String>()
    }

    /**
     * The application is looked up on each access rather than stored in a field.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Returns the throwable itself followed by each nested cause, stopping at the first null
     * cause, so an assertion can match a message at any wrapping depth.
     */
    private fun causes(t: Throwable): List<Throwable> = generateSequence(t) { it.cause }.toList()

    @Test
    fun startupRunsDependencyFirstAndOnce() {
        created.clear()
        val bundle = Bundle()
        // Only this entry carries the "androidx.startup" value; `DepInit` has a different value,
        // so it must run only as `MainInit`'s dependency.
        bundle.putString(MainInit::class.java.name, "androidx.startup")
        bundle.putString(DepInit::class.java.name, "something else")
        val startup = MultiTypeHolder2.getInstance(context)
        // A second `getInstance` call with the same context must return the very same object.
        assertSame(startup, MultiTypeHolder2.getInstance(context))
        startup.initializeFromBundle(bundle)
        // Running the bundle a second time must not create anything again: the list below still
        // holds one entry each.
        startup.initializeFromBundle(bundle)
        assertEquals(listOf("dep", "main"), created)
        // With an empty visiting set, the call returns the already created "main" and does not
        // invoke `create`, as the unchanged list on the next line shows.
        assertEquals("main", startup.initializeComponent(MainInit::class.java, HashSet()))
        assertEquals(listOf("dep", "main"), created)
    }

    @Test
    fun startupCycleAndMissingClassFail() {
        val startup = MultiTypeHolder2(1, context)
        // The loop CycleA → CycleB → CycleA must surface as a `StartupFailure`.
        val failure = assertThrows(StartupFailure::class.java) { startup.initializeComponent(CycleA::class.java, HashSet()) }
        // The cycle message is searched for along the whole cause chain, not just the top
        // exception.
        assertTrue(causes(failure).any { it.message == "Cannot initialize ${CycleA::class.java.name}. Cycle detected." })
        val bundle = Bundle()
        bundle.putString("no.such.Initializer", "androidx.startup")
        val missing = assertThrows(StartupFailure::class.java) { startup.initializeFromBundle(bundle) }
        // An unknown class name in the bundle fails with `ClassNotFoundException` as the direct
        // cause.
        assertTrue(missing.cause is ClassNotFoundException)
    }

    /**
     * The name shows which factory produced the image.
     */
    private class Img(val name: String) : ImageSource

    @Test
    fun errorResultTriesFallbacksBeforeErrorFactories() {
        val calls = ArrayList<String>()
        val d = RequestDefaults.DEFAULT
        // Copies every default field except the error and fallback factories, which are replaced
        // with recorders: the default fallback yields null and the default error yields an image.
        val defaults = RequestDefaults(
            d.fileStore, d.interceptContext, d.fetchContext, d.decodeContext, d.memoryPolicy, d.diskPolicy, d.networkPolicy,
            d.placeholderFactory, { calls.add("defaultError"); Img("defaultError") }, { calls.add("defaultFallback"); null },
            d.sizeSource, d.scaleMode, d.precisionMode, d.extras
        )
        // The request-level error and fallback factories both return null, so the search has to
        // continue into the defaults.
        val request = LoadRequest(defaults, { calls.add("error"); null }, { calls.add("fallback"); null })
        val missing = MissingDataException()
        val result = AppHelpers.errorResultOf(request, missing)
        // For a missing-data failure, both fallbacks (request first, then default) are tried
        // before both error factories; the default error factory gives the first non-null image
        // and ends the search.
        assertEquals(listOf("fallback", "defaultFallback", "error", "defaultError"), calls)
        assertEquals("defaultError", (result.image as Img).name)
        assertSame(missing, result.throwable)
        calls.clear()
        AppHelpers.errorResultOf(request, IllegalStateException())
        // Any other exception skips the fallback factories entirely and tries only the error
        // factories.
        assertEquals(listOf("error", "defaultError"), calls)
    }

    @Test
    fun loaderOptionsCarryMergedExtras() {
        val builder = MultiTypeHolder2(16, context)
        // Entries written into this builder-owned map are expected to appear in each created
        // loader's extras.
        val extras = (builder.tertiary as ExtrasBuilder).values
        extras["size"] = 42
        // Lists every field except extras, which are checked separately against the builder's map.
        val fields = { r: RequestDefaults ->
            r.run {
                listOf(fileStore, interceptContext, fetchContext, decodeContext, memoryPolicy, diskPolicy, networkPolicy,
                    placeholderFactory, errorFactory, fallbackFactory, sizeSource, scaleMode, precisionMode)
            }
        }
        // Each field has its own value and each policy is off in one round, so two swapped fields show.
        var merged: RequestDefaults? = null
        // Each round switches off a different one of the three boolean policies; with distinct
        // values everywhere, any two swapped fields would break the equality.
        for (off in 0..2) {
            val given = RequestDefaults(
                File("store"), CoroutineName("intercept"), CoroutineName("fetch"), CoroutineName("decode"), off != 0, off != 1, off != 2,
                { Img("placeholder") }, { Img("error") }, { Img("fallback") }, "size", "FILL", "INEXACT", ExtrasMap(emptyMap())
            )
            // The defaults must be set before `createPlayer`, which builds its loader from them.
            builder.secondary = given
            val loader = builder.createPlayer()
            merged = loader.options.defaults
            assertEquals(fields(given), fields(merged))
            // The given defaults carry empty extras, yet the merged ones hold size=42 from the
            // builder's map.
            assertEquals(mapOf<Any?, Any?>("size" to 42), merged.extras.values)
            assertSame(context, loader.options.context)
        }
        extras["size"] = 7
        // Changing the builder's map after creation leaves the loader's extras at 42, so the
        // loader holds its own snapshot.
        assertEquals(42, merged!!.extras.values["size"])
    }

    @Test
    fun boundsSnapshotAndMergeRules() {
        val bounds = MultiTypeHolder2(28)
        val idle = IdleBound.initial
        // A new holder reports all three bounds as the shared initial idle value.
        assertEquals(BoundStates(idle, idle, idle), bounds.toSnapshot())
        val loading = ActiveBound(false)
        bounds.setBound(BoundType.APPEND, loading)
        assertSame(loading, bounds.getBound(BoundType.APPEND))
        assertEquals(BoundStates(idle, idle, loading), bounds.toSnapshot())
        bounds.setState(BoundStates(loading, idle, idle))
        assertSame(loading, bounds.getBound(BoundType.REFRESH))

        val failed = FailedBound(RuntimeException())
        val done = IdleBound(true)
        // Five cases of the four-argument merge. With null as the fourth argument, the done third
        // argument wins.
        assertSame(done, MultiTypeHolder2.mergeBounds(loading, idle, done, null))
        // A failure in the fourth position beats loading in the first two and done in the third.
        assertSame(failed, MultiTypeHolder2.mergeBounds(loading, loading, done, failed))
        assertSame(done, MultiTypeHolder2.mergeBounds(loading, idle, loading, done))
        assertSame(loading, MultiTypeHolder2.mergeBounds(loading, loading, idle, done))
        assertSame(done, MultiTypeHolder2.mergeBounds(idle, loading, loading, done))
    }

    @Test
    fun updateStateTellsListenersOncePerChange() {
        val holder = MultiTypeHolder2(27)
        val seen = ArrayList<Any?>()
        (holder.primary as ListenerSet).add { item: Any? -> seen.add(item) }
        val loading = ActiveBound(false)
        val idle = IdleBound.initial
        val source = BoundStates(loading, idle, idle)
        holder.updateState(source, null)
        // Repeating an identical source must not notify listeners a second time.
        holder.updateState(source, null)
        assertEquals(1, seen.size)
        val merged = seen[0] as MergedBoundStates
        // The merged value repeats the source's three bounds, then the source itself and the null
        // second argument.
        assertEquals(MergedBoundStates(loading, idle, idle, source, null), merged)
        // The last merged state is also kept in the holder's state cell, as the same instance.
        assertSame(merged, (holder.secondary as StateCell).value)
        holder.updateState(BoundStates(idle, idle, idle), null)
        // A different source produces exactly one further notification.
        assertEquals(2, seen.size)
    }

    @Test
    fun cachedPageIsPrependedToSourceItems() {
        val source = object : PageSource {
            override fun hasMore() = true
            // Ignores the requested size and always returns the same two items.
            override fun loadRange(integer: Int?): List<Any?> = listOf("d", "e")
        }
        val paged = MultiTypeHolder(source, PagedList(listOf("a", "b", "c"), 10), 7)
        assertTrue(paged.hasMore())
        // With a,b,c cached and 2 requested, the cached b and c come first, followed by the
        // source's d and e.
        assertEquals(listOf("b", "c", "d", "e"), paged.loadRange(2))
        // An empty cache adds nothing, leaving only the source's items.
        assertEquals(listOf("d", "e"), MultiTypeHolder(source, PagedList(emptyList(), 0), 7).loadRange(3))
    }

    @Test
    fun keyedValuesFilteredAndWatched() {
        val values = KeyedValues(mapOf("a" to 1, "b" to 2))
        // Only listed keys that exist are kept; "z" is absent and is simply dropped.
        assertEquals(KeyedValues(mapOf("a" to 1)), MultiTypeHolder.filterKeys(values, listOf("a", "z")))
        val holder = MultiTypeHolder(4)
        MultiTypeHolder.setValues(holder, values)
        assertSame(values, holder.secondary)
        @Suppress("UNCHECKED_CAST")
        (holder.primary as HashMap<Any?, Any?>)[null] = listOf("a")
        val sameA = KeyedValues(mapOf("a" to 1, "b" to 3))
        // `sameA` keeps "a" at 1 and only changes "b", so the new values are accepted and stored.
        MultiTypeHolder.setValues(holder, sameA)
        assertSame(sameA, holder.secondary)
        assertThrows(NullPointerException::class.java) { MultiTypeHolder.setValues(holder, KeyedValues(mapOf("a" to 5))) }
        assertSame(sameA, holder.secondary)
        @Suppress("UNCHECKED_CAST")
        (holder.primary as HashMap<Any?, Any?>)["watcher"] = listOf("b")
        // `Diagnostics.reports` is a running counter, so the value is read first and compared as a
        // difference.
        val reports = Diagnostics.reports
        // Going back to `values` would change "b" from 3 to 2, which the "watcher" entry watches:
        // one report is filed and the stored values stay `sameA`.
        MultiTypeHolder.setValues(holder, values)
        assertEquals(reports + 1, Diagnostics.reports)
        assertSame(sameA, holder.secondary)
    }

    @Test
    fun unmodifiableCopyAndProvider() {
        val properties = MultiTypeHolder(9)
        @Suppress("UNCHECKED_CAST")
        (properties.primary as HashMap<Any?, Any?>)["User-Agent"] = "test"
        // The snapshot matches the headers placed in the holder's map.
        val snapshot = properties.getUnmodifiableMap()
        assertEquals(mapOf("User-Agent" to "test"), snapshot)
        // Repeated calls with no change in between return the same map instance.
        assertSame(snapshot, properties.getUnmodifiableMap())
        @Suppress("UNCHECKED_CAST")
        assertThrows(UnsupportedOperationException::class.java) { (snapshot as MutableMap<Any?, Any?>)["x"] = "y" }

        val factory = MultiTypeHolder(ProviderConfig("agent", 8000, 8000))
        @Suppress("UNCHECKED_CAST")
        ((factory.primary as MultiTypeHolder).primary as HashMap<Any?, Any?>)["k"] = "v"
        val provider = factory.createProvider() as HolderProvider
        assertEquals("agent", provider.config.userAgent)
        // The provider shares that nested holder instance as its default properties rather than
        // holding a copy.
        assertSame(factory.primary, provider.defaultProperties)
    }

    @Test
    fun eighthEntryOfOneKeyRemoved() {
        // Keys are mapped to their first character, so "a1" and "a2" count as the same key.
        val policy = MultiTypeHolder(KeyMapper { (it as String).substring(0, 1) })
        assertTrue(policy.areEquivalent("a1", "a2"))
        assertFalse(policy.areEquivalent("a1", "b1"))
        val names = listOf("a1", "b1", "a2", "a3", "a4", "a5", "a6", "a7", "a8", "b2")
        val set = LinkedEntrySet()
        val store = set.backing as LinkedStore
        val none = LinkedStore.NONE.toLong()
        // Linked in list order at shuffled slots: a walk over the array would meet a2 eighth.
        val slots = intArrayOf(7, 2, 9, 0, 5, 3, 8, 1, 6, 4)
        // The store's arrays are replaced directly, so the list can be laid out at chosen slots.
        store.elements = arrayOfNulls(names.size)
        store.links = LongArray(names.size)
        for (i in names.indices) {
            store.elements[slots[i]] = names[i]
            // Each link packs the next slot shifted left by 31 and the previous slot in the low
            // bits, with NONE at both ends. For example, a1 sits at slot 7 with next slot 2, so
            // its link is 2 shl 31 or NONE.
            store.links[slots[i]] = (if (i + 1 < names.size) slots[i + 1].toLong() else none) shl 31 or
                (if (i > 0) slots[i - 1].toLong() else none)
        }
        store.head = slots[0]
        // Of the eight "a" entries met in link order, only the eighth, a8, is expected to go.
        policy.removeStaleEntries(set)
        val left = ArrayList<Any?>()
        var cursor = store.head
        while (cursor != LinkedStore.NONE) {
            left.add(store.elements[cursor])
            // Follows the next pointer stored in the high bits until NONE.
            cursor = (store.links[cursor] shr 31).toInt()
        }
        assertEquals(names - "a8", left)
    }

    @Test
    fun intListsAndArrays() {
        // With no arguments, the shared empty list instance is returned.
        assertSame(Collections.emptyList<Int>(), AppHelpers.listOfInts())
        assertEquals(listOf(1, 2, 3), AppHelpers.listOfInts(1, 2, 3))
        // Bounds 1 and 4 select the middle three values of the backing array.
        val window = IntArrayList(intArrayOf(9, 1, 2, 3, 9), 1, 4)
        assertTrue(AppHelpers.toIntArray(window).contentEquals(intArrayOf(1, 2, 3)))
        // Long and double values are truncated to int, so 5.9 becomes 5.
        assertTrue(AppHelpers.toIntArray(listOf(4L, 5.9)).contentEquals(intArrayOf(4, 5)))
        assertThrows(NullPointerException::class.java) { AppHelpers.toIntArray(listOf(1, null)) }
    }

    @Test
    fun accessTokenValueAndSerialization() {
        val token = AccessToken(7, 5L, "a", "r")
        assertEquals(AccessToken(7, 5L, "a", "r"), token)
        assertFalse(token == AccessToken(7, 6L, "a", "r"))
        // The hash mixes the access token, the refresh token and the expire time, each step
        // multiplied by 31; the first constructor argument takes no part in it.
        assertEquals(("a".hashCode() * 31 + "r".hashCode()) * 31 + 5L.hashCode(), token.hashCode())
        // The first constructor argument also appears in neither `toString` nor the JSON below.
        assertEquals("AccessToken(accessToken=a, refreshToken=r, expireTime=5)", token.toString())

        val serializer = AccessToken.Companion.serializer()
        val text = Json.encodeToString(serializer, token)
        assertEquals("{\"accessToken\":\"a\",\"refreshToken\":\"r\",\"expireTime\":5}", text)
        assertEquals(token, Json.decodeFromString(serializer, text))
        // A single exception names every missing field, in declaration order.
        val missing = assertThrows(MissingFieldException::class.java) { Json.decodeFromString(serializer, "{\"accessToken\":\"a\"}") }
        assertEquals(
            "Fields [refreshToken, expireTime] are required for type with serial name 'unnamed.AccessToken', but they were missing at path: \$",
            missing.message
        )
    }

    @Test
    fun durationAndTimeRoundTrip() {
        val d = DurationSerializer.INSTANCE
        assertEquals("{\"nanoseconds\":1500}", Json.encodeToString(d, DurationValue(1500)))
        // Negative durations decode without error.
        assertEquals(-3L, (Json.decodeFromString(d, "{\"nanoseconds\":-3}") as DurationValue).nanoseconds)
        val missing = assertThrows(MissingFieldException::class.java) { Json.decodeFromString(d, "{}") }
        assertEquals("Field 'nanoseconds' is required for type with serial name 'kotlinx.datetime.TimeBased', but it was missing at path: \$", missing.message)
        // A key the serializer doesn't know is rejected, because the default `Json` doesn't ignore
        // unknown keys.
        assertThrows(SerializationException::class.java) { Json.decodeFromString(d, "{\"seconds\":1}") }

        val t = LocalTimeSerializer.INSTANCE
        // Zero seconds are left out, following `LocalTime`'s own text form.
        assertEquals("\"07:05\"", Json.encodeToString(t, LocalTimeValue(LocalTime.of(7, 5))))
        assertEquals(LocalTime.of(23, 59, 1), (Json.decodeFromString(t, "\"23:59:01\"") as LocalTimeValue).value)
        // An out-of-range hour fails with the program's `TimeParseError`.
        assertThrows(TimeParseError::class.java) { Json.decodeFromString(t, "\"25:00\"") }

        val units = SerializerHolder().serializer()
        val week = Json.encodeToString(units, DayUnit(7))
        // Polymorphic encoding writes a "type" discriminator with the serial name and nests the
        // fields under "value".
        assertEquals("{\"type\":\"kotlinx.datetime.DayBased\",\"value\":{\"days\":7}}", week)
        assertEquals(7, (Json.decodeFromString(units, week) as DayUnit).count)
    }

    @Test
    fun plusUnitsAndRange() {
        val start = DateValue(LocalDate.of(2024, 1, 1))
        // 3 units of 7 days add 21 days; on the next line, 2 units of 3 months add 6 months.
        assertEquals(LocalDate.of(2024, 1, 22), AppHelpers.plusUnits(start, 3, DayUnit(7)).date)
        assertEquals(LocalDate.of(2024, 7, 1), AppHelpers.plusUnits(start, 2, MonthUnit(3)).date)
        val end = DateValue(LocalDate.MAX)
        val out = assertThrows(DateRangeException::class.java) { AppHelpers.plusUnits(end, 1, DayUnit(1)) }
        // Leaving the `LocalDate` range gives a message naming the amount, the unit and the start
        // date.
        assertEquals("The result of adding 1 of DAY to +999999999-12-31 is out of LocalDate range.", out.message)
        val overflow = assertThrows(DateRangeException::class.java) { AppHelpers.plusUnits(start, Int.MAX_VALUE, MonthUnit(1200)) }
        // A product too large for the arithmetic is wrapped, with `DateTimeException` as the
        // cause.
        assertTrue(overflow.cause is java.time.DateTimeException)
        val other = object : DateUnit() {}
        // A `DateUnit` subclass the helper doesn't know fails with no message.
        assertNull(assertThrows(DateRangeException::class.java) { AppHelpers.plusUnits(start, 1, other) }.message)
    }

    // Every text form a structure accepts: d = digit, n = negated digit, {min,max} for a range.
    private fun forms(node: PatternNode?): List<String> {
        // Literal nodes add their text; each capture holds one field written as repeated d or n,
        // or as a {min,max} range when the two differ.
        val head = node!!.operations.joinToString("") { op ->
            if (op is LiteralNode) op.text
            else (op as CaptureNode).fields.single().let { f ->
                val d = if (f.negate) "n" else "d"
                if (f.minDigits == f.maxDigits) d.repeat(f.minDigits) else "$d{${f.minDigits},${f.maxDigits}}"
            }
        }
        // Every branch of `followedBy` yields its own forms, each prefixed with this node's text;
        // a node with no followers ends a single form.
        return if (node.followedBy.isEmpty()) listOf(head) else node.followedBy.flatMap { next -> forms(next).map { head + it } }
    }

    @Test
    fun rangePatternForms() {
        val target = object : FieldTarget {}
        // With arguments 1, 3, 3 every accepted form is three characters wide, padded with leading
        // spaces.
        assertEquals(listOf("ddd", " dd", "  d"), forms(AppHelpers.buildRangePattern(1, 3, 3, target, "n", false)))
        assertEquals(listOf("  dd", "   d"), forms(AppHelpers.buildRangePattern(1, 2, 4, target, "n", false)))
        // When the third argument (2) is below the second (4), wider numbers are matched unpadded
        // by a 3–4 digit range before the padded two-character forms.
        assertEquals(listOf("d{3,4}", "dd", " d"), forms(AppHelpers.buildRangePattern(1, 4, 2, target, "n", false)))
        // With null bounds and the flag set, a single form remains: a "-" literal followed by a
        // negated capture.
        assertEquals(listOf("-n{1,2147483646}"), forms(AppHelpers.buildRangePattern(null, null, null, target, "n", true)))
        assertThrows(IllegalStateException::class.java) { AppHelpers.buildNumberNode(true, target, "n", 1, 1) }
    }

    @Test
    fun unsignedAndIntParsing() {
        // The largest unsigned 32-bit value reads back as -1 once converted to `Int`; a leading
        // "+" is accepted.
        assertEquals(-1, AppHelpers.parseUInt("4294967295")!!.toInt())
        assertEquals(7, AppHelpers.parseUInt("+7")!!.toInt())
        // A minus sign, a lone "+", empty text, overflow and trailing characters all give null;
        // the bad input doubles as the assertion message.
        for (bad in listOf("-1", "+", "", "4294967296", "1x")) assertNull(bad, AppHelpers.parseUInt(bad))
        assertEquals(-1L, AppHelpers.parseULong("18446744073709551615")!!.toLong())
        assertNull(AppHelpers.parseULong("18446744073709551616"))
        assertNull(AppHelpers.parseULong("-1"))
        // Unlike `parseUInt`, this accepts a leading minus (down to `Int.MIN_VALUE`) but rejects a
        // leading "+".
        assertEquals(Int.MIN_VALUE, AppHelpers.parseIntOrNull("-2147483648"))
        assertEquals(12, AppHelpers.parseIntOrNull("12"))
        for (bad in listOf("2147483648", "-", "+5", "", "12a", "9223372036854775808")) assertNull(bad, AppHelpers.parseIntOrNull(bad))
    }

    @Test
    fun instantParseFailureTruncatesInput() {
        val failure = assertThrows(DateTimeParseFailure::class.java) { MultiTypeHolder("Bad format", "x".repeat(70), 3).toInstant() }
        // Input longer than 64 characters is cut to 64 and followed by "..." in the message.
        assertEquals("Bad format when parsing an Instant from \"" + "x".repeat(64) + "...\"", failure.message)
    }

    @Test
    fun localesRebuiltOnlyOnChangeAndTraceNamesCut() {
        val saved = LocaleList.getDefault()
        // The default `LocaleList` is process-wide, so it is always restored in `finally`.
        try {
            LocaleList.setDefault(LocaleList(Locale.US))
            val holder = MultiTypeHolder2(3)
            val first = holder.currentLocales()
            // While the default is unchanged, the same locale object is returned.
            assertSame(first, holder.currentLocales())
            LocaleList.setDefault(LocaleList(Locale.FRANCE, Locale.US))
            val second = holder.currentLocales()
            // Changing the default makes the holder build a new object that follows the new order.
            assertNotSame(first, second)
            assertEquals(listOf("fr-FR", "en-US"), second.localeList.map { it.platformLocale.toLanguageTag() })
        } finally {
            LocaleList.setDefault(saved)
        }

        ShadowTrace.setEnabled(false)
        // Follows whether the trace shadow is enabled.
        assertFalse(AppUtils.isAppTraceEnabled())
        ShadowTrace.setEnabled(true)
        assertTrue(AppUtils.isAppTraceEnabled())
        AppUtils.beginTraceSection("s".repeat(200))
        // A 200-character section name is cut to its first 127 characters.
        assertEquals("s".repeat(127), ShadowTrace.getCurrentSections().peekLast())
        // Closes the section opened above, so it does not stay open after the test.
        android.os.Trace.endSection()
    }

    private class Letters(private val items: List<String>) : AbstractElementList() {
        init {
            // The base list is expected to use `count` to decide how many items its iterator
            // yields.
            count = items.size
        }

        override fun get(index: Int): Any? = items[index]
    }

    private class Described(kind: Int) : AppHelpers(kind) {
        /**
         * For kind 15 `toString` returns this text; for kind 1 it returns a text containing the
         * class name instead.
         */
        override fun describe() = "described"
    }

    @Test
    fun smallTypesBehaveAsWritten() {
        assertEquals(Pair("a", null), Pair("a", null))
        assertFalse(Pair("a", 1) == Pair("a", 2))
        // A null second value adds 0 to the hash, leaving the first value's hash unchanged.
        assertEquals("a".hashCode() xor 0, Pair("a", null).hashCode())
        assertEquals("Pair{a null}", Pair("a", null).toString())
        assertEquals(listOf("x", "y"), Letters(listOf("x", "y")).iterator().asSequence().toList())
        assertEquals("bad", InvalidStateException("bad").message)
        assertEquals("described", Described(15).toString())
        assertTrue(Described(1).toString().contains("Described"))
        assertTrue(AppUtils.equalsNullable(null, null))
        assertTrue(AppUtils.equalsNullable("a", "a"))
        assertFalse(AppUtils.equalsNullable("a", null))

        val stringType = TypeRef(ClassRef(String::class.java), emptyList(), 0)
        val listType = TypeRef(ClassRef(List::class.java), listOf(zn2(null, stringType)), 0)
        val child = AppUtils.firstChildOf(h96(ClassRef(List::class.java), listType))
        assertEquals(ClassRef(String::class.java), child.a)
        // The child is expected to hold the same `TypeRef` instance given as the argument, not a
        // copy.
        assertSame(stringType, child.b)

        val holder = MultiTypeHolder(null, null, 7)
        holder.primary = "p"
        // `clear` sets the primary value back to null.
        holder.clear()
        assertNull(holder.primary)
        assertFalse(MultiTypeHolder2(null, null, null, 0).hasValue())
        // Only the second argument differs from the previous line, and it alone turns `hasValue`
        // from false to true here.
        assertTrue(MultiTypeHolder2(null, ValueRef(1), null, 0).hasValue())
        // Kind 4 starts with a float cell holding NaN.
        assertTrue((MultiTypeHolder2(4).primary as FloatCell).value.isNaN())
        val feed = EventFeed()
        val observing = MultiTypeHolder2(feed)
        // The observer keeps a reference back to the holder that created it.
        assertSame(observing, (observing.primary as FeedObserver).owner)
        assertSame(feed, observing.tertiary)
        @Suppress("UNCHECKED_CAST")
        val flow = MultiTypeHolder(8).secondary as kotlinx.coroutines.flow.MutableSharedFlow<Any?>
        // A collector that runs only after five emits gets the two newest: two extra slots, oldest dropped.
        val got = ArrayList<Any?>()
        runBlocking {
            // `UNDISPATCHED` subscribes the collector before any emit, so none of the five values
            // can be missed.
            val collector = launch(start = CoroutineStart.UNDISPATCHED) { flow.collect { got.add(it) } }
            // Every `tryEmit` succeeds because a full buffer drops its oldest value instead of
            // refusing the new one.
            assertTrue((1..5).all { flow.tryEmit(it) })
            // Lets the collector finally run and take whatever the buffer still holds.
            yield()
            // Collecting never ends by itself, so the collector has to be cancelled before
            // `runBlocking` can return.
            collector.cancel()
        }
        assertEquals(listOf<Any?>(4, 5), got)
    }
}
