/*
 * Shared by the Robolectric tests: a wait that drains the main looper while polling a condition, a
 * bounded queue read, a builder for message frames, and a listener that records each
 * HulkMsgListener callback as text for assertions.
 */
package com.ixbenor.hulk

import android.os.Looper
import com.ixbenor.hulk.notification.NotificationEntity
import com.ixbenor.hulk.socket.HulkMsgListener
import com.ixbenor.hulk.socket.ZTPData
import com.ixbenor.hulk.socket.ZTPSocketClient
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
        // Runs work posted to the main looper, which Robolectric otherwise holds until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/**
 * Returns null after ten seconds instead of blocking forever, so a missing event fails an
 * assertion instead of hanging the test.
 */
fun <T> BlockingQueue<T>.next(): T? = poll(10, TimeUnit.SECONDS)

/**
 * A message frame, as the push server sends it.
 */
fun message(subType: Int, text: String) = ZTPData().apply {
    type = ZTPSocketClient.TYPE_MESSAGE
    this.subType = subType
    // toByteArray uses UTF-8, the charset HulkZTPListener decodes with.
    setPayload(text.toByteArray())
}

/**
 * A HulkMsgListener that puts a line for each callback into calls.
 */
fun recordingMsgListener(calls: BlockingQueue<String>) = object : HulkMsgListener {
    // The tests pass an unbounded LinkedBlockingQueue, so put never blocks the socket thread that
    // calls back.
    override fun onToken(tid: String?) = calls.put("onToken: $tid")
    override fun onMessage(data: NotificationEntity) = calls.put("onMessage: $data")
    override fun onTranceMsg(str: String) = calls.put("onTranceMsg: $str")
    override fun onError(code: Int, msg: String) = calls.put("onError: $code $msg")
    override fun onWithdrawn(msgId: Long) = calls.put("onWithdrawn: $msgId")
    override fun onNotificationOpen(isOpen: Boolean) = calls.put("onNotificationOpen: $isOpen")
}
