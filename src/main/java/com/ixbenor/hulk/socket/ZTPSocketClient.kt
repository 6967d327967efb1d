/*
 * Keeps one push connection alive on an IO coroutine. run loops over sessions while
 * ZTPSocketManager.running holds; each session connects, logs in with the device and user info,
 * then reads frames until the socket fails, and the loop waits RECONNECT_DELAY before the next
 * one. A session launches a heartbeat child that sends every HEARTBEAT_INTERVAL, and the
 * HEARTBEAT_TIMEOUT read timeout ends a silent session. socket, output and connected are shared
 * between the session coroutine and callers of send and stop, hence the volatile fields and the
 * lock on the stream. Outgoing frames pass through frame and wrapData, incoming ones through read
 * and unwrapData.
 */
package com.ixbenor.hulk.socket

import com.ixbenor.hulk.socket.crypto.CRYPTO_NONE
import com.ixbenor.hulk.socket.excption.HeartbeatTimeoutException
import com.ixbenor.hulk.socket.excption.ProtocolException
import com.ixbenor.hulk.socket.excption.ZTPConnectionDeadException
import com.ixbenor.hulk.socket.excption.ZTPSocketConnectException
import com.ixbenor.hulk.socket.ext.toBytes
import com.ixbenor.hulk.socket.ext.unwrapData
import com.ixbenor.hulk.socket.ext.wrapData
import com.ixbenor.hulk.util.MoshiHelper
import com.ixbenor.hulk.util.UniqueIdUtils
import java.io.BufferedInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 推送长连接：连接host:port，登录后保持心跳并读取消息帧，运行中断开则重连。
 * 状态、消息、发送与错误都经ZTPSocketManager.internalZTPListener上报。
 */
