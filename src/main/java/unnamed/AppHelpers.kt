/*
 * Holds static helpers in the companion object of an abstract base class. The base class's
 * toString defers to describe for one kind value. The helpers fall into loose groups that rarely
 * call each other: building and reading playlist metadata and filling a player's queue; vector
 * math on two floats packed into one long, a layout that outlineFor also uses for sizes; strict
 * number parsing and date arithmetic; byte-level writers for UTF-8 text, elliptic-curve points and
 * handshake headers; and Compose entry points that follow the restart-group and remembered-slot
 * protocol. buildPlaylistMetadata, buildRoamingMetadata and readPlaylistType share the
 * playlistType extras key. firstSlot and secondSlot are mutable statics visible to every caller.
 */
package unnamed

import android.content.res.Resources
import android.graphics.RectF
import android.os.Bundle
import android.text.Layout
import android.view.View
import com.lanvito.kanade.R
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.nio.CharBuffer
import java.nio.charset.Charset
import java.nio.charset.CodingErrorAction
import java.security.spec.ECPoint
import java.time.DateTimeException
import java.time.LocalDate
import java.util.Arrays
import java.util.Collections

/**
 * Subclasses choose a kind at construction. toString returns describe() for kind 15 and the
 * default Object form for every other kind.
 */
abstract class AppHelpers(val kind: Int) {
    override fun toString(): String =
        when (kind) {
            15 -> describe()
            else -> super.toString()
        }

    /**
     * Reached through toString only when kind is 15, but every concrete subclass must still
     * implement it.
     */
    abstract fun describe(): String

