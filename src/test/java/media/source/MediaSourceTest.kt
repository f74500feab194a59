/*
 * Checks MediaSource.PeriodId copying and TimedValueQueue lookups and discards, recording in
 * released each value the queue hands to its consumer. JUnit makes a fresh instance for each test,
 * so every test starts with an empty queue and an empty list.
 */
package media.source

import com.google.android.exoplayer2.util.Consumer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MediaSourceTest {
    private val released = mutableListOf<String>()
    private val queue = TimedValueQueue(Consumer<String> { released.add(it) })

    @Test
    fun periodIdCopyKeepsItsTypeAndPosition() {
        val copy = MediaSource.PeriodId("u", 1, 2, 7).withPeriodUid("v")
        assertTrue(copy is MediaSource.PeriodId)
        assertEquals("v", copy.periodUid)
        assertEquals(1, copy.adGroupIndex)
        assertEquals(2, copy.adIndexInAdGroup)
        assertEquals(7L, copy.windowSequenceNumber)
    }

    @Test
    fun givesTheValueInForceAndReplacesTheLastOne() {
        queue.append(0, "a")
        queue.append(10, "b")
        queue.append(20, "c")
        // getAtTime gives the value with the latest time not after the one asked for: 15 falls
        // between 10 and 20, so the answer is b.
        assertEquals("b", queue.getAtTime(15))
        assertEquals("a", queue.getAtTime(5))
        queue.append(20, "d")
        assertEquals(listOf("c"), released)
        assertEquals("d", queue.peekLast())
    }

    @Test
    fun discardsBeforeAndAfterATime() {
        listOf(0, 10, 20, 30).forEach { queue.append(it, "v$it") }
        // Discarding before 25 releases v0 and v10 but keeps v20, the value still in force at 25;
        // at 100, v20 is the last value and stays.
        queue.discardBefore(25)
        assertEquals(listOf("v0", "v10"), released)
        assertEquals("v20", queue.getAtTime(0))
        queue.discardAfter(20)
        assertEquals("v30", released.last())
        assertEquals("v20", queue.peekLast())
        queue.discardBefore(100)
        assertEquals("v20", queue.peekLast())
        queue.clear()
        assertTrue(queue.isEmpty())
        assertEquals("v20", released.last())
    }
}
