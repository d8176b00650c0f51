// Stand-in for Compose UI's text layout helpers over android.text.Layout: the text layout
// (TextLayoutImpl), the horizontal position cache (HorizontalPositions), the paragraph/bidi helper
// (BidiInfo, using java.text.Bidi), bidi runs, segment finders, int progressions and require().
package unnamed

import android.text.Layout
import java.text.Bidi

class TextLayoutImpl(@JvmField val layout: Layout) {
    // End of the line's content: the ellipsis start when the line is ellipsized, else its end.
    fun lineContentEnd(line: Int): Int {
        val ellipsisCount = layout.getEllipsisCount(line)
        return if (ellipsisCount > 0) {
            layout.getLineStart(line) + layout.getEllipsisStart(line)
        } else {
            layout.getLineEnd(line)
        }
    }
}

// Horizontal position of an offset: the primary or the secondary horizontal of the layout; an
// upstream offset at a line start is measured at the end of the line before.
class HorizontalPositions(@JvmField val text: TextLayoutImpl) {
    fun positionOf(offset: Int, upstream: Boolean, cache: Boolean, primary: Boolean): Float {
        val layout = text.layout
        val line = layout.getLineForOffset(offset)
        if (upstream && line > 0 && offset == layout.getLineStart(line)) {
            // the end of the line before: its right in a left-to-right paragraph, else its left
            val before = line - 1
            return if (layout.getParagraphDirection(before) == Layout.DIR_RIGHT_TO_LEFT) layout.getLineLeft(before) else layout.getLineRight(before)
        }
        return if (primary) layout.getPrimaryHorizontal(offset) else layout.getSecondaryHorizontal(offset)
    }
}

// Paragraphs of the layout's text (split after each '\n') and their bidi analysis.
class BidiInfo(@JvmField val layout: Any) {
    private val paragraphEnds: IntArray

    init {
        val text = (layout as Layout).text
        val ends = ArrayList<Int>()
        for (i in 0 until text.length) {
            if (text[i] == '\n') {
                ends.add(i + 1)
            }
        }
        if (ends.isEmpty() || ends[ends.size - 1] != text.length) {
            ends.add(text.length)
        }
        paragraphEnds = ends.toIntArray()
    }

    // Index of the paragraph holding offset; upstream puts a paragraph's end in that paragraph.
    fun paragraphFor(offset: Int, upstream: Boolean): Int {
        for (i in paragraphEnds.indices) {
            val end = paragraphEnds[i]
            if (offset < end || (upstream && offset == end)) {
                return i
            }
        }
        return paragraphEnds.size - 1
    }

    fun paragraphStart(paragraph: Int): Int = if (paragraph == 0) 0 else paragraphEnds[paragraph - 1]

    // A Bidi over the paragraph, or null when it needs no bidi analysis.
    fun bidiFor(paragraph: Int): Bidi? {
        val layout = layout as Layout
        val start = paragraphStart(paragraph)
        val end = paragraphEnds[paragraph]
        val chars = layout.text.subSequence(start, end).toString().toCharArray()
        if (!Bidi.requiresBidi(chars, 0, chars.size)) {
            return null
        }
        val line = layout.getLineForOffset(start)
        val flag = if (layout.getParagraphDirection(line) == Layout.DIR_RIGHT_TO_LEFT) {
            Bidi.DIRECTION_RIGHT_TO_LEFT
        } else {
            Bidi.DIRECTION_LEFT_TO_RIGHT
        }
        return Bidi(chars, 0, null, 0, chars.size, flag)
    }
}

class BidiRun(@JvmField val start: Int, @JvmField val end: Int, @JvmField val isRtl: Boolean)

// Segment boundaries (words, graphemes, ...): the next end after an offset, the start before
// it, the next start after it and the end before it; -1 when there is none.
interface SegmentFinder {
    fun endOf(offset: Int): Int
    fun startOf(offset: Int): Int
    fun nextStart(offset: Int): Int
    fun previousEnd(offset: Int): Int
}

open class Progression(@JvmField val first: Int, @JvmField val last: Int, @JvmField val step: Int)

class RangeProgression(first: Int, last: Int, step: Int) : Progression(first, last, step)

object Requirements {
    @JvmStatic
    fun fail(message: String): Nothing = throw IllegalArgumentException(message)
}
