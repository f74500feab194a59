/*
 * Holds a byte string spread over several arrays without joining them. Single reads and range
 * comparisons find the segment holding an offset with SegmentLookup.binarySearch and translate the
 * offset through directory. digest and hashCode walk the segments in order. Text conversions,
 * toString and serialisation first copy everything into one flat ByteString. The superclass gets
 * empty data, so the overridden methods read only segments and directory.
 */
package app.io

import java.security.MessageDigest
import segmented.SegmentLookup

/**
 * directory has two halves: entry i of the first is the total byte count up to and including
 * segment i, and entry segments.size + i is where that segment's bytes start inside its array. For
 * example, using bytes 2..5 of A and 0..2 of B gives [4, 7, 2, 0] and a size of 7.
 */
class SegmentedByteString(@Transient val segments: Array<ByteArray>, @Transient val directory: IntArray) : ByteString(ByteString.EMPTY.getData()) {
    override fun getByte(pos: Int): Byte {
        SegmentUtil.checkOffsetAndCount(directory.get(segments.size.minus(1)).toLong(), pos.toLong(), 1)
        val segment = SegmentLookup.binarySearch(this, pos)
        // With directory [4, 7, 2, 0], pos 5 falls in segment 1, whose logical start is 4 and
        // array start 0, so the byte read is B[5 - 4 + 0], that is B[1].
        val segmentOffset = if (segment == 0) 0 else directory.get(segment.minus(1))
        val directoryOffset = directory.get(segments.size + segment)
        return segments[segment].get(pos - segmentOffset + directoryOffset)
    }

    override fun size(): Int {
        return directory.get(segments.size.minus(1))
    }

    override fun toByteArray(): ByteArray {
        return toByteArrayCopy()
    }

    /**
     * Copies each segment's byteCount bytes, taken from its start position, into one new array in
     * order; the result shares no memory with segments.
     */
    fun toByteArrayCopy(): ByteArray {
        val result = ByteArray(size())
        var segmentOffset = 0
        var pos = 0
        var i = 0
        val segmentCount = segments.size
        while (i < segmentCount) {
            val dirIndex = segmentCount + i
            val segmentPos = directory.get(dirIndex)
            val nextSegmentOffset = directory.get(i)
            val segment = segments[i]
            val byteCount = nextSegmentOffset - segmentOffset
            System.arraycopy(segment, segmentPos, result, pos, byteCount)
            pos += byteCount
            segmentOffset = nextSegmentOffset
            i++
        }
        return result
    }

    private fun toByteString(): ByteString {
        return ByteString(toByteArrayCopy())
    }

    override fun toUtf8(): String {
        return toByteString().toUtf8()
    }

    override fun toBase64(): String {
        return toByteString().toBase64()
    }

    override fun toAsciiLowercase(): ByteString {
        return toByteString().toAsciiLowercase()
    }

    /**
     * Feeds the digest segment by segment, so no flat copy is made.
     */
    override fun digest(algorithm: String): ByteString {
        val messageDigest = MessageDigest.getInstance(algorithm)
        var segmentOffset = 0
        var i = 0
        val segmentCount = segments.size
        while (i < segmentCount) {
            val dirIndex = segmentCount + i
            val segmentPos = directory.get(dirIndex)
            val nextSegmentOffset = directory.get(i)
            val segment = segments[i]
            val byteCount = nextSegmentOffset - segmentOffset
            messageDigest.update(segment, segmentPos, byteCount)
            segmentOffset = nextSegmentOffset
            i++
        }
        val result = messageDigest.digest()
        return ByteString(result)
    }

    /**
     * Cached in the superclass field, with 0 meaning not yet computed, so content whose hash is 0
     * is recomputed on each call. The formula starts at 1 and does result * 31 + byte over all
     * bytes in order, the same as java.util.Arrays.hashCode on the joined bytes.
     */
    override fun hashCode(): Int {
        var result = getHashCode()
        if (result != 0) return result
        result = 1
        var segmentOffset = 0
        var i = 0
        val segmentCount = segments.size
        while (i < segmentCount) {
            val dirIndex = segmentCount + i
            val pos = directory.get(dirIndex)
            val nextSegmentOffset = directory.get(i)
            val segment = segments[i]
            val byteCount = nextSegmentOffset - segmentOffset
            val limit = pos + byteCount
            var index = pos
            while (index < limit) {
                result = result * 31 + segment.get(index)
                index++
            }
            segmentOffset = nextSegmentOffset
            i++
        }
        setHashCode(result)
        return result
    }