class ZTPSocketClient(
    val host: String,
    val port: Int,
    val deviceInfo: HulkDeviceInfo,
    val userInfo: HulkUserInfo,
    val crypto: Int = CRYPTO_NONE,
    val cryptoKey: ByteArray = ByteArray(0)
) {
    /**
     * newMessageId returns this wrapper, and frame unwraps it at once into the frame's messageId.
     */
    @JvmInline
    value class MessageId(val value: Long)

    /**
     * 服务端在登录应答中分配
     */
    var clientId = 0

    /**
     * SupervisorJob keeps a failed launchTask job from cancelling the run loop or other tasks; the
     * IO dispatcher suits session, which blocks on socket reads.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * A getter, read on every use, so a listener replaced in ZTPSocketManager after construction
     * still receives the events.
     */
    private val listener get() = ZTPSocketManager.internalZTPListener
    /**
     * Shared by every frame of this client and never reset, not even across reconnects.
     */
    private val sequence = AtomicInteger()
    /**
     * The run loop's job; run checks it so that a second call does not start a second loop.
     */
    private var job: Job? = null

    /**
     * Written by the session coroutine and closed by stop from another thread; volatile so stop
     * sees the current socket.
     */
    @Volatile
    private var socket: Socket? = null

    /**
     * Null outside a live session, so write throws ZTPConnectionDeadException instead of writing
     * to a closed stream.
     */
    @Volatile
    private var output: OutputStream? = null

    /**
     * Becomes true only after a login answer; run's finally reports false once for each true.
     */
    @Volatile
    private var connected = false

    // The client id in the high half, a running count in the low half.
    fun newMessageId(clientId: Int) =
        MessageId((clientId.toLong() shl 32) or (sequence.incrementAndGet().toLong() and 0xFFFFFFFFL))

    /**
     * Jobs launched here are siblings of the run loop, not children of job, so stop's job.cancel
     * does not cancel them.
     */
    fun launchTask(block: suspend CoroutineScope.() -> Unit) = scope.launch(block = block)

    fun isConnected() = connected

    /**
     * Calling run while the loop is active only sets running again; a cancelled or finished loop
     * is replaced by a new one.
     */
    fun run() {
        ZTPSocketManager.running = true
        if (job?.isActive == true) return
        job = scope.launch {
            while (ZTPSocketManager.running) {
                try {
                    session()
                } catch (e: Exception) {
                    // A failure caused by stop() closing the socket is not reported.
                    if (ZTPSocketManager.running) report(e)
                } finally {
                    // Closed on every exit, so the next session always starts with a fresh Socket.
                    socket?.close()
                    output = null
                    // A failed connect or login never set connected, so no false state is reported
                    // for it.
                    if (connected) {
                        connected = false
                        listener.onStateChanged(false)
                    }
                }
                // Example: with the server down, each attempt fails within CONNECT_TIMEOUT, 10 s
                // at most, and the next starts 5 s later.
                if (ZTPSocketManager.running) delay(RECONNECT_DELAY)
            }
        }
    }

    fun stop() {
        // Cleared first, so the catch in run sees false and does not report the failure that
        // closing the socket causes.
        ZTPSocketManager.running = false
        job?.cancel()
        // Closing the socket unblocks a blocking read that cancelling the coroutine cannot
        // interrupt.
        socket?.close()
    }

    /**
     * Unlike write, failures are reported through onError, not thrown, and a failed send does not
     * end the session.
     */
    fun send(data: ZTPData) {
        try {
            write(data)
        } catch (e: Exception) {
            report(e)
        }
    }

    /**
     * coroutineScope makes the heartbeat a child: when the read loop throws, the finally cancels
     * it and the scope waits for it before the exception reaches run.
     */
    private suspend fun session() = coroutineScope {
        // Stored before connect so that stop can close a socket that is still connecting.
        val s = Socket().also { socket = it }
        try {
            // Only IOException is wrapped; an out-of-range port makes InetSocketAddress throw
            // IllegalArgumentException, which report classes as ERROR_IO.
            s.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT)
        } catch (e: IOException) {
            throw ZTPSocketConnectException("connect to $host:$port failed: ${e.message}")
        }
        // The server answers every heartbeat, so this long a silence means the heartbeats went unanswered.
        s.soTimeout = HEARTBEAT_TIMEOUT
        // Buffered because read needs mark and reset to peek at one byte.
        val input = BufferedInputStream(s.getInputStream())
        output = s.getOutputStream()
        val login = mapOf("device" to deviceInfo, "user" to userInfo, "device_id" to UniqueIdUtils.getDeviceId())
        // The login frame carries clientId 0 on the first session and the previous session's id
        // after a reconnect.
        write(frame(TYPE_LOGIN, 1, MoshiHelper.moshi.adapter(Map::class.java).toJson(login).toByteArray(Charsets.UTF_8)))
        // Blocks until the first frame or the timeout; any frame type but a login answer aborts
        // the session.
        val answer = read(input)
        if (answer.type != TYPE_LOGIN) {
            throw ProtocolException("expected a login answer, received type ${answer.type}")
        }
        // Set before onStateChanged(true) so that listeners reading the client's id in that
        // callback see the new one.
        clientId = answer.clientId
        connected = true
        listener.onStateChanged(true)
        // The first heartbeat goes out one interval after login, not at once.
        val heartbeat = launch {
            while (true) {
                delay(HEARTBEAT_INTERVAL)
                // send, not write, so a failed heartbeat is reported without ending the heartbeat
                // loop.
                send(frame(TYPE_HEARTBEAT, 1, ByteArray(0)))
            }
        }
        try {
            while (true) {
                val data = read(input)
                // Every frame, heartbeat answers included, restarts the read timeout; only message
                // frames reach the listener.
                if (data.type == TYPE_MESSAGE) listener.onData(data)
            }
        } finally {
            heartbeat.cancel()
        }
    }

    private fun read(input: BufferedInputStream): ZTPData = try {
        // Peeking one byte tells a clean end of stream apart from a frame; reset puts the byte
        // back for readFromInputStream.
        input.mark(1)
        if (input.read() < 0) throw ZTPConnectionDeadException("connection to $host:$port closed")
        input.reset()
        ZTPData.readFromInputStream(input).unwrapData(cryptoKey)
    } catch (e: SocketTimeoutException) {
        throw HeartbeatTimeoutException("no answer from $host:$port for $HEARTBEAT_TIMEOUT ms")
    }

    private fun write(data: ZTPData) {
        // Read into a local once, so a session ending concurrently and nulling output cannot break
        // this call midway.
        val out = output ?: throw ZTPConnectionDeadException("not connected to $host:$port")
        // The heartbeat coroutine and send callers on other threads share this stream; the lock
        // keeps their frames from interleaving.
        synchronized(out) {
            out.write(data.toBytes())
            out.flush()
        }
        // Not reached when the write throws, so onSent follows only a completed flush.
        listener.onSent(data)
    }

    /**
     * Stamps the current clientId and a fresh message id; wrapData then encrypts and checksums the
     * result, ready for write.
     */
    private fun frame(type: Int, subType: Int, payload: ByteArray) = ZTPData().apply {
        clientId = this@ZTPSocketClient.clientId
        this.type = type
        this.subType = subType
        setPayload(payload)
        format = 1
        messageId = newMessageId(clientId).value
    }.wrapData(crypto, cryptoKey)

    /**
     * Example: a refused connect arrives as ZTPSocketConnectException and is reported as 1, while
     * a SocketException from a write falls to ERROR_IO, 5.
     */
    private fun report(e: Exception) {
        val code = when (e) {
            is ZTPSocketConnectException -> ERROR_CONNECT
            is HeartbeatTimeoutException -> ERROR_HEARTBEAT_TIMEOUT
            is ZTPConnectionDeadException -> ERROR_CONNECTION_DEAD
            is ProtocolException -> ERROR_PROTOCOL
            else -> ERROR_IO
        }
        listener.onError(code, e.message ?: e.toString())
    }

    companion object {
        // 帧类型与子类型。登录与心跳原样以ack = 1应答；7/1、7/3为ZTPSocketManager的上报
        const val TYPE_LOGIN = 1
        const val TYPE_HEARTBEAT = 2
        const val TYPE_MESSAGE = 6
        const val SUB_TYPE_NOTIFICATION = 1
        const val SUB_TYPE_STRING = 2
        const val SUB_TYPE_WITHDRAW = 3
        const val SUB_TYPE_NOTIFICATION_OPEN = 4
        const val TYPE_REPORT = 7
        const val SUB_TYPE_CLICK = 1
        const val SUB_TYPE_NOTICE_STATUS = 3

        /**
         * Codes handed to onError by report.
         */
        const val ERROR_CONNECT = 1
        const val ERROR_HEARTBEAT_TIMEOUT = 2
        const val ERROR_CONNECTION_DEAD = 3
        const val ERROR_PROTOCOL = 4
        const val ERROR_IO = 5

        /**
         * Timeouts in milliseconds: Socket.connect and soTimeout take Int, delay takes Long, hence
         * the mixed types.
         */
        const val CONNECT_TIMEOUT = 10_000
        const val HEARTBEAT_INTERVAL = 30_000L
        const val HEARTBEAT_TIMEOUT = 90_000
        const val RECONNECT_DELAY = 5_000L
    }
}
