// Stand-in for androidx.emoji2 under its renamed names: the matching
// state machine (EmojiMatcher; the trie node is EmojiTrieNode.java), the emoji rasterizer with its flatbuffer metadata
// (EmojiInfo/EmojiGlyph, EmojiMetadata), the process callback (EmojiCallback, SpanCollector in the holder), the paint glyph
// check (GlyphChecker), the span and spannable builder; and androidx.core's Pair (DataBundle).
package unnamed

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** androidx.core.util.Pair. */
class DataBundle(@JvmField val primaryValue: Any?, @JvmField val secondaryValue: Any?)

/** A flatbuffer table of emoji metadata at [position] in [buffer]. */
class EmojiMetadata(@JvmField val buffer: ByteBuffer, @JvmField val position: Int) {
    /** The field's offset within the table, 0 when the table lacks it. */
    fun offsetOf(vtableOffset: Int): Int {
        val vtable = position - buffer.getInt(position)
        return if (vtableOffset < buffer.getShort(vtable)) buffer.getShort(vtable + vtableOffset).toInt() else 0
    }

    companion object {
        /** A table with no fields: a 4-byte vtable, then the table pointing back at it. */
        @JvmStatic
        fun empty(): EmojiMetadata =
            EmojiMetadata(ByteBuffer.wrap(byteArrayOf(4, 0, 4, 0, 4, 0, 0, 0)).order(ByteOrder.LITTLE_ENDIAN), 4)
    }
}

/** The rasterizer's flags: bits 0-1 cache the glyph check (1 no glyph, 2 has glyph), bit 2 marks an exclusion. */
open class EmojiGlyph {
    @JvmField var flags: Int = 0
}

/** An emoji of the metadata: whether it shows as emoji by default, its metadata. */
class EmojiInfo(
    @JvmField val isDefaultEmoji: Boolean = true,
    private val metadata: EmojiMetadata = EmojiMetadata.empty(),
) : EmojiGlyph() {
    fun metadataItem(): EmojiMetadata = metadata
}

/** The trie walk state: 1 idle, 2 walking; [matched] is the node last reported. */
class EmojiMatcher(@JvmField val root: EmojiTrieNode) {
    @JvmField var state: Int = 1
    @JvmField var node: EmojiTrieNode = root
    @JvmField var matched: EmojiTrieNode = root
    @JvmField var depth: Int = 0
    @JvmField var lastCodePoint: Int = 0

    fun reset() {
        state = 1
        node = root
        depth = 0
    }

    /** A one-code-point match counts when it shows as emoji by default or was followed by U+FE0F. */
    fun isValidSequence(): Boolean = node.emoji?.isDefaultEmoji == true || lastCodePoint == 0xFE0F
}

/** EmojiProcessCallback: receives each match; [getResult] is what processing returns. */
interface EmojiCallback {
    fun handleEmoji(text: CharSequence, start: Int, end: Int, glyph: EmojiGlyph): Boolean
    fun getResult(): Any?
}

/** Checks whether the paint draws a sequence itself. */
class GlyphChecker(@JvmField val paint: TextPaint) {
    companion object {
        @JvmField val textBuilder = ThreadLocal<StringBuilder>()
    }
}

class EmojiGlyphSpan(@JvmField val glyph: EmojiGlyph)

/** The spannable copy that emoji spans are set on. */
class SpannableHolder(text: Spannable) : SpannableStringBuilder(text)
