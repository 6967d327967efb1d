/*
 * Checks that a ZTPData frame survives wrapData, toBytes and readFromInputStream unchanged, both
 * in plain form and under SM4. It also checks that reading throws ProtocolException when the first
 * byte, the last byte or the length is altered. Each test builds the frame with frame(), wraps it
 * with key and parses it through read(); only the SM4 case then needs unwrapData(key).
 */
package com.ixbenor.hulk.socket

import com.ixbenor.hulk.socket.crypto.CRYPTO_NONE
import com.ixbenor.hulk.socket.crypto.CRYPTO_SM4
import com.ixbenor.hulk.socket.excption.ProtocolException
import com.ixbenor.hulk.socket.ext.toBytes
import com.ixbenor.hulk.socket.ext.unwrapData
import com.ixbenor.hulk.socket.ext.wrapData
import java.io.ByteArrayInputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test

class ZTPDataTest {
    /**
     * 16 bytes, the key size SM4 takes.
     */
    private val key = "0123456789abcdef".toByteArray()

    private fun frame() = ZTPData().apply {
        type = 7
        subType = 3
        ack = 1
        seq = 0xBEEF
        clientId = -2
        messageId = 0x1234_5678_9ABC_DEF0L
        format = 1
        status = 200
        setPayload("""{"notification":true}""".toByteArray())
    }

    private fun read(bytes: ByteArray) = ZTPData.readFromInputStream(ByteArrayInputStream(bytes))

    @Test
    fun frameWrittenAndReadBackIsEqual() {
        val sent = frame().wrapData(CRYPTO_NONE, key)
        val read = read(sent.toBytes())

        assertArrayEquals(sent.toBytes(), read.toBytes())
        // encrypt is never set in frame(); it must read back as the CRYPTO_NONE given to wrapData.
        assertEquals(listOf(7, 3, 1, CRYPTO_NONE, 0xBEEF, -2, 0x1234_5678_9ABC_DEF0L, 1, 200),
            listOf(read.type, read.subType, read.ack, read.encrypt, read.seq, read.clientId, read.messageId, read.format, read.status))
        assertEquals("""{"notification":true}""", String(read.data))
    }

    @Test
    fun wrongHeadVerifyOrLengthIsRefused() {
        val bytes = frame().wrapData(CRYPTO_NONE, key).toBytes()

        // Each case alters a fresh copy, so bytes stays intact: first byte set to 0x7F, last byte
        // set to 0, or one byte short.
        assertThrows(ProtocolException::class.java) { read(bytes.copyOf().also { it[0] = 0x7F }) }
        assertThrows(ProtocolException::class.java) { read(bytes.copyOf().also { it[it.size - 1] = 0 }) }
        assertThrows(ProtocolException::class.java) { read(bytes.copyOf(bytes.size - 1)) }
    }

    @Test
    fun sm4FrameIsReadBackDecrypted() {
        val sent = frame().wrapData(CRYPTO_SM4, key)
        // The wrapped payload must no longer hold the plain text, which shows SM4 was applied and
        // not only flagged.
        assertFalse(String(sent.data).contains("notification"))

        val read = read(sent.toBytes()).unwrapData(key)

        assertEquals("""{"notification":true}""", String(read.data))
    }
}
