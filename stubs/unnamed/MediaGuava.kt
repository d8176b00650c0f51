// Stand-in for the Guava pieces these files call under renamed names: Function (Transformer,
// SharedFunction), Joiner and the exclusion-marking emoji callback (TextHelper), ImmutableList and
// its Builder (FrozenList, ListBuilder), Lists.transform (ListViews), CollectPreconditions
// (ArgChecks), MoreObjects.ToStringHelper's value holder (LinkedEntry), and two plain holders.
package unnamed

import java.io.IOException
import java.util.Collections

/** Function. */
interface Transformer {
    fun apply(input: Any?): Any?
}

/** Functions by kind: 23 gives the class name of an extractor; the default instance is identity. */
class SharedFunction(@JvmField val kind: Int) : Transformer {
    override fun apply(input: Any?): Any? = when (kind) {
        23 -> input!!.javaClass.simpleName
        else -> input
    }

    companion object {
        @JvmField
        val defaultInstance = SharedFunction(0)
    }
}

/** One link of a ToStringHelper chain: a value and the next link. */
class LinkedEntry(@JvmField val kind: Int, @JvmField val unnamed: Boolean) {
    @JvmField var value: Any? = null
    @JvmField var next: Any? = null
}

/** A callback holder told apart by kind (13: the default load error policy). */
class MultiCallback(@JvmField val kind: Int)

/**
 * Kind 6: a Joiner on [text]. Kind 5: the emoji callback that marks the match equal to [text] as
 * an exclusion (flag 4) and stops; other matches go on.
 */
class TextHelper(@JvmField val kind: Int, @JvmField val text: String, @JvmField val flag: Boolean = false) : EmojiCallback {
    fun appendTo(builder: StringBuilder, parts: Iterator<*>): StringBuilder {
        if (parts.hasNext()) {
            builder.append(parts.next().toString())
            while (parts.hasNext()) {
                builder.append(text)
                builder.append(parts.next().toString())
            }
        }
        return builder
    }

    override fun handleEmoji(text: CharSequence, start: Int, end: Int, glyph: EmojiGlyph): Boolean {
        if (text.subSequence(start, end).toString() == this.text) {
            glyph.flags = glyph.flags or 4
            return false
        }
        return true
    }

    override fun getResult(): Any? = this
}

/** UnrecognizedInputFormatException: no extractor could read the stream. */
class UnreadableStreamException(message: String, @JvmField val sniffFailures: List<Any?>) : IOException(message)

/** ImmutableList.copyOf. */
object FrozenList {
    @JvmStatic
    fun <T> copyOf(items: Array<T>): List<T> = Collections.unmodifiableList(items.toList())
}

/** Lists.transform: a view applying the function on each read. */
object ListViews {
    @JvmStatic
    fun transform(function: Transformer, list: List<*>): List<Any?> = object : AbstractList<Any?>() {
        override val size: Int get() = list.size
        override fun get(index: Int): Any? = function.apply(list[index])
    }
}

/** ImmutableList.Builder. */
class ListBuilder(expectedSize: Int) {
    private val items = ArrayList<Any?>(expectedSize)

    fun addAll(values: Iterable<*>): ListBuilder {
        items.addAll(values)
        return this
    }

    fun build(): List<Any?> = Collections.unmodifiableList(ArrayList(items))
}

/** CollectPreconditions. */
object ArgChecks {
    @JvmStatic
    fun checkNonNegative(value: Int, name: String): Int {
        if (value < 0) throw IllegalArgumentException("$name cannot be negative but was: $value")
        return value
    }
}
