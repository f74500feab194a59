package com.taltator.addapptr.internal.config

import android.util.Log
import com.taltator.addapptr.internal.module.Logger
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue

/**
 * Manages selection of server that will be used to download the config.
 */
internal object ConfigApiManager {

    private const val REQUEST_URL = "https://rules.config-host.example/cgi-bin/kitty.cgi"
    private const val REQUEST_URL2 = "https://rules2.config-host.example/cgi-bin/kitty.cgi"
    private const val REQUEST_URL3 = "https://rules3.config-host.example/cgi-bin/kitty.cgi"
    /**
     * Once marked unreachable, a server sits out this many calls to updateRetryCounters before it
     * rejoins the pool.
     */
    private const val REQUESTS_TO_WAIT_BEFORE_RETRY = 4

    private var chosenUrl: String? = null
    /**
     * Retry counter per server; zero means the server is not waiting out a failure.
     */
    private val servers: MutableMap<String, Int> = mutableMapOf()
    private val availableServers: BlockingQueue<String?> = LinkedBlockingQueue()

    /**
     * Shuffling spreads the first choice across the three servers instead of always starting with
     * the first.
     */
    init {
        val urls = mutableListOf<String>().apply {
            servers[REQUEST_URL] = 0
            add(REQUEST_URL)
            servers[REQUEST_URL2] = 0
            add(REQUEST_URL2)
            servers[REQUEST_URL3] = 0
            add(REQUEST_URL3)
            shuffle()
        }
        availableServers.addAll(urls)
    }

    /**
     * Marks the currently chosen URL as unreachable, and returns whether it is possible to obtain the config from
     * another server.
     * Should be called when config could not be downloaded with URL chosen in [chooseRequestURL]
     *
     * @return [String] if the config can be downloaded from another server, null otherwise
     */
    fun canDownloadFromAnotherServer(): String? {
        // The failed URL is pulled from the pool and starts its wait, so the next poll cannot pick
        // it again.
        chosenUrl?.let { markServerUrlUnreachable(it) }
        // Returns the URL that just failed, not the next one; non-null only tells the caller
        // another server is still queued.
        return chosenUrl.takeIf { availableServers.isNotEmpty() }
    }

    /**
     * Returns URL that can be used to download config.
     *
     * @return [String] that can be used to download config
     */
    fun chooseRequestURL(): String {
        // Polling removes the URL from the pool; it comes back through onDownloadingFinished or,
        // after a failure, through the retry counters.
        chosenUrl = availableServers.poll()
        if (chosenUrl == null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(this, "No request urls in available servers list, falling back to default url.")
            }
            // With every server waiting out a failure, the first URL is used anyway rather than
            // giving up.
            chosenUrl = REQUEST_URL
        }
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(this, "Chosen $chosenUrl as config server.")
        }
        return chosenUrl!!
    }

    /**
     * Decrements retry counters for each unreachable server, so if counters reaches zero, server
     * is back to available servers pool.
     */
    fun updateRetryCounters() {
        // Example: a counter of 4 needs four calls to reach zero, and the URL is re-queued only on
        // the call that hits zero.
        for ((url, counter) in servers) {
            if (counter > 0) {
                servers[url] = counter - 1
                if (servers[url] == 0) {
                    availableServers.add(url)
                }
            }
        }
    }

    /**
     * Should be called after config was downloaded with URL chosen in [chooseRequestURL].
     */
    fun onDownloadingFinished() {
        // Puts the chosen URL back at the tail of the queue, so a later poll may pick another
        // server first.
        availableServers.add(chosenUrl)
    }

    private fun markServerUrlUnreachable(url: String) {
        availableServers.remove(url)
        servers[url] = REQUESTS_TO_WAIT_BEFORE_RETRY
    }
}
