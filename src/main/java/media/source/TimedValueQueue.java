package media.source;

import android.util.SparseArray;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Consumer;

/**
 * Holds values keyed by increasing indices; each value applies from its key up to the next key.
 * Values that are replaced or discarded are passed to the consumer.
 */
final class TimedValueQueue<V> {
  private final Consumer<V> consumer;
  private final SparseArray<V> values;
  /**
   * This is a position in values, not a key. -1 marks a fresh or cleared queue. getAtTime keeps it
   * between calls so that lookups near the last one stay cheap.
   */
  private int currentIndex;

  public TimedValueQueue(Consumer<V> consumer) {
    this.consumer = consumer;
    values = new SparseArray<>();
    currentIndex = -1;
  }

  /** Appends a value to the queue. */
  public void append(int timeIndex, V value) {
    // The first append after construction or clear() must find the queue empty.
    if (currentIndex == -1) {
      Assertions.checkState(values.size() == 0);
      currentIndex = 0;
    }
    if (values.size() > 0) {
      int lastIndex = values.keyAt(values.size() - 1);
      // Keys must not decrease. An equal key replaces the last value, and the replaced value goes
      // to the consumer first.
      Assertions.checkArgument(timeIndex >= lastIndex);
      if (lastIndex == timeIndex) {
        consumer.accept(values.valueAt(values.size() - 1));
      }
    }
    values.append(timeIndex, value);
  }

  /** Clears the queue, calling the consumer to release each element. */
  public void clear() {
    for (int i = 0; i < values.size(); i++) {
      consumer.accept(values.valueAt(i));
    }
    currentIndex = -1;
    values.clear();
  }

  /**
   * Discards the last values from the queue, calling the consumer for each discarded value.
   *
   * @param timeIndex The time starting from which values should be discarded, exclusive.
   */
  public void discardAfter(int timeIndex) {
    int index = values.size() - 1;
    while (index >= 0 && timeIndex < values.keyAt(index)) {
      consumer.accept(values.valueAt(index));
      values.removeAt(index);
      index--;
    }
    // Clamps the cursor to the remaining entries, or resets it to -1 when nothing is left.
    currentIndex =
        values.size() > 0 ? Math.min(currentIndex, values.size() - 1) : -1;
  }

  /** Discards the first values from the queue, calling the consumer for each discarded value. */
  public void discardBefore(int timeIndex) {
    int index = 0;
    // The last entry is always kept. An entry is dropped only once the next key is at or before
    // timeIndex. Example: keys 0, 10, 20 with timeIndex 15 drop 0 and keep 10.
    while (index < values.size() - 1) {
      if (timeIndex < values.keyAt(index + 1)) {
        return;
      }
      consumer.accept(values.valueAt(index));
      values.removeAt(index);
      if (currentIndex > 0) {
        currentIndex--;
      }
    }
  }

  /**
   * Retrieves the latest value at or before the given time from the queue.
   *
   * @param timeIndex The time for which the retrieved value should apply.
   * @return The latest value at or before the given time.
   */
  public V getAtTime(int timeIndex) {
    if (currentIndex == -1) {
      currentIndex = 0;
    }
    // Example: with keys 0, 10, 20, timeIndex 15 returns the value at key 10. Expects a non-empty
    // queue.
    while (currentIndex > 0 && timeIndex < values.keyAt(currentIndex)) {
      currentIndex--;
    }
    while (currentIndex < values.size() - 1 && timeIndex >= values.keyAt(currentIndex + 1)) {
      currentIndex++;
    }
    return values.valueAt(currentIndex);
  }

  /** Returns the last value in the queue without removing it. The queue must not be empty. */
  public V peekLast() {
    return values.valueAt(values.size() - 1);
  }

  /** Returns whether the queue is empty. */
  public boolean isEmpty() {
    return values.size() == 0;
  }

}