    override fun equals(other: Any?): Boolean {
        return when {
            other === this -> true
            // Only size and content count, so two values split into different segments, or a flat
            // ByteString, can be equal.
            other is ByteString && other.size() == size() && rangeEquals(0, other, 0, size()) -> true
            else -> false
        }
    }

    override fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean {
        var currentOffset = offset
        var currentOtherOffset = otherOffset
        // Out-of-range requests on either side return false instead of throwing.
        if (currentOffset < 0 || currentOffset > size() - byteCount || currentOtherOffset < 0 || currentOtherOffset > other.size - byteCount) return false
        val limit = currentOffset + byteCount
        var segment = SegmentLookup.binarySearch(this, currentOffset)
        while (currentOffset < limit) {
            val segmentOffset = if (segment == 0) 0 else directory.get(segment.minus(1))
            val segmentSize = directory.get(segment) - segmentOffset
            val directoryOffset = directory.get(segments.size + segment)
            val pos = currentOffset - segmentOffset + directoryOffset
            // Compares up to the end of the current segment or the limit, whichever comes first;
            // with [4, 7, 2, 0], offset 2 and byteCount 4, the first step covers 2 bytes of A and
            // the second 2 bytes of B.
            val stepSize = Math.min(limit, segmentOffset + segmentSize) - currentOffset
            if (!SegmentUtil.arrayRangeEquals(segments[segment], pos, other, currentOtherOffset, stepSize)) return false
            currentOtherOffset += stepSize
            currentOffset += stepSize
            segment++
        }
        return true
    }

    override fun rangeEquals(offset: Int, other: ByteString, otherOffset: Int, byteCount: Int): Boolean {
        var currentOffset = offset
        var currentOtherOffset = otherOffset
        // Only this side's range is checked; the other side's bounds are left to other.rangeEquals
        // on each step.
        if (currentOffset < 0 || currentOffset > size() - byteCount) return false
        val limit = currentOffset + byteCount
        var segment = SegmentLookup.binarySearch(this, currentOffset)
        while (currentOffset < limit) {
            val segmentOffset = if (segment == 0) 0 else directory.get(segment.minus(1))
            val segmentSize = directory.get(segment) - segmentOffset
            val directoryOffset = directory.get(segments.size + segment)
            val pos = currentOffset - segmentOffset + directoryOffset
            val stepSize = Math.min(limit, segmentOffset + segmentSize) - currentOffset
            if (!other.rangeEquals(currentOtherOffset, segments[segment], pos, stepSize)) return false
            currentOtherOffset += stepSize
            currentOffset += stepSize
            segment++
        }
        return true
    }

    override fun toString(): String {
        return toByteString().toString()
    }

    /**
     * Appends the range to the buffer's circular segment list without copying and without checking
     * offset or byteCount, then grows the buffer's size once by byteCount.
     */
    override fun write(buffer: Buffer, offset: Int, byteCount: Int) {
        var currentOffset = offset
        val limit = currentOffset + byteCount
        var segment = SegmentLookup.binarySearch(this, currentOffset)
        while (currentOffset < limit) {
            val segmentOffset = if (segment == 0) 0 else directory.get(segment.minus(1))
            val segmentSize = directory.get(segment) - segmentOffset
            val directoryOffset = directory.get(segments.size + segment)
            val segmentPos = currentOffset - segmentOffset + directoryOffset
            val stepSize = Math.min(limit, segmentOffset + segmentSize) - currentOffset
            // Shares the segment's bytes with the buffer instead of copying them.
            val newSegment = Segment(segments[segment], segmentPos, segmentPos + stepSize, true, false)
            // An empty buffer gets a ring of one segment pointing to itself.
            if (buffer.head === null) {
                newSegment.prev = newSegment
                newSegment.next = newSegment.prev
                buffer.head = newSegment.next
            } else {
                // head.prev is the tail, so pushing after it appends at the end.
                buffer.head!!.prev!!.push(newSegment)
            }
            currentOffset += stepSize
            segment++
        }
        buffer.setSize(buffer.size() + byteCount)
    }

    /**
     * Java serialisation writes a flat ByteString in place of this object, since segments and
     * directory are transient.
     */
    private fun writeReplace(): Any {
        return toByteString()
    }
}
