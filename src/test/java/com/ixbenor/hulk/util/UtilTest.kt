/*
 * Runs under Robolectric, whose ShadowLog captures android.util.Log output, to test three helpers:
 * HttpHelper.httpGet against a loopback server, UniqueIdUtils.getDeviceId, and
 * MoshiHelper.fromJson with a fallback.
 */
package com.ixbenor.hulk.util

import com.ixbenor.hulk.await
import com.ixbenor.hulk.net.HttpHelper
import com.ixbenor.hulk.notification.IntentObject
import com.ixbenor.hulk.notification.NotificationEntity
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UtilTest {

    @Test
    fun httpGetLogsTheBodyOfA200AndNothingElse() {
        val served = CountDownLatch(2)
        // Port 0 lets the system choose a free port; backlog 0 means the system default.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val ok = exchange.requestURI.path == "/ok"
            // The non-ASCII text shows whether the body keeps its characters on the way through
            // httpGet into the log.
            val body = (if (ok) "hello 你好" else "missing").toByteArray()
            exchange.sendResponseHeaders(if (ok) 200 else 404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            served.countDown()
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            HttpHelper.httpGet("$base/missing")
            HttpHelper.httpGet("$base/ok")
            await("the body in the log") { ShadowLog.getLogsForTag("Hulk").isNotEmpty() }
            assertTrue(served.await(10, TimeUnit.SECONDS))
            // The pause lets a late log from the 404 request arrive, so the exact-list check below
            // would still catch it.
            Thread.sleep(300)

            // The 404 must leave no entry; the 200 logs url and body in this form.
            assertEquals(listOf("url->$base/ok,result->hello 你好"), ShadowLog.getLogsForTag("Hulk").map { it.msg })
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun deviceIdIsUpperCaseSha1HexAndStable() {
        val id = UniqueIdUtils.getDeviceId()

        // Forty upper-case hex digits is a SHA-1 digest written out; the id doubles as the failure
        // message.
        assertTrue(id, id.matches(Regex("[0-9A-F]{40}")))
        assertEquals(id, UniqueIdUtils.getDeviceId())
    }

    @Test
    fun fromJsonFillsMissingKeysAndFallsBackToTheDefault() {
        val default = NotificationEntity(title = "default")

        // Keys missing from the JSON take the class's own defaults, not those of default.
        val entity = MoshiHelper.fromJson("""{"title":"T","alert":"A","m_id":9,"intent":{"url":"u"}}""", default)
        assertEquals(NotificationEntity(alert = "A", title = "T", m_id = 9, intent = IntentObject("u")), entity)
        // Cut-off JSON and null both give back default instead of throwing.
        assertEquals(default, MoshiHelper.fromJson("""{"title":""", default))
        assertEquals(default, MoshiHelper.fromJson(null, default))
    }
}
