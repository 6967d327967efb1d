package com.ixbenor.hulk

import android.os.Looper
import java.util.concurrent.BlockingQueue
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf

/**
 * Waits up to ten seconds for condition, running the main looper's posted work meanwhile.
 */
fun await(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

fun <T> BlockingQueue<T>.next(): T? = poll(10, TimeUnit.SECONDS)
