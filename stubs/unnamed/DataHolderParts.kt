// Stands in for the small library pieces behind the data roles of MultiTypeHolder and
// MultiTypeHolder2 whose origin the names no longer tell: the interfaces the holders implement,
// androidx.collection's ordered scatter set and object-int map (LinkedEntrySet, LinkedStore,
// CountMap), Guava's Ints.asList view (IntArrayList), Media3's DefaultHttpDataSource pieces
// (ProviderConfig, HolderProvider), a keyed value map with its diagnostics, and plain cells.
package unnamed

import java.util.AbstractList
import java.util.RandomAccess

/** The span-adding emoji callback's name in the holder. */
interface SpanCollector : EmojiCallback

interface ChannelPair {
    fun getWrapped(): DataSource
    fun getSource(): DataSink
}

interface StaleEntryPolicy {
    fun areEquivalent(old: Any?, new: Any?): Boolean
    fun removeStaleEntries(set: LinkedEntrySet)
}

interface ProviderSource {
    fun createProvider(): ValueProvider
}

interface CancellableCall {
    fun cancel()
}

interface PluginSpec {
    fun collectInto(data: Any, collector: PluginHost)
    fun getKey(): PluginKey
    fun createInstance(block: (Any?) -> Any?): Any
}

interface StreamPair {
    fun output(): ValueSource
    fun input(): ValueSink
}

fun interface KeyMapper {
    fun map(value: Any?): Any?
}

// An insertion-ordered set. links[i] holds the next slot in bits 31..61 and the previous slot in
// bits 0..30; Int.MAX_VALUE marks no slot.
class LinkedStore {
    @JvmField var elements: Array<Any?> = arrayOfNulls(8)
    @JvmField var links: LongArray = LongArray(8)
    @JvmField var head: Int = NONE

    fun remove(element: Any?): Boolean {
        var slot = head
        while (slot != NONE && elements[slot] != element) slot = (links[slot] shr 31 and 0x7fffffffL).toInt()
        if (slot == NONE) return false
        val next = (links[slot] shr 31 and 0x7fffffffL).toInt()
        val previous = (links[slot] and 0x7fffffffL).toInt()
        if (previous == NONE) head = next else links[previous] = (links[previous] and 0x7fffffffL) or (next.toLong() shl 31)
        if (next != NONE) links[next] = (links[next] and 0x7fffffffL.inv()) or previous.toLong()
        elements[slot] = null
        return true
    }

    companion object {
        const val NONE = Int.MAX_VALUE
    }
}

class LinkedEntrySet {
    @JvmField val backing: Any = LinkedStore()

    fun remove(element: Any?): Boolean = (backing as LinkedStore).remove(element)
}

// Keys with an Int each, in insertion order.
class CountMap {
    private val keys = ArrayList<Any?>()
    @JvmField var values: IntArray = IntArray(8)

    fun clear() {
        keys.clear()
    }

    fun findIndex(key: Any?): Int = keys.indexOf(key)

    fun put(value: Int, key: Any?) {
        var index = findIndex(key)
        if (index < 0) {
            index = keys.size
            keys.add(key)
            if (index == values.size) values = values.copyOf(index * 2)
        }
        values[index] = value
    }
}

// A fixed window start until end of an int array seen as a list.
class IntArrayList(@JvmField val array: IntArray, @JvmField val start: Int, @JvmField val end: Int) : AbstractList<Int>(), RandomAccess {
    override val size: Int
        get() = end - start

    override fun get(index: Int): Int {
        if (index < 0 || index >= size) throw IndexOutOfBoundsException("index $index, size $size")
        return array[start + index]
    }
}

// DefaultHttpDataSource.Factory settings and the data source made from them with the factory's
// default request properties (a MultiTypeHolder of kind 9).
class ProviderConfig(@JvmField val userAgent: String?, @JvmField val connectTimeoutMs: Int, @JvmField val readTimeoutMs: Int)

interface ValueProvider

class HolderProvider(@JvmField val config: ProviderConfig, @JvmField val defaultProperties: MultiTypeHolder) : ValueProvider

class KeyedValues(@JvmField val data: Map<Any?, Any?>) {
    override fun equals(other: Any?) = other is KeyedValues && other.data == data
    override fun hashCode() = data.hashCode()

    companion object {
        @JvmField val DEFAULT = KeyedValues(emptyMap())
    }
}

// Counts reports of values set while a keyed watcher is registered.
object Diagnostics {
    @JvmField var reports: Int = 0

    @JvmStatic
    fun report() {
        reports++
    }
}

// A list base whose subclasses keep the element count in count and read elements by index.
abstract class ElementCollection : java.util.AbstractCollection<Any?>() {
    @JvmField var count: Int = 0

    override val size: Int
        get() = count

    abstract fun get(index: Int): Any?
}

class ElementIterator(private val list: ElementCollection) : Iterator<Any?> {
    private var index = 0

    override fun hasNext(): Boolean = index < list.count

    override fun next(): Any? {
        if (index >= list.count) throw NoSuchElementException()
        return list.get(index++)
    }
}

class FloatCell {
    @JvmField var value: Float = 0f
}

class SlotBuffer(@JvmField var size: Int) {
    @JvmField var slots: Array<Any?> = arrayOfNulls(16)
}

class ValueRef(@JvmField val value: Any?)

interface AllowanceSource

// LiveData and the Observer a holder of kind 22 registers with it.
open class EventFeed

class FeedObserver(@JvmField val owner: MultiTypeHolder2)

class SharedEntry
