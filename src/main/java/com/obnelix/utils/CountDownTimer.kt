package com.obnelix.utils

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * A timer over millisInFuture that reports the time run so far (unlike android.os.CountDownTimer,
 * which reports the time left): onTick gets the elapsed milliseconds every countDownInterval, and
 * onFinish gets millisInFuture once the time is up. stop() pauses it and a later start() resumes
 * from where it stopped; cancel() drops the run, so the next start() begins at zero. It may be
 * started and stopped from any thread; the callbacks always run on the main thread.
 */
abstract class CountDownTimer(private val millisInFuture: Long, private val countDownInterval: Long) {

    private val handler = Handler(Looper.getMainLooper())

    /** Time run before the current start, in ms. */
    private var elapsedBefore = 0L

    /** uptimeMillis of the current start; only meaningful while running. */
    private var startedAt = 0L

    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            val elapsed = elapsedBefore + SystemClock.uptimeMillis() - startedAt
            if (elapsed >= millisInFuture) {
                running = false
                elapsedBefore = 0L
                onFinish(millisInFuture)
                return
            }
            onTick(elapsed)
            // The next tick falls on the next multiple of the interval, or at the end.
            val toNextTick = if (countDownInterval > 0) countDownInterval - elapsed % countDownInterval else millisInFuture
            handler.postDelayed(this, minOf(toNextTick, millisInFuture - elapsed))
        }
    }

    abstract fun onTick(millisUntilFinished: Long)

    abstract fun onFinish(millisUntilFinished: Long)

    /**
     * Starts, or resumes after stop(). Does nothing while already running.
     */
    fun start() {
        onMain {
            if (!running) {
                running = true
                startedAt = SystemClock.uptimeMillis()
                handler.post(tick)
            }
        }
    }

    /**
     * Pauses, keeping the time run so far for the next start().
     */
    fun stop() {
        onMain {
            if (running) {
                running = false
                elapsedBefore += SystemClock.uptimeMillis() - startedAt
                handler.removeCallbacks(tick)
            }
        }
    }

    /**
     * Stops and forgets the time run; no onFinish follows.
     */
    fun cancel() {
        onMain {
            running = false
            elapsedBefore = 0L
            handler.removeCallbacks(tick)
        }
    }

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
    }
}
