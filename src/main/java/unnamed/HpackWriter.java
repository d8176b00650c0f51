/*
 * Encodes header lists into HPACK-style bytes on a ByteSink, using static table matches, a dynamic
 * table and Huffman-coded strings. The dynamic table fills the array from the end backwards: the
 * newest entry sits at headIndex + 1 and the oldest at the last slot. tableSize tracks the summed
 * entry sizes against capacity. insert and evict keep that layout, and writeHeaders reads it to
 * compute indices.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class HpackWriter {

    public final ByteSink out;
    /**
     * Byte budget of the dynamic table, 4096 unless changed.
     */
    public int capacity;
    public boolean tableSizeUpdatePending;
    /**
     * Smallest table size requested since the last header block. It is reset to Integer.MAX_VALUE
     * once a size update has been written.
     */
    public int maxSize;
    public HeaderEntry[] table;
    public int headIndex;
    public int entryCount;
    public int tableSize;

    public HpackWriter(ByteSink out) {
        this.out = out;
        this.maxSize = Integer.MAX_VALUE;
        this.capacity = 4096;
        this.table = new HeaderEntry[8];
        this.headIndex = 7;
    }

    /**
     * Drops entries from the oldest end until at least bytesToRecover bytes are freed, then shifts
     * the survivors toward the array end. Example: with capacity 4096, tableSize 4000 and a new
     * 200-byte entry, insert asks for 104 bytes, so the oldest entries go until their sizes cover
     * that. Zero or a negative value does nothing.
     */
    public final void evict(int bytesToRecover) {
        int entriesToEvict = 0;
        if (bytesToRecover > 0) {
            for (int j = this.table.length - 1; j >= this.headIndex && bytesToRecover > 0; --j) {
                HeaderEntry entry = this.table[j];
                bytesToRecover -= entry.size;
                this.tableSize -= entry.size;
                --this.entryCount;
                ++entriesToEvict;
            }

            // Moves the remaining entryCount entries right by the number evicted, so the oldest
            // survivor again sits in the last slot. The freed slots near the head are nulled.
            System.arraycopy(this.table, this.headIndex + 1, this.table, this.headIndex + 1 + entriesToEvict, this.entryCount);
            Arrays.fill(this.table, this.headIndex + 1, this.headIndex + 1 + entriesToEvict, null);
            this.headIndex += entriesToEvict;
        }
    }

    /**
     * An entry larger than the whole capacity empties the table and is itself not stored.
     * Otherwise room is made first, then the entry goes in at headIndex, which moves one slot
     * toward the front.
     */
    public final void insert(HeaderEntry entry) {
        int newEntryTotalByteSize = entry.size;
        if (newEntryTotalByteSize > this.capacity) {
            HeaderEntry[] currentTable = this.table;
            Arrays.fill(currentTable, 0, currentTable.length, null);
            this.headIndex = this.table.length - 1;
            this.entryCount = 0;
            this.tableSize = 0;
        } else {
            this.evict(this.tableSize + newEntryTotalByteSize - this.capacity);
            int newCount = this.entryCount + 1;
            HeaderEntry[] currentTable = this.table;
            // On overflow, the old array is copied into the second half of one twice as long.
            // headIndex becomes the old length minus 1, just before the copied entries.
            if (newCount > currentTable.length) {
                HeaderEntry[] doubled = new HeaderEntry[currentTable.length * 2];
                System.arraycopy(currentTable, 0, doubled, currentTable.length, currentTable.length);
                this.headIndex = this.table.length - 1;
                this.table = doubled;
            }

            this.table[this.headIndex--] = entry;
            ++this.entryCount;
            this.tableSize += newEntryTotalByteSize;
        }
    }

    /**
     * Writes value with an N-bit prefix, where prefixMask is 2^N − 1, ORed into the flag bits.
     * Larger values continue in 7-bit groups. Example: 1337 with mask 31 writes bits|31, then 1306
     * = 10·128 + 26 as 154 (128|26), then 10.
     */
    public final void writeInteger(int value, int prefixMask, int bits) {
        if (value < prefixMask) {
            this.out.writeByte(bits | value);
        } else {
            this.out.writeByte(bits | prefixMask);

            value -= prefixMask;
            while (value >= 128) {
                this.out.writeByte(128 | (value & 127));
                value >>>= 7;
            }

            this.out.writeByte(value);
        }
    }


    /**
     * Each header is matched in turn against the static table, then the dynamic table, and written
     * as a full index, a name index with a literal value, or a literal name and value. Names are
     * lowercased first, so lookups and stored entries use the lowercase form.
     */
    public final void writeHeaders(ArrayList headerBlock) {
        // When a size change is pending, the smallest requested size is written first if it is
        // below capacity, then the current capacity, both as 5-bit-prefix updates with flag 32.
        if (this.tableSizeUpdatePending) {
            if (this.maxSize < this.capacity) {
                this.writeInteger(this.maxSize, 31, 32);
            }

            this.tableSizeUpdatePending = false;
            this.maxSize = Integer.MAX_VALUE;
            this.writeInteger(this.capacity, 31, 32);
        }

        int headerNum = 0;

        for (int headerCount = headerBlock.size(); headerNum < headerCount; ++headerNum) {
            HeaderEntry header = (HeaderEntry) headerBlock.get(headerNum);
            ByteSeq name = header.name.toAsciiLowercase();
            ByteSeq value = header.value;
            int index;
            int nameIndex;

            Integer staticIndex = (Integer) StaticTable.NAME_INDEX.get(name);
            if (staticIndex != null) {
                nameIndex = staticIndex + 1;
                // Full static matches are tried only for static indices 2 to 7. A value mismatch
                // also tries the next static entry, which shares the name, yielding staticIndex +
                // 2.
                if (2 <= nameIndex && nameIndex < 8) {

                    if (Intrinsics.areEqual(StaticTable.ENTRIES[staticIndex].value, value)) {
                        index = nameIndex;
                    } else if (Intrinsics.areEqual(StaticTable.ENTRIES[nameIndex].value, value)) {
                        index = staticIndex + 2;
                    } else {
                        index = -1;
                    }
                } else {
                    index = -1;
                }
            } else {
                index = -1;
                nameIndex = -1;
            }

            if (index == -1) {

                // The loop scans from newest to oldest. An entry at slot headIndex + 1 gets index
                // ENTRIES.length + 1, so dynamic indices follow right after the static table. The
                // first dynamic name match is kept only when no static name was found.
                int dynamicIndex = this.headIndex + 1;
                for (int tableLength = this.table.length; dynamicIndex < tableLength; ++dynamicIndex) {
                    HeaderEntry entry = this.table[dynamicIndex];
                    if (Intrinsics.areEqual(entry.name, name)) {
                        if (Intrinsics.areEqual(entry.value, value)) {
                            index = dynamicIndex - this.headIndex + StaticTable.ENTRIES.length;
                            break;
                        }

                        if (nameIndex == -1) {
                            nameIndex = dynamicIndex - this.headIndex + StaticTable.ENTRIES.length;
                        }
                    }
                }
            }

            // A full match is written as a 7-bit index with the high bit set, and nothing is added
            // to the table.
            if (index != -1) {
                this.writeInteger(index, 127, 128);
            } else if (nameIndex == -1) {
                // Byte 64 starts a literal with a new name. Both strings follow, and the header is
                // then added to the dynamic table.
                this.out.writeByte(64);
                this.writeString(name);
                this.writeString(value);
                this.insert(header);
            } else {
                ByteSeq prefix = HeaderEntry.PSEUDO_PREFIX;
                // pseudo-headers, except the one name below, are written without adding them to the table
                if (name.rangeEquals(0, prefix, prefix.size()) && !Intrinsics.areEqual(HeaderEntry.INDEXED_PSEUDO_NAME, name)) {
                    this.writeInteger(nameIndex, 15, 0);
                    this.writeString(value);
                } else {
                    // A literal value under an indexed name uses a 6-bit prefix with flag 64, and
                    // the header is added to the table.
                    this.writeInteger(nameIndex, 63, 64);
                    this.writeString(value);
                    this.insert(header);
                }
            }
        }
    }

    /**
     * First sums the Huffman code lengths in bits and rounds them up to bytes. Example: 19 bits
     * gives (19 + 7) >> 3 = 3 bytes, which are compared with the raw length.
     */
    public final void writeString(ByteSeq data) {
        int dataSize = data.size();
        long accumulator = 0L;
        int i = 0;
        long bitCount = 0L;

        for (int k = 0; k < dataSize; ++k) {
            byte current = data.byteAt(k);
            bitCount += Huffman.CODE_LENGTHS[current & 255];
        }

        int plainSize = data.size();
        // Huffman coding is used only when it is shorter than the raw bytes
        if ((int) (bitCount + 7L >> 3) < plainSize) {
            ByteSink buffer = new ByteSink();
            int length = data.size();
            int pendingBits = 0;

            for (; i < length; ++i) {
                byte current = data.byteAt(i);
                int unsigned = current & 255;
                int code = Huffman.CODES[unsigned];
                byte codeLength = Huffman.CODE_LENGTHS[unsigned];
                // Codes are appended bit by bit into accumulator, and each full byte is written
                // out once eight or more bits are pending.
                accumulator = accumulator << codeLength | code;
                pendingBits += codeLength;
                while (pendingBits >= 8) {
                    pendingBits -= 8;
                    buffer.writeByte((int) (accumulator >> pendingBits));
                }
            }

            // Leftover bits are padded with ones. With 3 bits pending, the accumulator shifts left
            // 5 and is ORed with 255 >>> 3 = 31.
            if (pendingBits > 0) {
                buffer.writeByte((int) (accumulator << 8 - pendingBits | 255L >>> pendingBits));
            }

            ByteSeq encoded = buffer.readByteSeq(buffer.size);
            // The Huffman form sets the high bit of its 7-bit length prefix. The raw form below
            // writes the same length prefix without it.
            this.writeInteger(encoded.size(), 127, 128);
            this.out.write(encoded);
        } else {
            this.writeInteger(data.size(), 127, 0);
            this.out.write(data);
        }
    }
}
