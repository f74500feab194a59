/*
 * Supplies the remote log queue's file name, record limit and file size limit from build
 * configuration, reading each value afresh on every access.
 */
package remote.logging

import com.criteo.publisher.logging.RemoteLogRecords
import config.BuildConfigWrapper
import queue.QueueConfig

class RemoteLogQueueConfig(
    private val buildConfigWrapper: BuildConfigWrapper
) : QueueConfig<RemoteLogRecords> {

  override val filename: String
    get() = buildConfigWrapper.remoteLogQueueFilename

  override val maxRecordCount: Int
    get() = buildConfigWrapper.remoteLogQueueMaxRecordCount

  /**
   * Fixed record type, the only value here not read from the build configuration.
   */
  override val recordClass: Class<RemoteLogRecords> = RemoteLogRecords::class.java

  override val maxFileSize: Int
    get() = buildConfigWrapper.remoteLogQueueMaxFileSize
}