    companion object {
        @JvmField
        var firstSlot: SharedEntry? = null

        @JvmField
        var secondSlot: SharedEntry? = null

        /**
         * An empty vararg returns Collections.emptyList() instead of allocating. Otherwise the
         * result is an IntArrayList spanning the whole vararg array, 0 until size, which
         * toIntArray recognizes and slices by its start and end.
         */
        @JvmStatic
        fun listOfInts(vararg values: Int): List<Int> {
            if (values.isEmpty()) return Collections.emptyList()
            return IntArrayList(values, 0, values.size)
        }

        /**
         * Puts the enum name in both the title and the playlistType extra. readPlaylistType turns
         * that extra back into a constant with valueOf, so renaming a constant breaks reading
         * metadata written under the old name.
         */
        @JvmStatic
        fun buildPlaylistMetadata(type: PlaylistType): PlaylistMetadata {
            val builder = MetadataBuilder()
            builder.title = type.name
            val extras = Bundle()
            extras.putString("playlistType", type.name)
            builder.extras = extras
            return PlaylistMetadata(builder)
        }

        /**
         * Stores the fixed PRIVATE_ROAMING type plus the roaming source's code name, source type
         * name and sourceIds string as extras. readPlaylistType calls valueOf on the playlistType
         * extra, so that lookup succeeds only while PlaylistType has a constant with exactly that
         * name.
         */
        @JvmStatic
        fun buildRoamingMetadata(launch: RoamingSource): PlaylistMetadata {
            val builder = MetadataBuilder()
            builder.title = "PRIVATE_ROAMING"
            val extras = Bundle()
            extras.putString("playlistType", "PRIVATE_ROAMING")
            extras.putString("code", launch.code.name)
            extras.putString("sourceType", launch.sourceType.name)
            extras.putString("sourceIds", launch.sourceIds)
            builder.extras = extras
            return PlaylistMetadata(builder)
        }

        /**
         * Reads itemCount once and then fetches each index in turn, pre-sizing the list to that
         * count; the loop assumes the queue does not change while it runs.
         */
        @JvmStatic
        fun collectQueueItems(player: PlayerHandle): ArrayList<MediaEntry> {
            val size = player.itemCount()
            val items = ArrayList<MediaEntry>(size)
            for (i in 0 until size) {
                items.add(player.itemAt(i))
            }
            return items
        }

        /**
         * Replaces the queue and starts playing. With the defaults the playlist is NORMAL and no
         * seek happens, so the start position is whatever the player chooses after setMediaItems.
         */
        @JvmStatic
        fun startPlayback(
            player: PlayerHandle,
            items: ArrayList<MediaEntry>,
            startIndex: Int? = null,
            type: PlaylistType = PlaylistType.NORMAL,
        ) {
            // Metadata is set first, then the items, then the seek; seekTo has to follow
            // setMediaItems because its index refers to the new list.
            player.setPlaylistMetadata(buildPlaylistMetadata(type))
            // The list goes through ListOps.copyItems and then ListOps.wrapItems before reaching
            // the player, unlike startRoamingPlayback, which hands its list over as given.
            player.setMediaItems(ListOps.wrapItems(ListOps.copyItems(items)))
            if (startIndex != null) player.seekTo(startIndex)
            // setPlayWhenReady(true) comes before prepare(), here and in startRoamingPlayback.
            player.setPlayWhenReady(true)
            player.prepare()
        }

        /**
         * Returns NORMAL when the metadata has no extras or no playlistType key. A value that
         * names no constant makes valueOf throw IllegalArgumentException rather than fall back to
         * NORMAL.
         */
        @JvmStatic
        fun readPlaylistType(metadata: PlaylistMetadata): PlaylistType {
            val raw = metadata.extras?.getString("playlistType") ?: return PlaylistType.NORMAL
            return PlaylistType.valueOf(raw)
        }

        /**
         * Looks up the layout-result action in the node's config and calls it with an empty list
         * as its output argument. When the action returns true, the first element of that list is
         * returned. A missing entry, a missing action or a false result gives null. The code
         * relies on the action adding at least one element whenever it returns true, since out[0]
         * is read unconditionally then.
         */
        @JvmStatic
        fun firstItem(node: SemanticsNodeInfo): LayoutResult? {
            val out = ArrayList<Any?>()
            val entry = node.config.getOrNull(ActionKeys.layoutResultKey) as ActionEntry?
            val action = entry?.action as ((Any?) -> Any?)?
            return if (action != null && action.invoke(out) as Boolean) out[0] as LayoutResult else null
        }

        /**
         * Works like startPlayback but writes roaming metadata, never seeks and passes the list
         * through untouched. A null launch is replaced by a default RoamingSource, so the roaming
         * extras are still written.
         */
        @JvmStatic
        fun startRoamingPlayback(
            player: PlayerHandle,
            items: ArrayList<MediaEntry>,
            launch: RoamingSource?,
        ) {
            player.setPlaylistMetadata(buildRoamingMetadata(launch ?: RoamingSource()))
            player.setMediaItems(items)
            player.setPlayWhenReady(true)
            player.prepare()
        }

        // Two floats are packed into one long: the first in the high 32 bits, the second in the low 32 bits.
        @JvmStatic
        fun packedX(packed: Long): Float = Float.fromBits((packed shr 32).toInt())

        /**
         * Masks to the low 32 bits before reinterpreting them as a float; a pair packed from (3.0,
         * 4.0) gives 4.0 here and 3.0 from packedX.
         */
        @JvmStatic
        fun packedY(packed: Long): Float = Float.fromBits((packed and 0xffffffffL).toInt())

        /**
         * Looks only at the parser's current event and name and never advances it. A START_TAG
         * with the same name gives false.
         */
        @JvmStatic
        @Throws(XmlPullParserException::class)
        fun isEndTag(parser: XmlPullParser, tag: String): Boolean =
            parser.eventType == XmlPullParser.END_TAG && parser.name == tag

        /**
         * Expects a 4x4 matrix in 16 floats. Shorter arrays give false and entries past index 15
         * are ignored. The identity is symmetric, so the test holds for row-major and column-major
         * storage alike. Comparisons are exact, so 0.99999 on the diagonal fails.
         */
        @JvmStatic
        fun isIdentityMatrix(values: FloatArray): Boolean {
            if (values.size < 16) {
                return false
            }
            return values[0] == 1.0F && values[1] == 0.0F && values[2] == 0.0F && values[3] == 0.0F &&
                values[4] == 0.0F && values[5] == 1.0F && values[6] == 0.0F && values[7] == 0.0F &&
                values[8] == 0.0F && values[9] == 0.0F && values[10] == 1.0F && values[11] == 0.0F &&
                values[12] == 0.0F && values[13] == 0.0F && values[14] == 0.0F && values[15] == 1.0F
        }

        /**
         * Counterpart of isEndTag: it inspects the current event without calling next(), leaving
         * the caller to drive the parser.
         */
        @JvmStatic
        @Throws(XmlPullParserException::class)
        fun isStartTag(parser: XmlPullParser, tag: String): Boolean =
            parser.eventType == XmlPullParser.START_TAG && parser.name == tag

        /**
         * Componentwise difference of two packed pairs: (5, 7) minus (2, 3) packs (3, 4).
         */
        @JvmStatic
        fun minusPacked(first: Long, second: Long): Long =
            FloatPacking.pack(packedX(first) - packedX(second), packedY(first) - packedY(second))

        /**
         * Adds amount times the unit's count to the date. Day units use epoch-day arithmetic with
         * exact multiply and add plus an explicit check against DateLimits. Month units use
         * LocalDate.plusMonths. Any other unit type throws DateRangeException with no message. For
         * example, amount 3 with a DayUnit whose count is 7 adds 21 days.
         */
        @JvmStatic
        fun plusUnits(value: DateValue, amount: Int, unit: DateUnit): DateValue {
            val count = amount.toLong()
            val start = value.date
            try {
                val date: LocalDate
                if (unit is DayUnit) {
                    // multiplyExact and addExact throw ArithmeticException on long overflow, which
                    // the catch block turns into a DateRangeException with a message.
                    val days = Math.multiplyExact(count, unit.count.toLong())
                    val epochDay = Math.addExact(start.toEpochDay(), days)
                    val minEpochDay = DateLimits.minEpochDay
                    // Testing the epoch day against DateLimits before ofEpochDay yields a message
                    // that names the exact out-of-range day; the catch then wraps it like any
                    // other DateTimeException.
                    if (epochDay > DateLimits.maxEpochDay || minEpochDay > epochDay) {
                        throw DateTimeException(
                            "The resulting day " + epochDay + " is out of supported LocalDate range."
                        )
                    }
                    date = LocalDate.ofEpochDay(epochDay)
                } else {
                    if (unit !is MonthUnit) {
                        throw DateRangeException()
                    }
                    // plusMonths clamps the day to the end of a shorter month, so January 31 plus
                    // one month lands on the last day of February.
                    date = start.plusMonths(Math.multiplyExact(count, unit.count.toLong()))
                }
                return DateValue(date)
            } catch (e: Exception) {
                // Only DateTimeException and ArithmeticException are wrapped, with the original
                // kept as the cause; any other exception propagates unchanged.
                if (e !is DateTimeException && e !is ArithmeticException) {
                    throw e
                }
                throw DateRangeException(
                    "The result of adding " + count + " of " + unit + " to " + value + " is out of LocalDate range.",
                    e
                )
            }
        }

        /**
         * Componentwise sum. The operands are added second-plus-first, which matches
         * first-plus-second because float addition is commutative.
         */
        @JvmStatic
        fun plusPacked(first: Long, second: Long): Long {
            return FloatPacking.pack(packedX(second) + packedX(first), packedY(second) + packedY(first))
        }

        /**
         * UTF-8 is read through SourceReader.readDefault. Every other charset gets a fresh decoder
         * from charset.newDecoder(), so no decoder state is shared between calls.
         */
        @JvmStatic
        fun decodeString(source: ByteSource, charset: Charset): String {
            if (charset == Charsets.UTF_8) {
                return SourceReader.readDefault(source)
            }
            return TextSupport.decode(charset.newDecoder(), source)
        }

        /**
         * Remembers a SheetState across recompositions. It reads remembered slots in a fixed
         * order: the confirm lambda (only when defaultMask has its 2 bit), then the positional
         * threshold, the velocity threshold and the state factory. That sequence must match on
         * every composition, because each rememberedValue call reads the next slot. Callers must
         * therefore keep defaultMask stable. The state comes from rememberSaved with a saver built
         * from SaveLambda and RestoreLambda.
         */
        @JvmStatic
        fun rememberSheetState(confirmChange: ((Any?) -> Any?)?, composer: ComposerScope, changed: Int, defaultMask: Int): SheetState {
            var confirm = confirmChange
            // skipPartial is true when the 1 bit of defaultMask is clear and false when it is set;
            // a defaultMask of 3 gives skipPartial false and the default confirm lambda.
            val skipPartial: Boolean = (defaultMask and 1) == 0
            val defaultConfirm = defaultMask and 2
            val empty = ComposerConstants.empty
            // When the 2 bit is set, the caller's confirmChange is ignored and a
            // ConfirmChangeLambda is created once and kept in its slot.
            if (defaultConfirm != 0) {
                var remembered = composer.rememberedValue()
                if (remembered === empty) {
                    remembered = ConfirmChangeLambda(1)
                    composer.updateRememberedValue(remembered)
                }
                confirm = remembered as (Any?) -> Any?
            }
            val confirmFn = confirm
            val flags = changed and 0xe or 0x180 or (changed and 0x70)
            val positional = SheetDimens.positionalThreshold
            val velocity = SheetDimens.velocityThreshold
            // Density comes from the composition local and is compared on each pass, so both
            // threshold lambdas are rebuilt when it changes.
            val density = composer.consume(CompositionLocals.density) as DensityInfo
            val positionalChanged = composer.changed(density) or composer.changedFloat(positional)
            var positionalValue = composer.rememberedValue()
            // The positional lambda is rebuilt when density or the positional value changes, or
            // when the slot still holds the empty marker on first composition. The velocity lambda
            // below follows the same rule with its own value.
            if (positionalChanged || positionalValue === empty) {
                positionalValue = ThresholdLambda(density, positional, 0)
                composer.updateRememberedValue(positionalValue)
            }
            val positionalFn = positionalValue as () -> Any?
            val velocityChanged = composer.changed(density) or composer.changedFloat(velocity)
            var velocityValue = composer.rememberedValue()
            if (velocityChanged || velocityValue === empty) {
                velocityValue = ThresholdLambda(density, velocity, 1)
                composer.updateRememberedValue(velocityValue)
            }
            val velocityFn = velocityValue as () -> Any?
            val inputs = arrayOf<Any?>(skipPartial, confirmFn, false)
            // The saver's RestoreLambda captures the same skipPartial, threshold lambdas and
            // confirm function that the factory below receives.
            val save = SaveLambda(23, 0.toByte())
            val restore = RestoreLambda(skipPartial, positionalFn, velocityFn, confirmFn)
            val saver = StateSaver(save, restore, 8)
            // The factory is rebuilt when skipPartial, either threshold lambda or the confirm
            // function has changed. This is judged partly from the caller's changed bits and
            // partly by asking the composer. The constant false input is also compared.
            val invalid = ((flags and 0xe xor 6) > 4 && composer.changedBoolean(skipPartial) || (flags and 6) == 4) or
                composer.changed(positionalFn) or composer.changed(velocityFn) or
                (if (((flags and 0x70 xor 0x30) <= 32 || !composer.changed(confirmFn)) && (flags and 0x30) != 32) false else true) or
                composer.changedBoolean(false)
            var factory = composer.rememberedValue()
            if (invalid || factory === empty) {
                // Newly created states start in SheetValue.Hidden.
                val created = SheetStateFactory(skipPartial, positionalFn, velocityFn, SheetValue.Hidden, confirmFn)
                composer.updateRememberedValue(created)
                factory = created
            }
            // The inputs array lists skipPartial, the confirm function and false. The cast to
            // SheetState relies on the factory producing one.
            return ShapeOutline.rememberSaved(inputs, saver, factory as () -> Any?, composer, 0) as SheetState
        }

        /**
         * Builds a shape outline for a size packed as two floats, width in the high half and
         * height in the low half. A zero radius gives a plain rectangle. A circular style, or a
         * square whose radius reaches half its side, gives an ordinary rounded rectangle with that
         * radius at all four corners. Any other case is traced as a path whose corners use curves
         * from CornerCurveTable, scaled by the radius.
         */
        @JvmStatic
        fun outlineFor(size: Long, radius: Float, style: CornerStyle): ShapeOutline {
            val widthBits = (size shr 32).toInt()
            val width = Float.fromBits(widthBits)
            val heightBits = (size and 0xffffffffL).toInt()
            val height = Float.fromBits(heightBits)
            // half is half the shorter side. It only matters in the square test below, where a
            // radius at or above it forces the rounded-rectangle result.
            val half = SizeOps.minDimension(size) * 0.5F
            if (radius == 0.0F) {
                return RectOutline(RectBounds(0.0F, 0.0F, width, height))
            }
            if (style != CornerStyle.Circular && (width != height || !(radius >= half))) {
                val builder = Paths.create()
                val table = CornerCurveTable.shared
                val w = width.toDouble()
                val h = height.toDouble()
                val r = radius.toDouble()
                // horizontal is the straight edge left beside each corner along the width, in
                // units of radius, clamped to 0..1. With w = 120 and r = 50 it is (60 - 50) / 50 =
                // 0.2; w = 200 gives 1.0; w = 80 gives -0.2, clamped to 0.
                var horizontal = (w * 0.5 - r) / r
                if (horizontal < 0.0) {
                    horizontal = 0.0
                }
                if (horizontal > 1.0) {
                    horizontal = 1.0
                }
                // vertical is the same ratio measured along the height.
                var vertical = (0.5 * h - r) / r
                if (vertical < 0.0) {
                    vertical = 0.0
                }
                if (vertical > 1.0) {
                    vertical = 1.0
                }
                // Corner curves for the fully flat or fully round cases come from the preset table.
                val c: DoubleArray = if (horizontal != 0.0 && horizontal != 1.0) {
                    if (horizontal == vertical) table.uniform(horizontal) else table.blend(horizontal, vertical)
                } else {
                    // When horizontal is exactly 0 or 1 and vertical is also exactly 0 or 1, the
                    // curve is taken from presets: the row is chosen by horizontal and the column
                    // by vertical. A vertical strictly between 0 and 1 falls back to uniform or
                    // blend, as in the general case.
                    val row = if (horizontal == 0.0) 0 else 1
                    if (vertical == 0.0) {
                        table.presets[row][0]
                    } else if (vertical != 1.0) {
                        if (horizontal == vertical) table.uniform(horizontal) else table.blend(horizontal, vertical)
                    } else {
                        table.presets[row][1]
                    }
                }
                // The curve array holds a start point plus three cubic segments, 2 + 3 × 6 = 20
                // values, describing one corner in units of radius. A shorter array leaves the
                // builder without any segments.
                if (c.size >= 20) {
                    // The top-right corner is drawn with x shifted by w - r and y as given. The
                    // other corners reuse the same coefficients mirrored: bottom-right with y = h
                    // - y, bottom-left with x = r - x and y = h - y, top-left with x = r - x. Each
                    // mirrored corner is walked in reverse order, so the outline forms one
                    // continuous loop: top-right, right edge, bottom-right, bottom edge,
                    // bottom-left, left edge, top-left.
                    val offset = w - r
                    builder.moveTo((c[0] * r + offset).toFloat(), (c[1] * r + 0.0).toFloat())
                    builder.cubicTo((c[2] * r + offset).toFloat(), (c[3] * r + 0.0).toFloat(), (c[4] * r + offset).toFloat(),
                        (c[5] * r + 0.0).toFloat(), (c[6] * r + offset).toFloat(), (c[7] * r + 0.0).toFloat())
                    builder.cubicTo((c[8] * r + offset).toFloat(), (c[9] * r + 0.0).toFloat(), (c[10] * r + offset).toFloat(),
                        (c[11] * r + 0.0).toFloat(), (c[12] * r + offset).toFloat(), (c[13] * r + 0.0).toFloat())
                    builder.cubicTo((c[14] * r + offset).toFloat(), (c[15] * r + 0.0).toFloat(), (c[16] * r + offset).toFloat(),
                        (c[17] * r + 0.0).toFloat(), (c[18] * r + offset).toFloat(), (c[19] * r + 0.0).toFloat())
                    builder.lineTo((c[18] * r + offset).toFloat(), (h - c[19] * r).toFloat())
                    builder.cubicTo((c[16] * r + offset).toFloat(), (h - c[17] * r).toFloat(), (c[14] * r + offset).toFloat(),
                        (h - c[15] * r).toFloat(), (c[12] * r + offset).toFloat(), (h - c[13] * r).toFloat())
                    builder.cubicTo((c[10] * r + offset).toFloat(), (h - c[11] * r).toFloat(), (c[8] * r + offset).toFloat(),
                        (h - c[9] * r).toFloat(), (c[6] * r + offset).toFloat(), (h - c[7] * r).toFloat())
                    builder.cubicTo((c[4] * r + offset).toFloat(), (h - c[5] * r).toFloat(), (c[2] * r + offset).toFloat(),
                        (h - c[3] * r).toFloat(), (c[0] * r + offset).toFloat(), (h - c[1] * r).toFloat())
                    builder.lineTo((r - c[0] * r).toFloat(), (h - c[1] * r).toFloat())
                    builder.cubicTo((r - c[2] * r).toFloat(), (h - c[3] * r).toFloat(), (r - c[4] * r).toFloat(),
                        (h - c[5] * r).toFloat(), (r - c[6] * r).toFloat(), (h - c[7] * r).toFloat())
                    builder.cubicTo((r - c[8] * r).toFloat(), (h - c[9] * r).toFloat(), (r - c[10] * r).toFloat(),
                        (h - c[11] * r).toFloat(), (r - c[12] * r).toFloat(), (h - c[13] * r).toFloat())
                    builder.cubicTo((r - c[14] * r).toFloat(), (h - c[15] * r).toFloat(), (r - c[16] * r).toFloat(),
                        (h - c[17] * r).toFloat(), (r - c[18] * r).toFloat(), (h - c[19] * r).toFloat())
                    builder.lineTo((r - c[18] * r).toFloat(), (c[19] * r + 0.0).toFloat())
                    builder.cubicTo((r - c[16] * r).toFloat(), (c[17] * r + 0.0).toFloat(), (r - c[14] * r).toFloat(),
                        (c[15] * r + 0.0).toFloat(), (r - c[12] * r).toFloat(), (c[13] * r + 0.0).toFloat())
                    builder.cubicTo((r - c[10] * r).toFloat(), (c[11] * r + 0.0).toFloat(), (r - c[8] * r).toFloat(),
                        (c[9] * r + 0.0).toFloat(), (r - c[6] * r).toFloat(), (c[7] * r + 0.0).toFloat())
                    builder.cubicTo((r - c[4] * r).toFloat(), (c[5] * r + 0.0).toFloat(), (r - c[2] * r).toFloat(),
                        (c[3] * r + 0.0).toFloat(), (r - c[0] * r).toFloat(), (c[1] * r + 0.0).toFloat())
                    // Closing the path adds the top edge back to the start point.
                    builder.path.close()
                }
                return PathOutline(builder)
            }
            // The radius is packed into both halves of the long, the same layout packedX and
            // packedY read, giving every corner equal x and y radii.
            val corner = (radius.toRawBits().toLong() shl 32) or (radius.toRawBits().toLong() and 0xffffffffL)
            return RoundRectOutline(RoundRectBounds(0.0F, 0.0F, width, height, corner, corner, corner, corner))
        }

        /**
         * Saturates instead of wrapping: 3_000_000_000 becomes Int.MAX_VALUE and -3_000_000_000
         * becomes Int.MIN_VALUE, where toInt alone would wrap.
         */
        @JvmStatic
        fun clampToInt(value: Long): Int {
            if (value > Int.MAX_VALUE) {
                return Int.MAX_VALUE
            }
            if (value < Int.MIN_VALUE) {
                return Int.MIN_VALUE
            }
            return value.toInt()
        }

        /**
         * Scans layoutNodeToHolder linearly for the first entry whose key's NodeRef id equals id,
         * so the cost grows with the number of holders. Returns null when no key matches. Every
         * visited key must be a NodeRef and the matched value a HolderView, or the casts throw.
         */
        @JvmStatic
        fun findHolder(host: HostView, id: Int): HolderView? {
            val iterator = host.layoutNodeToHolder.entries.iterator()
            var found: Any?
            do {
                if (!iterator.hasNext()) {
                    found = null
                    break
                }
                found = iterator.next()
            } while (((found as Map.Entry<*, *>).key as NodeRef).id != id)
            val entry = found as Map.Entry<*, *>?
            if (entry != null) {
                return entry.value as HolderView
            }
            return null
        }

        /**
         * Builds a pattern for a number of minLength to maxLength characters, counting the minus
         * sign when withMinus is set, padded with leading spaces up to spacePadding. Null
         * minLength means 1, null maxLength means unbounded and null padding means none. Trace
         * with min 1, no max, padding 3 and no minus: the loop nests a 3-digit node, a space
         * before a 2-digit node, and a further space before a 1-digit node. The last return then
         * adds a node for 4 or more digits beside them.
         */
        @JvmStatic
        fun buildRangePattern(
            minLength: Int?,
            maxLength: Int?,
            spacePadding: Int?,
            target: FieldTarget,
            name: String,
            withMinus: Boolean,
        ): PatternNode? {
            // With withMinus both bounds grow by one, so a two-digit minimum becomes three
            // characters; buildNumberNode subtracts the sign again before creating the
            // NumberField.
            var length = (minLength ?: 1) + (if (withMinus) 1 else 0)
            val maxTotal: Int
            if (maxLength != null) {
                var value = maxLength
                if (withMinus) {
                    value++
                }
                maxTotal = value
            } else {
                maxTotal = Int.MAX_VALUE
            }
            val padTo: Int = spacePadding ?: 0
            // min is the width up to which padded variants are needed. Padding wider than the
            // longest allowed number is capped here and handled by the fixed spaces further down.
            val min = Math.min(maxTotal, padTo)
            // When the minimum length already reaches the padded width no spaces are ever needed,
            // so a single node covering length through maxTotal suffices.
            if (length >= min) {
                return buildNumberNode(withMinus, target, name, length, maxTotal)
            }
            var node = buildNumberNode(withMinus, target, name, length, length)
            val none = EmptyItems.instance
            // Each step allows one more digit or a leading space before the shorter form.
            while (length < min) {
                node = PatternNode(
                    none,
                    listOf(
                        buildNumberNode(withMinus, target, name, ++length, length),
                        PatternOps.group(
                            listOf(
                                PatternNode(listOf(LiteralNode(" ")), none),
                                node
                            )
                        )
                    )
                )
            }
            // Padding wider than the longest number means padTo - maxTotal spaces always precede
            // the nested node; padding 5 with a maximum of 3 prefixes two spaces.
            if (padTo > maxTotal) {
                val spaces = LiteralNode(" ".repeat(padTo - maxTotal))
                return PatternOps.group(
                    listOf(PatternNode(listOf(spaces), none), node)
                )
            }
            // When padding equals the maximum, the nested node already covers every allowed
            // length.
            if (padTo == maxTotal) {
                return node
            }
            // Otherwise numbers longer than the padded width, from padTo + 1 up to maxTotal
            // characters, need no spaces and get their own node beside the padded ones.
            return PatternNode(
                none,
                listOf(buildNumberNode(withMinus, target, name, padTo + 1, maxTotal), node)
            )
        }

        /**
         * Builds an optional minus literal followed by a capture holding a NumberField. The
         * lengths passed in count the sign and are reduced by one for the field when withMinus is
         * set. maxDigits must be at least 1, or 2 with a sign; otherwise Failures.fail runs and
         * null is returned if that call does not throw.
         */
        @JvmStatic
        fun buildNumberNode(withMinus: Boolean, target: FieldTarget, name: String, minDigits: Int, maxDigits: Int): PatternNode? {
            if (maxDigits >= (if (withMinus) 1 else 0) + 1) {
                val builder = CollectionOps.newListBuilder()
                if (withMinus) {
                    builder.add(LiteralNode("-"))
                }
                builder.add(
                    CaptureNode(
                        listOf(
                            NumberField(
                                minDigits - (if (withMinus) 1 else 0),
                                maxDigits - (if (withMinus) 1 else 0),
                                target,
                                name,
                                withMinus
                            )
                        )
                    )
                )
                return PatternNode(CollectionOps.finishList(builder), EmptyItems.instance)
            }
            Failures.fail("Check failed.")
            return null
        }

        @JvmStatic
        fun timesPacked(factor: Float, packed: Long): Long =
            FloatPacking.pack(packedX(packed) * factor, packedY(packed) * factor)

        /**
         * For an IntArrayList only its start-until-end range is copied with copyOfRange, so the
         * result has its own array. Any other collection is snapshotted with toTypedArray and each
         * element unboxed through Number.toInt, which truncates a Long or Double. A null element
         * or a non-Number throws from the cast.
         */
        @JvmStatic
        fun toIntArray(collection: Collection<*>): IntArray {
            if (collection is IntArrayList) {
                return Arrays.copyOfRange(collection.array, collection.start, collection.end)
            }
            val items = collection.toTypedArray()
            val length = items.size
            val result = IntArray(length)
            for (i in 0 until length) {
                result[i] = (items[i] as Number).toInt()
            }
            return result
        }

        /**
         * For UTF-8 it uses a strict encoder that reports malformed and unmappable input. A lone
         * surrogate therefore makes encode throw CharacterCodingException instead of producing a
         * replacement, unlike writeUtf8, which writes '?'. Other charsets go through
         * SharedOps.encodeRange with a fresh encoder.
         */
        @JvmStatic
        fun encodeString(text: String, charset: Charset): ByteArray {
            val primary = Charsets.UTF_8
            if (charset == primary) {
                val length = text.length
                CommonOps.checkRange(0, length, text.length)
                val encoder = primary.newEncoder()
                val action = CodingErrorAction.REPORT
                val buffer = encoder.onMalformedInput(action).onUnmappableCharacter(action)
                    .encode(CharBuffer.wrap(text, 0, length))
                // The encoder's backing array is returned as is only when it starts at offset 0
                // and is exactly as long as the encoded bytes. Otherwise the remaining bytes are
                // copied into an array of exact size, because the buffer's array may be larger
                // than its content.
                if (buffer.hasArray() && buffer.arrayOffset() == 0) {
                    if (buffer.remaining() == buffer.array().size) {
                        return buffer.array()
                    }
                }
                val bytes = ByteArray(buffer.remaining())
                buffer.get(bytes)
                return bytes
            }
            return SharedOps.encodeRange(charset.newEncoder(), text, 0, text.length)
        }

        /**
         * Maps a numeric role to an Android widget class name; roles 2 and 4, and any value not
         * listed, give null.
         */
        @JvmStatic
        fun roleClassName(role: Int): String? {
            if (role == 0) {
                return "android.widget.Button"
            }
            if (role == 1) {
                return "android.widget.CheckBox"
            }
            if (role == 3) {
                return "android.widget.RadioButton"
            }
            if (role == 5) {
                return "android.widget.ImageView"
            }
            if (role == 6) {
                return "android.widget.Spinner"
            }
            if (role == 7) {
                return "android.widget.NumberPicker"
            }
            return null
        }

        /**
         * Parses an unsigned 32-bit decimal. A single leading '+' is allowed. Null comes back for
         * an empty string, a lone '+', any other first character below '0' such as '-', and any
         * character for which Character.digit returns a negative value. Character.digit also
         * accepts non-ASCII decimal digits. "4294967295" parses, "4294967296" gives null.
         */
        @JvmStatic
        fun parseUInt(text: String): UInt? {
            CollectionOps.checkRadix(10)
            val length = text.length
            if (length != 0) {
                var value = 0
                val first = text[0]
                var index: Int
                if (first < '0') {
                    index = 1
                    if (length == 1 || first != '+') {
                        return null
                    }
                } else {
                    index = 0
                }
                // The value is compared against this starting limit before each multiply. Only
                // when it exceeds that limit is the limit raised, once, to the unsigned maximum
                // divided by 10. Exceeding the raised limit too means the multiply would overflow,
                // so parsing gives null.
                var limit = 119304647
                while (index < length) {
                    val digit = Character.digit(text[index].code, 10)
                    if (digit < 0) {
                        return null
                    }
                    if (Integer.compareUnsigned(value, limit) > 0) {
                        if (limit != 119304647) {
                            return null
                        }
                        limit = Integer.divideUnsigned(-1, 10)
                        if (Integer.compareUnsigned(value, limit) > 0) {
                            return null
                        }
                    }
                    // After the limit checks value * 10 cannot wrap, but adding the digit still
                    // can. With 429496729 accumulated, shifted is 4294967290 and the digit 6 wraps
                    // the sum to 0, which compares below shifted and returns null; the digit 5
                    // gives 4294967295 and passes.
                    val shifted = value * 10
                    value = digit + shifted
                    // Wrap-around means the value no longer fits.
                    if (Integer.compareUnsigned(value, shifted) < 0) {
                        return null
                    }
                    index++
                }
                return value.toUInt()
            }
            return null
        }

        /**
         * Same scheme as parseUInt with 64-bit values: optional '+', no '-', an unsigned limit
         * raised once to the unsigned maximum divided by 10, and a wrap check after adding each
         * digit. The digit is masked to 32 bits before being added, which keeps it non-negative.
         */
        @JvmStatic
        fun parseULong(text: String): ULong? {
            CollectionOps.checkRadix(10)
            val length = text.length
            if (length != 0) {
                var index = 0
                val first = text[0]
                if (first < '0') {
                    index = 1
                    if (length == 1 || first != '+') {
                        return null
                    }
                }
                var value = 0L
                var limit = 512409557603043100L
                while (index < length) {
                    val digit = Character.digit(text[index].code, 10)
                    if (digit < 0) {
                        return null
                    }
                    if (java.lang.Long.compareUnsigned(value, limit) > 0) {
                        if (limit != 512409557603043100L) {
                            return null
                        }
                        limit = java.lang.Long.divideUnsigned(-1L, 10L)
                        if (java.lang.Long.compareUnsigned(value, limit) > 0) {
                            return null
                        }
                    }
                    val shifted = value * 10L
                    value = (digit.toLong() and 0xffffffffL) + shifted
                    if (java.lang.Long.compareUnsigned(value, shifted) < 0) {
                        return null
                    }
                    index++
                }
                return value.toULong()
            }
            return null
        }

        /**
         * Accepts an optional '-' followed by decimal digits looked up in DigitTable; a leading
         * '+' or any entry outside 0..9 gives null. The text is first parsed as a Long and
         * accepted only if it survives toInt unchanged: "2147483648" gives null, "-2147483648"
         * gives Int.MIN_VALUE.
         */
        @JvmStatic
        fun parseIntOrNull(text: String): Int? {
            var parsed: Long? = null
            run parse@{
                if (text.isEmpty()) {
                    return@parse
                }
                var start = 0
                if (text[0] == '-') {
                    start = 1
                }
                // A lone "-" ends here with parsed still null.
                if (start == text.length) {
                    return@parse
                }
                var index = start + 1
                val first = text[start]
                // DigitTable is consulted only for characters below U+0080. Anything else counts
                // as -1, so non-ASCII digits are rejected, unlike parseUInt, which uses
                // Character.digit.
                val firstDigit: Byte = if (first < '\u0080') DigitTable.values[first.code] else -1
                if (firstDigit < 0 || firstDigit >= 10) {
                    return@parse
                }
                // Accumulates as a negative number so that Long.MIN_VALUE stays representable.
                var acc = -firstDigit.toLong()
                while (true) {
                    if (index >= text.length) {
                        // For a negative input the accumulated value is already the answer. A
                        // positive one is negated, except Long.MIN_VALUE, whose negation does not
                        // fit. For example "123" accumulates -1, -12, -123 and yields 123.
                        if (start != 0) {
                            parsed = acc
                            return@parse
                        }
                        if (acc == Long.MIN_VALUE) {
                            return@parse
                        }
                        parsed = -acc
                        return@parse
                    }
                    val next = index + 1
                    val ch = text[index]
                    val digit: Byte = if (ch < '\u0080') DigitTable.values[ch.code] else -1
                    // Parsing stops with parsed left null on a non-digit or once acc falls below
                    // the fixed lower bound. The check below likewise stops it when subtracting
                    // the digit from scaled would go under Long.MIN_VALUE.
                    if (digit < 0 || digit >= 10 || acc < -922337203685477580L) {
                        return@parse
                    }
                    val scaled = acc * 10L
                    val digitValue = digit.toLong()
                    if (scaled < Long.MIN_VALUE + digitValue) {
                        return@parse
                    }
                    acc = scaled - digitValue
                    index = next
                }
            }
            val result = parsed
            if (result != null && result == result.toInt().toLong()) {
                return result.toInt()
            }
            return null
        }

        /**
         * Chooses the image source for a failed load. A MissingDataException tries, in order, the
         * request's fallback factory, the defaults' fallback factory, the request's error factory
         * and the defaults' error factory. Any other error tries only the two error factories.
         * Each factory gets the request and the first non-null result wins; if every one returns
         * null, the FailedResult carries a null source.
         */
        @JvmStatic
        fun errorResultOf(request: LoadRequest, error: Throwable): FailedResult {
            var source: ImageSource?
            if (error is MissingDataException) {
                val defaults = request.defaults
                source = request.fallbackFactory.invoke(request)
                if (source == null) {
                    source = defaults.fallbackFactory.invoke(request)
                }
                if (source == null) {
                    source = request.errorFactory.invoke(request)
                    if (source == null) {
                        source = defaults.errorFactory.invoke(request)
                    }
                }
            } else {
                source = request.errorFactory.invoke(request)
                if (source == null) {
                    source = request.defaults.errorFactory.invoke(request)
                }
            }
            return FailedResult(source, request, error)
        }

        // Writes the unsigned magnitude of a big-endian value, left-padded with zeros to the byte length of the bit size.
        @JvmStatic
        fun writePaddedUnsigned(sink: ByteSink, bytes: ByteArray, bitLength: Int) {
            // alignedBytes rounds the bit length up to whole bytes: 256 bits give 32, and 521 bits
            // give 66.
            val alignedBytes = bitLength + 7 ushr 3
            val length = bytes.size
            // The loop finds the first non-zero byte. This drops the zero sign byte that
            // BigInteger.toByteArray prepends when the top bit is set: 33 bytes starting with 0
            // leave 32 significant bytes.
            var index = 0
            while (true) {
                if (index >= length) {
                    index = -1
                    break
                }
                if (bytes[index].toInt() != 0) {
                    break
                }
                index++
            }
            // padding is the number of zero bytes that bring the significant bytes up to
            // alignedBytes. 31 significant bytes with alignedBytes 32 get one zero in front; zero
            // or negative padding adds nothing.
            val padding = alignedBytes - (bytes.size - index)
            if (padding > 0) {
                SinkOps.writeBytes(sink, ByteArray(padding))
            }
            sink.write(bytes, index, bytes.size - index + index)
        }

        /**
         * Composable screen that reads the navigator, remembers a toggle created from
         * SettingKeys.toggleKey with default true, and lays out a collapsing scaffold. Both the
         * top bar lambda and the body lambda receive the toggle and the navigator. When nothing
         * has changed and the composer allows skipping, it jumps to the group end. On both paths
         * the restart block is set to recompose with the same args.
         */
        @JvmStatic
        fun ContentScreen(args: ScreenArgs, composer: ComposerScope, changed: Int) {
            composer.startRestartGroup(-1036908932)
            // args is compared with changedInstance, so a new but equal ScreenArgs object still
            // counts as changed.
            val dirty = changed or (if (composer.changedInstance(args)) 4 else 2)
            if (composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                val navigator = composer.consume(NavLocals.navigator) as Navigator
                val toggle = CommonOps.rememberToggle(SettingKeys.toggleKey, true, composer, 48)
                val behavior = BarSupport.collapsingBehavior(composer)
                Layouts.scaffold(
                    null,
                    LambdaRegistry.composableLambda(567987264, true, TopBarLambda(toggle, navigator, 25), composer),
                    null, null, null, 0, 0L, 0L, behavior,
                    LambdaRegistry.composableLambda(-323629621, true, ScreenBodyLambda(args, navigator, toggle, 1), composer),
                    composer, 805306416, 253
                )
            } else {
                composer.skipToGroupEnd()
            }
            val restart = composer.endRestartGroup()
            if (restart != null) {
                restart.block = DispatchLambda(changed, 18, args)
            }
        }

        /**
         * Writes an elliptic-curve point as a one-byte length followed by the uncompressed form:
         * marker byte 4, then X, then Y, each left-padded to the byte length of bitLength. For
         * bitLength 256 that is 1 + 32 + 32 = 65 bytes, so the prefix byte is 65. The point goes
         * into a separate buffer first because its size must be known before the prefix is
         * written. The prefix holds the buffered size cut to a byte.
         */
        @JvmStatic
        fun writeEcPoint(sink: ByteSink, point: ECPoint, bitLength: Int) {
            val buffer = ByteSink()
            buffer.writeByte(4.toByte())
            writePaddedUnsigned(buffer, point.affineX.toByteArray(), bitLength)
            writePaddedUnsigned(buffer, point.affineY.toByteArray(), bitLength)
            sink.writeByte(buffer.size.toInt().toByte())
            sink.writeAll(buffer)
        }

        /**
         * Shows a modal bottom sheet for state. Unless the caller's 1 bit is set and the
         * composer's defaults are still valid, the passed values are replaced by defaults:
         * elevation, shape, colours, drag handle, insets, properties and modifier from theme
         * tokens, enabled forced to true, and a scrim of the scrim token colour through
         * copyAlpha(0.32F). Two dismiss lambdas are remembered against state and a scope handle. A
         * launched effect runs only while the state's anchors include Expanded.
         */
        @JvmStatic
        fun ModalSheet(
            onDismiss: () -> Any?,
            modifier: ModifierChain,
            state: SheetState,
            elevation: Float,
            enabled: Boolean,
            shape: SheetShape,
            containerColor: Long,
            contentColor: Long,
            scrimColor: Long,
            dragHandle: ((Any?, Any?) -> Any?)?,
            insets: (Any?, Any?) -> Any?,
            properties: SheetProperties,
            content: (Any?, Any?, Any?) -> Any?,
            composer: ComposerScope,
            changed: Int,
        ) {
            composer.startRestartGroup(1904798512)
            // Only state is compared for change here; the remaining parameters contribute fixed
            // bits to dirty.
            val dirty = changed or 0x30 or (if (composer.changed(state)) 256 else 128) or 0x16496c00
            var currentElevation = elevation
            var currentEnabled = enabled
            var currentContainer = containerColor
            var currentContent = contentColor
            var currentScrim = scrimColor
            val modifierOut: ModifierChain
            val shapeOut: SheetShape
            val dragHandleOut: ((Any?, Any?) -> Any?)?
            val insetsOut: (Any?, Any?) -> Any?
            val propertiesOut: SheetProperties
            if (composer.shouldExecute(dirty and 1, (0x12492493 and dirty) != 306783378)) {
                composer.startDefaults()
                val modifierValue: ModifierChain
                val propertiesValue: SheetProperties
                val dragHandleValue: ((Any?, Any?) -> Any?)?
                val insetsValue: (Any?, Any?) -> Any?
                val flags: Int
                if ((changed and 1) != 0 && !composer.defaultsInvalid()) {
                    composer.skipToGroupEnd()
                    modifierValue = modifier
                    shapeOut = shape
                    insetsValue = insets
                    propertiesValue = properties
                    flags = dirty and 0x8e00ffff.toInt()
                    dragHandleValue = dragHandle
                } else {
                    currentElevation = SheetDimens.defaultElevation
                    shapeOut = ShapeTokens.resolve(PreferenceTokens.sheetShapeToken, composer)
                    currentContainer = ColorResolver.fromToken(PreferenceTokens.sheetColorToken, composer)
                    currentContent = ColorResolver.contentColorFor(currentContainer, composer)
                    currentScrim = ColorOps.copyAlpha(0.32F, ColorResolver.fromToken(SharedOps.scrimToken, composer))
                    val standardHandle = DragHandles.standard
                    val defaultInsets = InsetsLambda(2)
                    propertiesValue = SheetProperties()
                    modifierValue = EmptyModifier.instance
                    insetsValue = defaultInsets
                    flags = dirty and 0x8e00ffff.toInt()
                    dragHandleValue = standardHandle
                    currentEnabled = true
                }
                composer.endDefaults()
                // The scope handle is created once, when its slot is empty, and reused on later
                // compositions; both dismiss lambdas are rebuilt when its instance changes.
                var scopeValue = composer.rememberedValue()
                val empty = ComposerConstants.empty
                if (scopeValue === empty) {
                    scopeValue = EffectOps.rememberScope(composer)
                    composer.updateRememberedValue(scopeValue)
                }
                val scope = scopeValue as ScopeHandle
                val stateFlags = flags and 0x380 xor 0x180
                val stateChanged: Boolean
                // stateChanged is true when the caller's bits mark state as changed, or when they
                // leave it open and the composer sees a different state. The same test is made
                // again below before the second lambda.
                if ((stateFlags <= 256 || !composer.changed(state)) && (flags and 0x180) != 256) {
                    stateChanged = false
                } else {
                    stateChanged = true
                }
                val animateInvalid = stateChanged or composer.changedInstance(scope)
                var animateValue = composer.rememberedValue()
                if (animateInvalid || animateValue === empty) {
                    animateValue = SheetDismissLambda(state, scope, onDismiss, 2)
                    composer.updateRememberedValue(animateValue)
                }
                val animateToDismiss = animateValue as () -> Any?
                val stateChangedAgain: Boolean
                if ((stateFlags <= 256 || !composer.changed(state)) && (flags and 0x180) != 256) {
                    stateChangedAgain = false
                } else {
                    stateChangedAgain = true
                }
                val settleInvalid = stateChangedAgain or composer.changedInstance(scope)
                var settleValue = composer.rememberedValue()
                if (settleInvalid || settleValue === empty) {
                    settleValue = SheetDismissLambda(state, scope, onDismiss, 3)
                    composer.updateRememberedValue(settleValue)
                }
                val settleToDismiss = settleValue as () -> Any?
                propertiesOut = propertiesValue
                modifierOut = modifierValue
                dragHandleOut = dragHandleValue
                insetsOut = insetsValue
                val sheetContent = SheetContentLambda(
                    state, propertiesOut, animateToDismiss, currentScrim, modifierOut, onDismiss, currentElevation,
                    currentEnabled, dragHandleOut, insetsOut, shapeOut, currentContainer, currentContent, content
                )
                // The window receives the settle lambda, the content colour and the properties,
                // plus a composable lambda wrapping the sheet content, which holds the other
                // dismiss lambda.
                SheetWindow.show(
                    settleToDismiss, currentContent, propertiesOut,
                    LambdaRegistry.composableLambda(-1328793519, true, sheetContent, composer), composer, 3456
                )
                // The two branches use different replace-group keys, so switching between them
                // when the anchors change does not let one branch reuse the other's remembered
                // values.
                if ((state.dragState.anchored as AnchoredState).anchors().contains(SheetValue.Expanded)) {
                    composer.startReplaceGroup(748177042)
                    val showInvalid = if (stateFlags > 256 && composer.changed(state) || (flags and 0x180) == 256) 1 else 0
                    var showValue = composer.rememberedValue()
                    if (showInvalid != 0 || showValue === empty) {
                        showValue = SheetShowEffect(state, null, 7)
                        composer.updateRememberedValue(showValue)
                    }
                    EffectOps.launchedEffect(showValue as (Any?, Any?) -> Any?, composer, state)
                    composer.endGroup(false)
                } else {
                    composer.startReplaceGroup(748238546)
                    composer.endGroup(false)
                }
            } else {
                composer.skipToGroupEnd()
                modifierOut = modifier
                shapeOut = shape
                dragHandleOut = dragHandle
                insetsOut = insets
                propertiesOut = properties
            }
            // The restart block captures the resolved values, defaults included, with the original
            // changed bits, so a recomposition started from here passes them back in.
            val restart = composer.endRestartGroup()
            if (restart != null) {
                restart.block = ModalSheetRestart(
                    onDismiss, modifierOut, state, currentElevation, currentEnabled, shapeOut, currentContainer,
                    currentContent, currentScrim, dragHandleOut, insetsOut, propertiesOut, content, changed
                )
            }
        }

        /**
         * Writes one record: the type code byte, a fixed byte 3, the version code byte, the
         * packet's remaining size as a 16-bit value, then the packet. The length goes through
         * toInt().toShort(), so only its low 16 bits are written. The header is flushed if needed
         * before the packet is appended, and the channel is flushed after every record.
         */
        @JvmStatic
        suspend fun writeRecord(channel: OutputChannel, record: TlsRecord) {
            IoOps.writeByte(channel, record.type.code.toByte())
            IoOps.writeByte(channel, 3.toByte())
            IoOps.writeByte(channel, record.version.code.toByte())
            val length = MixedOps.remaining(record.packet).toInt().toShort()
            channel.writeBuffer().writeShort(length)
            FlushOps.flushIfNeeded(channel)
            IoOps.writePacket(channel, record.packet)
            channel.flush()
        }

        /**
         * Hosts the player's control bar through PlayerBar.show with a composable lambda carrying
         * the modifier, leading and trailing slots, controller, colour and event callback. When
         * the caller's bits match the skip pattern and the composer is skipping, the body is
         * skipped. Otherwise, unless the caller's 1 bit is set and defaults are valid, the slots,
         * colour and callback are replaced by DefaultSlots, ColorOps.defaultColor and a remembered
         * NoOpCallbacks.ignore.
         */
        @JvmStatic
        fun PlayerControlsHost(
            player: PlayerHandle,
            modifier: ModifierChain,
            leading: (Any?, Any?, Any?) -> Any?,
            trailing: (Any?, Any?, Any?) -> Any?,
            controller: BarController,
            color: Long,
            onEvent: (Any?) -> Any?,
            composer: ComposerScope,
            changed: Int,
        ) {
            composer.startRestartGroup(1334765164)
            // player is compared by instance and controller with changed; the other parameters
            // contribute fixed bits.
            val dirty = changed or (if (composer.changedInstance(player)) 4 else 2) or 0x480 or
                (if (composer.changed(controller)) 16384 else 8192) or 0x1b0000
            var colorValue = color
            val leadingOut: (Any?, Any?, Any?) -> Any?
            val trailingOut: (Any?, Any?, Any?) -> Any?
            val callbackOut: (Any?) -> Any?
            if ((0x92493 and dirty) == 599186 && composer.isSkipping()) {
                // On the skip path the incoming slots and callback pass straight through to the
                // restart block.
                composer.skipToGroupEnd()
                leadingOut = leading
                trailingOut = trailing
                callbackOut = onEvent
            } else {
                composer.startDefaults()
                val flags: Int
                if ((changed and 1) != 0 && !composer.defaultsInvalid()) {
                    composer.skipToGroupEnd()
                    flags = dirty and 0x1f80.inv()
                    leadingOut = leading
                    trailingOut = trailing
                    callbackOut = onEvent
                } else {
                    val defaultLeading = DefaultSlots.leading
                    val defaultTrailing = DefaultSlots.trailing
                    flags = dirty and 0x1f80.inv()
                    colorValue = ColorOps.defaultColor
                    // The no-op callback is remembered inside its own replace group, so the same
                    // object is passed on every recomposition.
                    composer.startReplaceGroup(-2096111376)
                    var remembered = composer.rememberedValue()
                    if (remembered === ComposerConstants.empty) {
                        remembered = NoOpCallbacks.ignore
                        composer.updateRememberedValue(remembered)
                    }
                    val callback = remembered as CallbackRef
                    composer.endGroup(false)
                    callbackOut = callback as (Any?) -> Any?
                    leadingOut = defaultLeading
                    trailingOut = defaultTrailing
                }
                composer.endDefaults()
                PlayerBar.show(
                    player,
                    LambdaRegistry.composableLambda(
                        1140126587, true,
                        ControlsLambda(modifier, leadingOut, trailingOut, controller, colorValue, callbackOut, 2),
                        composer
                    ),
                    composer, flags and 0xe or 0x30
                )
            }
            val restart = composer.endRestartGroup()
            if (restart != null) {
                restart.block = ControlsRestart(player, modifier, leadingOut, trailingOut, controller, colorValue, callbackOut, changed, 2)
            }
        }

        /**
         * Writes a four-byte header straight into the sink's tail segment: the type code in the
         * top byte and the length in the low 24 bits, big-endian. Type code 1 with length 300
         * gives 01 00 01 2C. Lengths above 16777215 throw TlsException before anything is written.
         */
        @JvmStatic
        @Throws(TlsException::class)
        fun writeHandshakeHeader(sink: ByteSink, type: HandshakeKind, length: Int) {
            if (length > 16777215) {
                throw TlsException("TLS handshake size limit exceeded: $length", null)
            }
            // One byte of message type followed by a 24-bit length.
            val header = type.code shl 24 or length
            val segment = sink.writableSegment(4)
            val data = segment.data
            val limit = segment.limit
            data[limit] = (header ushr 24 and 0xff).toByte()
            data[limit + 1] = (header ushr 16 and 0xff).toByte()
            data[limit + 2] = (header ushr 8 and 0xff).toByte()
            data[limit + 3] = (header and 0xff).toByte()
            // The segment limit and the sink size both advance by 4. Updating only one would leave
            // the sink's byte count out of step with its data.
            segment.limit = limit + 4
            sink.size += 4L
        }

        /**
         * Shows a choice preference whose options pair the labels in key_color_options with the
         * integer values in key_color_option_values, by index, as a map from value to label. The
         * two arrays must have the same length; otherwise Failures.fail runs and the function
         * returns. The map is built only while its remembered slot is empty and reused afterwards.
         */
        @JvmStatic
        fun KeyColorPreference(title: String, state: ObservedState, composer: ComposerScope, changed: Int) {
            composer.startRestartGroup(-51701906)
            val dirty = (if (composer.changed(title)) 4 else 2) or changed or 0x30 or
                (if (composer.changedInt(R.array.key_color_options)) 256 else 128) or
                (if (composer.changedInt(R.array.key_color_option_values)) 2048 else 1024) or
                (if (composer.changed(state)) 16384 else 8192)
            // title, both resource ids and state are compared, so a change in any of them reruns
            // the body, but the remembered map is still not rebuilt.
            if (composer.shouldExecute(dirty and 1, (dirty and 0x2493) != 9362)) {
                val resourcesLocal = AndroidLocals.resources
                // Labels and values are read through the resources composition local every time
                // the body runs, even when the remembered map is reused.
                val labels = (composer.consume(resourcesLocal) as Resources).getStringArray(R.array.key_color_options)
                val values = (composer.consume(resourcesLocal) as Resources).getIntArray(R.array.key_color_option_values)
                if (labels.size != values.size) {
                    Failures.fail("Check failed.")
                    return
                }
                var remembered = composer.rememberedValue()
                if (remembered === ComposerConstants.empty) {
                    val capacity = MapSizing.capacityFor(values.size)
                    // The LinkedHashMap keeps the order of the values array. A duplicate value
                    // keeps its first position but ends up with the later label. The capacity from
                    // MapSizing.capacityFor is raised to at least 16.
                    val map = LinkedHashMap<Int, String>(if (capacity < 16) 16 else capacity)
                    remembered = map
                    var index = 0
                    for (value in values) {
                        val next = index + 1
                        val label: String
                        try {
                            label = labels[index]
                        } catch (e: ArrayIndexOutOfBoundsException) {
                            ErrorOps.report(e.message)
                            return
                        }
                        map[value] = label
                        index = next
                    }
                    composer.updateRememberedValue(remembered)
                }
                val options = remembered as Map<*, *>
                PreferenceTokens.choicePreference(
                    state, options,
                    LambdaRegistry.composableLambda(313969461, true, TitleLambda(title, 2, 0.toByte()), composer),
                    null, false,
                    LambdaRegistry.composableLambda(1159720113, true, OptionLambda(options, state, 6), composer),
                    composer, dirty shr 12 and 0xe or 0x180180
                )
            } else {
                composer.skipToGroupEnd()
            }
            val restart = composer.endRestartGroup()
            if (restart != null) {
                restart.block = OptionLambda(title, state, changed, 7)
            }
        }

        /**
         * Encodes text[0 until endIndex] as UTF-8 directly into the sink's segments. ASCII runs
         * are copied in bulk until a non-ASCII character or the end of the current segment. Other
         * characters take 2 or 3 bytes, valid surrogate pairs take 4, and an unpaired surrogate
         * becomes a single '?' byte. "é" writes C3 A9, "€" writes E2 82 AC, and the pair D83D DE00
         * writes F0 9F 98 80.
         */
        @JvmStatic
        fun writeUtf8(sink: ByteSink, text: CharSequence, endIndex: Int = text.length) {
            val s = text.toString()
            // endIndex must lie within 0..length of the text; checkOffsetAndCount checks it before
            // any byte is written.
            IoOps.checkOffsetAndCount(s.length.toLong(), 0L, endIndex.toLong())
            var index = 0
            while (index < endIndex) {
                val ch = s[index]
                if (ch < '\u0080') {
                    // Copies a run of ASCII characters straight into the current segment.
                    val segment = sink.writableSegment(1)
                    val data = segment.data
                    // With shift = -index, index + shift is the position inside the current run,
                    // so each ASCII byte lands at segment.limit plus that position. The limit
                    // itself moves only after the run ends.
                    val shift = -index
                    // runLimit ends the run at endIndex or when the segment is full, whichever
                    // comes first; the outer loop then requests a fresh segment and continues.
                    val runLimit = Math.min(endIndex, segment.remainingCapacity() + index)
                    var next = index + 1
                    data[segment.limit + (index + shift)] = ch.code.toByte()
                    while (true) {
                        index = next
                        if (index >= runLimit) {
                            break
                        }
                        val following = s[index]
                        if (following >= '\u0080') {
                            break
                        }
                        next = index + 1
                        data[segment.limit + (index + shift)] = following.code.toByte()
                    }
                    // written is the number of characters copied in this run, the current index
                    // minus the run's start.
                    val written = shift + index
                    // A one-character run skips the range check and commits at once.
                    if (written == 1) {
                        segment.limit += written
                        sink.size += written.toLong()
                        continue
                    }
                    if (written < 0 || written > segment.remainingCapacity()) {
                        val message = "Invalid number of bytes written: $written. Should be in 0..${segment.remainingCapacity()}"
                        throw IllegalStateException(message)
                    }
                    if (written != 0) {
                        segment.limit += written
                        sink.size += written.toLong()
                        continue
                    }
                    if (CheckOps.isEmptySegment(segment)) {
                        sink.releaseTail()
                    }
                    continue
                }
                val size: Long
                val added: Long
                // Characters below U+0800 take two bytes: the high bits behind a 110 prefix, then
                // the low six bits behind a 10 prefix; U+00E9 gives 0xC3 and 0xA9.
                if (ch < '\u0800') {
                    val segment = sink.writableSegment(2)
                    val data = segment.data
                    val limit = segment.limit
                    data[limit] = (ch.code shr 6 or 0xc0).toByte()
                    data[limit + 1] = (ch.code and 0x3f or 0x80).toByte()
                    segment.limit = limit + 2
                    size = sink.size
                    added = 2L
                } else {
                    // For a surrogate, the next character is read only if it is before endIndex. A
                    // high surrogate at endIndex - 1 therefore becomes '?' even when its low half
                    // follows just past endIndex.
                    if (ch >= '\ud800' && ch <= '\udfff') {
                        val nextIndex = index + 1
                        val low: Char
                        if (nextIndex < endIndex) {
                            low = s[nextIndex]
                        } else {
                            low = '\u0000'
                        }
                        if (ch <= '\udbff' && '\udc00' <= low && low < '\ue000') {
                            // Ten bits from the high surrogate and ten from the low are joined and
                            // offset by 0x10000: D83D and DE00 give 0x1F600.
                            val codePoint = ((ch.code and 0x3ff) shl 10 or (low.code and 0x3ff)) + 65536
                            val segment = sink.writableSegment(4)
                            val data = segment.data
                            val limit = segment.limit
                            data[limit] = (codePoint shr 18 or 0xf0).toByte()
                            data[limit + 1] = (codePoint shr 12 and 0x3f or 0x80).toByte()
                            data[limit + 2] = (codePoint shr 6 and 0x3f or 0x80).toByte()
                            data[limit + 3] = (codePoint and 0x3f or 0x80).toByte()
                            segment.limit = limit + 4
                            sink.size += 4L
                            index += 2
                            continue
                        }
                        // Unpaired surrogate is written as '?'.
                        sink.writeByte(63.toByte())
                        // Only the unpaired surrogate is consumed; the character after it is
                        // encoded on its own in the next round.
                        index = nextIndex
                        continue
                    }
                    // Remaining characters up to U+FFFF take three bytes, 1110 prefix then two
                    // 10-prefixed groups of six bits.
                    val segment = sink.writableSegment(3)
                    val data = segment.data
                    val limit = segment.limit
                    data[limit] = (ch.code shr 12 or 0xe0).toByte()
                    data[limit + 1] = (0x3f and (ch.code shr 6) or 0x80).toByte()
                    data[limit + 2] = (ch.code and 0x3f or 0x80).toByte()
                    segment.limit = limit + 3
                    size = sink.size
                    added = 3L
                }
                // The two- and three-byte paths share this size update; the four-byte and '?'
                // paths update the size themselves and continue.
                sink.size = size + added
                index++
            }
        }

        /**
         * Provides one item's content under key through the StateRegistry that host must be, or
         * the cast throws. The body lambda receives the item's index, scope and key. The restart
         * block re-invokes the function with the same arguments.
         */
        @JvmStatic
        fun KeyedContent(scope: ItemScope, host: Any?, index: Int, key: Any?, composer: ComposerScope, changed: Int) {
            composer.startRestartGroup(1439843069)
            // scope, host and key are compared with changed and index with changedInt, each
            // setting its own pair of bits in dirty.
            val dirty = (if (composer.changed(scope)) 4 else 2) or changed or (if (composer.changed(host)) 32 else 16) or
                (if (composer.changedInt(index)) 256 else 128) or (if (composer.changed(key)) 2048 else 1024)
            if (composer.shouldExecute(dirty and 1, (dirty and 0x493) != 1170)) {
                (host as StateRegistry).provide(
                    key,
                    LambdaRegistry.composableLambda(980966366, true, KeyedBody(index, scope, key), composer),
                    composer, 48
                )
            } else {
                composer.skipToGroupEnd()
            }
            val restart = composer.endRestartGroup()
            if (restart != null) {
                restart.block = KeyedRestart(scope, host, index, key, changed)
            }
        }

        /**
         * Composable screen for the daily recommendation list. It collects model.source as state,
         * reads the navigator, host, player and tracker from composition locals, and lays out a
         * scaffold with a pinned title bar and a list body. The scaffold background comes from the
         * current theme's colours.
         */
        @JvmStatic
        fun DailyRecommendScreen(model: RecommendModel, composer: ComposerScope, changed: Int) {
            composer.startRestartGroup(1820765899)
            val dirty = changed or (if (composer.changedInstance(model)) 4 else 2)
            if (composer.shouldExecute(dirty and 1, (dirty and 3) != 2)) {
                val navigator = composer.consume(NavLocals.navigator) as Navigator
                // items is the collected state; it goes to the list body lambda together with
                // player, host and tracker.
                val items = StateOps.collectState(model.source, composer)
                val host = composer.consume(NavLocals.host) as HostController
                val player = composer.consume(BarSupport.playerLocal) as PlayerRef
                val tracker = composer.consume(TrackerLocals.tracker) as Tracker
                val navigatorChanged = composer.changedInstance(navigator)
                // The back action is remembered per navigator instance and rebuilt only when
                // changedInstance reports a different navigator.
                var remembered = composer.rememberedValue()
                if (navigatorChanged || remembered === ComposerConstants.empty) {
                    remembered = NavigatorAction(navigator, 25)
                    composer.updateRememberedValue(remembered)
                }
                val onBack = remembered as () -> Any?
                val behavior = BarSupport.pinnedBehavior(composer)
                val background = (composer.consume(ThemeLocals.current) as ThemeHolder).colors.backgroundColor
                Layouts.scaffold(
                    null,
                    LambdaRegistry.composableLambda(644761968, true, TitleBarLambda(R.string.tag_daily_recommend, onBack), composer),
                    null, null, null, 0, background, 0L, behavior,
                    LambdaRegistry.composableLambda(-758498107, true, RecommendListLambda(player, host, tracker, items, 1), composer),
                    composer, 805306416, 189
                )
            } else {
                composer.skipToGroupEnd()
            }
            val restart = composer.endRestartGroup()
            if (restart != null) {
                restart.block = ScreenRestart(changed, 27, model)
            }
        }

        // Appends the JVM type descriptor of the class, e.g. "[I" or "Ljava/lang/String;".
        @JvmStatic
        fun appendTypeDescriptor(builder: StringBuilder, type: Class<*>) {
            // Each array level adds one '[' before the element's descriptor, so a two-dimensional
            // long array gives "[[J".
            var current = type
            while (current.isArray) {
                builder.append("[")
                current = current.componentType
            }
            // Void.TYPE is the class object for the primitive void, written as V.
            if (current == Void.TYPE) {
                builder.append("V")
                return
            }
            if (current == Int::class.javaPrimitiveType) {
                builder.append("I")
                return
            }
            if (current == Long::class.javaPrimitiveType) {
                builder.append("J")
                return
            }
            if (current == Short::class.javaPrimitiveType) {
                builder.append("S")
                return
            }
            if (current == Byte::class.javaPrimitiveType) {
                builder.append("B")
                return
            }
            if (current == Boolean::class.javaPrimitiveType) {
                builder.append("Z")
                return
            }
            if (current == Char::class.javaPrimitiveType) {
                builder.append("C")
                return
            }
            if (current == Float::class.javaPrimitiveType) {
                builder.append("F")
                return
            }
            if (current == Double::class.javaPrimitiveType) {
                builder.append("D")
                return
            }
            // Reference types use the binary name with dots turned into slashes, keeping '$' for
            // nested classes: java.util.Map.Entry gives "Ljava/util/Map$Entry;".
            builder.append("L")
            builder.append(current.name.replace('.', '/'))
            builder.append(";")
        }

        /**
         * Checks only the first count slots. A null there throws NullPointerException naming its
         * index, and a count larger than the array throws ArrayIndexOutOfBoundsException.
         */
        @JvmStatic
        fun checkElementsNotNull(count: Int, items: Array<Any?>) {
            for (index in 0 until count) {
                if (items[index] == null) {
                    throw NullPointerException("at index $index")
                }
            }
        }

        /**
         * Accepts only longs that survive the round trip through Int. 2147483648 fails
         * checkArgument with the "Out of range" message showing the value; -2147483648 passes.
         */
        @JvmStatic
        fun checkedToInt(value: Long): Int {
            val result = value.toInt()
            CheckOps.checkArgument(result.toLong() == value, "Out of range: %s", value)
            return result
        }

        /**
         * Applies an outline as a canvas clip. Rectangles clip directly. Rounded rectangles are
         * first written into the caller's scratch path, which must be non-null in that case and is
         * reset before reuse. Path outlines clip with their own path. Any other outline type
         * reaches Unreachable.fail.
         */
        @JvmStatic
        fun clipToOutline(canvas: DrawCanvas, outline: ShapeOutline, path: PathBuilder?) {
            if (outline is RectOutline) {
                DrawCanvas.clipRect(canvas, outline.rect)
                return
            }
            if (outline is RoundRectOutline) {
                path!!.reset()
                PathBuilder.addRoundRect(path, outline.roundRect)
                canvas.clipPath(path)
                return
            }
            if (outline is PathOutline) {
                canvas.clipPath(outline.path)
                return
            }
            Unreachable.fail()
        }

        /**
         * Divides both components by divisor; a zero divisor yields infinities or NaN under float
         * rules rather than an exception.
         */
        @JvmStatic
        fun dividePacked(divisor: Float, packed: Long): Long =
            FloatPacking.pack(packedX(packed) / divisor, packedY(packed) / divisor)

        /**
         * Dot product of two packed vectors: (3, 4) with (1, 2) gives 3 + 8 = 11.
         */
        @JvmStatic
        fun dotPacked(first: Long, second: Long): Float {
            return packedY(second) * packedY(first) + packedX(second) * packedX(first)
        }

        /**
         * Assembles four bytes big-endian. Only b0 skips the 0xff mask, because shifting left by
         * 24 pushes its sign-extension bits out. Bytes 0x12, 0x34, 0x56, 0x78 give 0x12345678, and
         * a b3 of -1 contributes 0xff, not -1.
         */
        @JvmStatic
        fun bytesToInt(b0: Byte, b1: Byte, b2: Byte, b3: Byte): Int =
            (b0.toInt() shl 24) or ((b1.toInt() and 0xff) shl 16) or ((b2.toInt() and 0xff) shl 8) or (b3.toInt() and 0xff)

        // Binary search over tones 0..100 for the tone that reaches the requested chroma, preferring tones near 50.
        @JvmStatic
        fun maxChromaColor(hue: Double, chroma: Double): TonalColor {
            // probe answers chromaAtTone for integer tones. The search narrows low and high until
            // they meet and builds the colour at low with the probe's hue and target chroma.
            val probe = ChromaProbe(hue, chroma)
            var high = 100
            var low = 0
            lateinit var color: ColorValue
            while (true) {
                if (low >= high) {
                    color = MixedOps.colorAt(probe.hue, probe.targetChroma, low)
                    break
                }
                val mid = (low + high) / 2
                val value = probe.chromaAtTone(mid)
                val above = mid + 1
                // rising compares mid with mid + 1. When the target is not reached at mid, the
                // search moves toward growing chroma: low jumps to mid + 1 if chroma still
                // increases, and high drops to mid otherwise.
                val rising = if (value < probe.chromaAtTone(above)) 1 else 0
                // Once mid reaches the target within 0.01, the bound farther from 50 moves to mid.
                // From 0..100, mid 50 reaches it and low becomes 50; next mid 75 reaches it and
                // high becomes 75, and so on toward 50.
                if (probe.chromaAtTone(mid) >= probe.targetChroma - 0.01) {
                    if (Math.abs(low - 50) >= Math.abs(high - 50)) {
                        // low == mid happens when high is low + 1; stopping here prevents an
                        // endless loop, since setting low to mid would change nothing.
                        if (low == mid) {
                            color = MixedOps.colorAt(probe.hue, probe.targetChroma, low)
                            break
                        }
                        low = mid
                        continue
                    }
                } else if (rising != 0) {
                    low = above
                    continue
                }
                high = mid
            }
            return TonalColor(hue, chroma, color)
        }

        /**
         * Walks from view up through its parents and returns the first StoreOwner stored under the
         * view_tree_view_model_store_owner tag; tags of other types are skipped.
         */
        @JvmStatic
        fun findViewModelStoreOwner(view: View): StoreOwner? {
            var current: View? = view
            while (current != null) {
                val tag = current.getTag(R.id.view_tree_view_model_store_owner)
                val owner: StoreOwner?
                if (tag is StoreOwner) {
                    owner = tag
                } else {
                    owner = null
                }
                if (owner != null) {
                    return owner
                }
                // The walk ends with null when parentOf returns null or a parent that is not a
                // View, as at the root of a view hierarchy.
                val parent = ViewTreeOps.parentOf(current)
                if (parent is View) {
                    current = parent
                    continue
                }
                current = null
            }
            return null
        }

        /**
         * Finds the first attribute of the current element whose name matches and returns its
         * value, or null. On any event other than a start tag, attributeCount is -1, so the loop
         * does not run and the result is null.
         */
        @JvmStatic
        fun attributeValue(parser: XmlPullParser, name: String): String? {
            for (i in 0 until parser.attributeCount) {
                if (parser.getAttributeName(i) == name) {
                    return parser.getAttributeValue(i)
                }
            }
            return null
        }

        /**
         * positions stores two floats per character relative to lineStart, left edge then right
         * edge, so this reads the right edge: offset 5 with lineStart 3 reads positions[5].
         */
        @JvmStatic
        fun rightEdgeAt(offset: Int, lineStart: Int, positions: FloatArray): Float =
            positions[(offset - lineStart) * 2 + 1]

        /**
         * Euclidean length of the packed vector, so (3, 4) gives 5; the sum is formed in Float and
         * only the square root runs in Double.
         */
        @JvmStatic
        fun lengthPacked(packed: Long): Float {
            val x = packedX(packed)
            val squaredX = packedX(packed) * x
            val y = packedY(packed)
            return Math.sqrt((packedY(packed) * y + squaredX).toDouble()).toFloat()
        }

        // Finds the first (or last, when not forward) segment boundary on the line whose bounds satisfy the matcher.
        @JvmStatic
        fun findOffsetInRegion(
            text: TextLayoutImpl,
            layout: Layout,
            bidi: BidiInfo,
            line: Int,
            region: RectF,
            segments: SegmentFinder,
            matcher: DispatchLambda,
            forward: Boolean,
        ): Int {
            // lineTop and lineBottom become the vertical extent of every rectangle passed to
            // matcher; only the horizontal bounds vary from segment to segment.
            val lineTop = layout.getLineTop(line)
            val lineBottom = layout.getLineBottom(line)
            val lineStart = layout.getLineStart(line)
            val lineEnd = layout.getLineEnd(line)
            // An empty line has no characters to test and falls straight through to -1.
            if (lineStart != lineEnd) {
                val size = (lineEnd - lineStart) * 2
                val positions = FloatArray(size)
                val textLayout = text.layout
                var offset = textLayout.getLineStart(line)
                val contentEnd = text.lineContentEnd(line)
                // The fill loop below writes two entries per character from the line start to
                // contentEnd, so the array must hold at least that many.
                if (size < (contentEnd - offset) * 2) {
                    Requirements.fail("array.size - arrayStart must be greater or equal than (endOffset - startOffset) * 2")
                }
                val horizontal = HorizontalPositions(text)
                val ltrParagraph: Int
                // getParagraphDirection returning 1 marks a left-to-right paragraph.
                if (textLayout.getParagraphDirection(line) == 1) {
                    ltrParagraph = 1
                } else {
                    ltrParagraph = 0
                }
                var cursor = 0
                while (offset < contentEnd) {
                    val rtlCharAt = textLayout.isRtlCharAt(offset)
                    val start: Float
                    val end: Float
                    // The rest of the method reads the first float of each pair as a left edge and
                    // the second as a right edge. These four branches decide, from paragraph and
                    // character direction, which positionOf call fills each slot.
                    if (ltrParagraph != 0 && !rtlCharAt) {
                        start = horizontal.positionOf(offset, false, false, true)
                        end = horizontal.positionOf(offset + 1, true, true, true)
                    } else if (ltrParagraph != 0 && rtlCharAt) {
                        end = horizontal.positionOf(offset, false, false, false)
                        start = horizontal.positionOf(offset + 1, true, true, false)
                    } else if (rtlCharAt) {
                        end = horizontal.positionOf(offset, false, false, true)
                        start = horizontal.positionOf(offset + 1, true, true, true)
                    } else {
                        start = horizontal.positionOf(offset, false, false, false)
                        end = horizontal.positionOf(offset + 1, true, true, false)
                    }
                    positions[cursor] = start
                    positions[cursor + 1] = end
                    cursor += 2
                    offset++
                }
                // Bidi runs come from the paragraph's Bidi object restricted to this line, with
                // run offsets shifted back to text offsets; an odd embedding level marks a run
                // right-to-left.
                val bidiLayout = bidi.layout as Layout
                val runLineStart = bidiLayout.getLineStart(line)
                val runLineEnd = bidiLayout.getLineEnd(line)
                val paragraph = bidi.paragraphFor(runLineStart, false)
                val paragraphStart = bidi.paragraphStart(paragraph)
                val paragraphBidi = bidi.bidiFor(paragraph)
                // createLineBidi takes offsets relative to the paragraph start, hence the
                // subtraction; a null paragraph Bidi leaves lineBidi null.
                val lineBidi = paragraphBidi?.createLineBidi(runLineStart - paragraphStart, runLineEnd - paragraphStart)
                val runs: Array<BidiRun>
                if (lineBidi != null) {
                    val runCount = lineBidi.runCount
                    runs = Array(runCount) { index ->
                        BidiRun(
                            lineBidi.getRunStart(index) + runLineStart,
                            lineBidi.getRunLimit(index) + runLineStart,
                            lineBidi.getRunLevel(index) % 2 == 1
                        )
                    }
                } else {
                    // Without a Bidi object the whole line is one run, its direction taken from
                    // its first character.
                    runs = arrayOf(BidiRun(runLineStart, runLineEnd, bidiLayout.isRtlCharAt(runLineStart)))
                }
                val order: Progression
                // Runs are visited in index order when forward and in reverse otherwise; the guard
                // below skips an empty progression.
                if (forward) {
                    order = RangeProgression(0, runs.size - 1, 1)
                } else {
                    order = Progression(runs.size - 1, 0, -1)
                }
                var runIndex = order.first
                val last = order.last
                val step = order.step
                if (step > 0 && runIndex <= last || step < 0 && last <= runIndex) {
                    while (true) {
                        val bidiRun = runs[runIndex]
                        val isRtl = bidiRun.isRtl
                        var start = bidiRun.start
                        var end = bidiRun.end
                        val runLeft: Float
                        // A run's left x is the left edge of its last character when
                        // right-to-left, otherwise of its first; the right x mirrors this.
                        if (isRtl) {
                            runLeft = positions[(end - 1 - lineStart) * 2]
                        } else {
                            runLeft = positions[(start - lineStart) * 2]
                        }
                        val runRight: Float
                        if (isRtl) {
                            runRight = rightEdgeAt(start, lineStart, positions)
                        } else {
                            runRight = rightEdgeAt(end - 1, lineStart, positions)
                        }
                        val left = region.left
                        run found@{
                            if (forward) {
                                // A run that does not overlap the region horizontally is skipped
                                // with start set to -1.
                                if (runRight >= left) {
                                    val right = region.right
                                    if (runLeft <= right) {
                                        val first: Int
                                        // If the run's leading edge already lies inside the
                                        // region, the search starts at the run's first character.
                                        // Otherwise the binary search finds the character at the
                                        // region's near edge.
                                        if (!isRtl && left <= runLeft || isRtl && right >= runRight) {
                                            first = start
                                        } else {
                                            // Binary search over left edges within the run. In
                                            // left-to-right runs, lower ends on the last character
                                            // whose left edge is at or before region.left. In
                                            // right-to-left runs, upper ends on the first
                                            // character whose left edge is left of region.right.
                                            var upper = end
                                            var lower = start
                                            while (upper - lower > 1) {
                                                val mid = (upper + lower) / 2
                                                val x = positions[(mid - lineStart) * 2]
                                                if (!isRtl && x > region.left || isRtl && x < region.right) {
                                                    upper = mid
                                                    continue
                                                }
                                                lower = mid
                                            }
                                            first = if (isRtl) upper else lower
                                        }
                                        // The candidate is widened to its enclosing segment
                                        // through endOf and then startOf. A -1 end, or a segment
                                        // starting at or past the run's end, skips the run.
                                        // Otherwise the segment is clamped to the run.
                                        var segmentEnd = segments.endOf(first)
                                        if (segmentEnd != -1) {
                                            val segmentStart = segments.startOf(segmentEnd)
                                            if (segmentStart < end) {
                                                if (segmentStart >= start) {
                                                    start = segmentStart
                                                }
                                                if (segmentEnd > end) {
                                                    segmentEnd = end
                                                }
                                                // Each candidate's bounds span the full line height
                                                // and run horizontally from its first to its last
                                                // character, mirrored in right-to-left runs. matcher
                                                // decides whether those bounds count as inside the
                                                // region, and the first segment it accepts gives the
                                                // result.
                                                val bounds = RectF(0.0F, lineTop.toFloat(), 0.0F, lineBottom.toFloat())
                                                while (true) {
                                                    bounds.left = if (isRtl) positions[(segmentEnd - 1 - lineStart) * 2] else positions[(start - lineStart) * 2]
                                                    val boundsRight: Float
                                                    if (isRtl) {
                                                        boundsRight = rightEdgeAt(start, lineStart, positions)
                                                    } else {
                                                        // segmentEnd is decremented in place to address the
                                                        // segment's last character; it is reassigned from
                                                        // endOf on the next round.
                                                        segmentEnd--
                                                        boundsRight = rightEdgeAt(segmentEnd, lineStart, positions)
                                                    }
                                                    bounds.right = boundsRight
                                                    if (matcher.invoke(bounds, region) as Boolean) {
                                                        return@found
                                                    }
                                                    // Moves to the next segment start; -1, or a start at
                                                    // or past the run's end, ends this run.
                                                    start = segments.nextStart(start)
                                                    if (start == -1 || start >= end) {
                                                        break
                                                    }
                                                    segmentEnd = segments.endOf(start)
                                                    if (segmentEnd > end) {
                                                        segmentEnd = end
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                // Reached when nothing in this run matched; -1 tells the check
                                // after the block to try the next run.
                                start = -1
                            } else {
                                // The backward search mirrors the forward one from the region's
                                // other side and yields a segment end instead of a start.
                                run foundBackward@{
                                    if (runRight >= left) {
                                        val right = region.right
                                        if (runLeft <= right) {
                                            val lastChar: Int
                                            // If the run's trailing edge already lies inside the
                                            // region, the run's last character is the candidate.
                                            if (!isRtl && right >= runRight || isRtl && left <= runLeft) {
                                                lastChar = end - 1
                                            } else {
                                                // In left-to-right runs, lower ends on the last
                                                // character whose left edge is at or before
                                                // region.right. In right-to-left runs, upper ends on
                                                // the first character whose left edge is left of
                                                // region.left.
                                                var upper = end
                                                var lower = start
                                                while (upper - lower > 1) {
                                                    val mid = (upper + lower) / 2
                                                    val x = positions[(mid - lineStart) * 2]
                                                    if (!isRtl && x > region.right || isRtl && x < region.left) {
                                                        upper = mid
                                                        continue
                                                    }
                                                    lower = mid
                                                }
                                                lastChar = if (isRtl) upper else lower
                                            }
                                            // The segment is found from lastChar + 1 and clamped
                                            // to the run, mirroring the forward lookup. A -1
                                            // start, or a segment ending at or before the run's
                                            // start, skips the run.
                                            var segmentStart = segments.startOf(lastChar + 1)
                                            if (segmentStart != -1) {
                                                val segmentEnd = segments.endOf(segmentStart)
                                                if (segmentEnd > start) {
                                                    if (segmentStart < start) {
                                                        segmentStart = start
                                                    }
                                                    if (segmentEnd <= end) {
                                                        end = segmentEnd
                                                    }
                                                    val bounds = RectF(0.0F, lineTop.toFloat(), 0.0F, lineBottom.toFloat())
                                                    while (true) {
                                                        bounds.left = if (isRtl) positions[(end - 1 - lineStart) * 2] else positions[(segmentStart - lineStart) * 2]
                                                        bounds.right = if (isRtl) rightEdgeAt(segmentStart, lineStart, positions) else rightEdgeAt(end - 1, lineStart, positions)
                                                        if (matcher.invoke(bounds, region) as Boolean) {
                                                            return@foundBackward
                                                        }
                                                        // previousEnd steps back to the preceding segment;
                                                        // -1, or an end at or before the run's start, ends
                                                        // this run.
                                                        end = segments.previousEnd(end)
                                                        if (end == -1 || end <= start) {
                                                            break
                                                        }
                                                        segmentStart = segments.startOf(end)
                                                        if (segmentStart < start) {
                                                            segmentStart = start
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    end = -1
                                }
                                // start now holds the matched end, or -1, so the shared check
                                // below serves both directions.
                                start = end
                            }
                        }
                        // The first run with a match returns its offset. Otherwise the loop
                        // advances by step until the last run and then gives -1.
                        if (start >= 0) {
                            return start
                        }
                        if (runIndex == last) {
                            return -1
                        }
                        runIndex += step
                    }
                }
            }
            return -1
        }
    }
}
