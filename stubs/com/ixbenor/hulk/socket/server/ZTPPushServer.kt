// Stand-in for the push server that ZTPSocketClient talks to: a small working replacement that listens on
// 127.0.0.1 and speaks through the project's own ZTPData code. It answers a login with a client id and
// each heartbeat, decrypts what it receives, keeps the reports (type 7), and sends each logged-in client
// the message frames it is handed.
package com.ixbenor.hulk.socket.server

import com.ixbenor.hulk.socket.ZTPData
import com.ixbenor.hulk.socket.ZTPSocketClient
import com.ixbenor.hulk.socket.crypto.CRYPTO_NONE
import com.ixbenor.hulk.socket.ext.toBytes
import com.ixbenor.hulk.socket.ext.unwrapData
import com.ixbenor.hulk.socket.ext.wrapData
import java.io.BufferedInputStream
import java.io.Closeable
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

class ZTPPushServer(
    port: Int,
    private val crypto: Int = CRYPTO_NONE,
    private val cryptoKey: ByteArray = ByteArray(0)
) : Closeable {
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val clients = CopyOnWriteArrayList<Socket>()
    private val nextClientId = AtomicInteger()

    /**
     * The port listened on: the given one, or the one the system chose for 0.
     */
    val port: Int get() = server.localPort

    /**
     * Reports received, decrypted, in order of arrival.
     */
    val reports = LinkedBlockingQueue<ZTPData>()

    private val acceptor = thread(isDaemon = true) {
        while (true) {
            val socket = try {
                server.accept()
            } catch (e: IOException) {
                break
            }
            thread(isDaemon = true) { serve(socket) }
        }
    }

    fun push(data: ZTPData) {
        clients.forEach { write(it, data.wrapData(crypto, cryptoKey)) }
    }

    override fun close() {
        server.close()
        // The port is let go only once the accepting thread has left accept().
        acceptor.join()
        clients.forEach { it.close() }
    }

    private fun serve(socket: Socket) {
        val input = BufferedInputStream(socket.getInputStream())
        var clientId = 0
        try {
            while (true) {
                val data = ZTPData.readFromInputStream(input).unwrapData(cryptoKey)
                when (data.type) {
                    ZTPSocketClient.TYPE_LOGIN -> {
                        clientId = nextClientId.incrementAndGet()
                        // Listed before the answer, so a client that has its answer is sent every push.
                        clients += socket
                        write(socket, answer(data, clientId))
                    }
                    ZTPSocketClient.TYPE_HEARTBEAT -> write(socket, answer(data, clientId))
                    ZTPSocketClient.TYPE_REPORT -> reports.put(data)
                }
            }
        } catch (e: Exception) {
            // The client left, or sent what is not a frame.
        } finally {
            clients -= socket
            socket.close()
        }
    }

    private fun answer(data: ZTPData, clientId: Int) = ZTPData().apply {
        type = data.type
        subType = data.subType
        ack = 1
        this.clientId = clientId
        messageId = data.messageId
    }.wrapData(crypto, cryptoKey)

    private fun write(socket: Socket, data: ZTPData) {
        synchronized(socket) {
            socket.getOutputStream().write(data.toBytes())
        }
    }
}
