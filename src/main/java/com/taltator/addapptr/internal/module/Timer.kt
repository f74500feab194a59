package com.taltator.addapptr.internal.module

import android.os.Handler
import android.os.Looper

/**
 * Handler timer on the main looper, or on the creating thread's looper when runOnMainThread is
 * false. start() (re)arms it; with repeat set and a positive interval it re-arms after each firing.
 */
internal class Timer(
    private val timerInterval: Long,
    private val timerHandler: () -> Unit,
    private val repeatOnIntervalPositive: Boolean,
    runOnMainThread: Boolean
) {
    /**
     * Looper.myLooper() is null on a thread without a looper; the main looper is used then.
     */
    private val handler = Handler(if (runOnMainThread) Looper.getMainLooper() else Looper.myLooper() ?: Looper.getMainLooper())
    private var destroyed = false
    var isRunning = false
        private set

    private val runnable = object : Runnable {
        override fun run() {
            if (repeatOnIntervalPositive && timerInterval > 0) {
                // Re-armed before the handler runs, so a stop() inside the handler also ends the
                // repeating.
                handler.postDelayed(this, timerInterval)
            } else {
                isRunning = false
            }
            timerHandler()
        }
    }

    fun start() {
        // After destroy(), start() does nothing, so the timer never fires again.
        if (destroyed) {
            return
        }
        // Removing first keeps a restart from leaving two firings pending.
        handler.removeCallbacks(runnable)
        isRunning = true
        handler.postDelayed(runnable, timerInterval)
    }

    fun stop() {
        handler.removeCallbacks(runnable)
        isRunning = false
    }

    fun reset() {
        stop()
    }

    fun destroy() {
        stop()
        destroyed = true
    }
}
