/*
 * Defines the queue type for remote log records and a wrapper that passes every drain, size and
 * offer call unchanged to another bounded queue.
 */
package remote.logging

import com.criteo.publisher.logging.RemoteLogRecords
import queue.BoundedQueue

/**
 * Queue for storing Remote Log Records
 */
interface RemoteLogQueue : BoundedQueue<RemoteLogRecords> {

  /**
   * Lets any bounded queue of log records be used wherever this narrower type is required.
   */
  class DelegatingRemoteLogQueue(
      private val delegate: BoundedQueue<RemoteLogRecords>
  ) : RemoteLogQueue {

    override fun drain(max: Int): List<RemoteLogRecords> {
      return delegate.drain(max)
    }

    override fun size(): Int {
      return delegate.size()
    }

    override fun offer(element: RemoteLogRecords): Boolean {
      return delegate.offer(element)
    }

  }

}
