/*
 * Parses and models one protocol frame: a fixed 33-byte header followed by a payload whose size
 * the header gives. readFromInputStream checks the start byte, splits the header into fields and
 * reads the payload in chunks. It then rejects the frame unless a CRC32 of header and payload
 * matches the stored verify value. The 16-byte extra block carries clientId, messageId, format and
 * status, read and written in place.
 */
package com.ixbenor.hulk.socket

import com.ixbenor.hulk.socket.excption.ProtocolException
import com.ixbenor.hulk.socket.ext.readInt
import com.ixbenor.hulk.socket.util.readFully
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.zip.CRC32

class ZTPData {
    var head = 0x7E              // 默认为7E
    var verify = 0x00            // 校验位
    var version = 0x03
    var type = 0x00
    var subType = 0x00
    var ack = 0x00          // 4 bits
    var encrypt = 0x02           // 4 bits
    var seq = 0x00
    var extra = ByteArray(0x10)
    var length = 0

    // extra, big-endian: clientId bytes 0-3, messageId 4-11, format 12, status 13, 14-15 unused
    var clientId: Int
        get() = ByteBuffer.wrap(extra).getInt(0)
        set(value) {
            // ByteBuffer defaults to big-endian and wraps extra without copying, so this write
            // lands in extra itself.
            ByteBuffer.wrap(extra).putInt(0, value)
        }
    var messageId: Long
        get() = ByteBuffer.wrap(extra).getLong(4)
        set(value) {
            ByteBuffer.wrap(extra).putLong(4, value)
        }
    /**
     * Masked with 0xFF so the value reads back in the range 0 to 255: a stored 0xF0 reads as 240,
     * not -16.
     */
    var format: Int
        get() = extra[12].toInt() and 0xFF
        set(value) {
            extra[12] = value.toByte()
        }
    var status: Int
        get() = extra[13].toInt() and 0xFF
        set(value) {
            extra[13] = value.toByte()
        }

    companion object {
        @Throws(ProtocolException::class)
        @JvmStatic
        fun readFromInputStream(inputStream: InputStream): ZTPData {
            val data = ZTPData()
            val stream =
                if (inputStream is BufferedInputStream) inputStream else BufferedInputStream(inputStream, 8192)

            // 先读 33 个字节, 包含校验数据，长度数据
            val headBytes = stream.readFully(0x21)
            // Header offsets: head 0, verify 1-4, version 5, type 6-7, subType 8-9, ack/encrypt
            // 10, seq 11-12, extra 13-28, length 29-32.
            val head = headBytes.readInt(0, 1)

            if (head != 0x7E) {
                throw ProtocolException("received data head must be equal to 0x7E.")
            }
            data.head = head
            data.verify = headBytes.readInt(1, 4)

            data.version = headBytes.readInt(5, 1)
            data.type = headBytes.readInt(6, 2)
            data.subType = headBytes.readInt(8, 2)

            val ack = headBytes.readInt(10, 1)
            // Byte 10 packs two nibbles, so 0x12 gives ack 1 and encrypt 2.
            data.ack = ack / 0x10
            data.encrypt = ack % 0x10

            data.seq = headBytes.readInt(11, 2)

            data.extra = headBytes.sliceArray(13 until 29)

            // data length
            val length = headBytes.readInt(0x1D, 4)
            data.length = length

            // data package
            val bytes = readPayload(stream, length)
            data.data = bytes

            // verify
            if (data.verify != checksum(headBytes.copyOfRange(6, 33), bytes).toInt()) {
                // The CRC32 covers header bytes 6 to 32 and then the payload, so head, verify and
                // version fall outside the check.
                throw ProtocolException("received data field verify failed: 'verify = ${data.verify}'")
            }

            return data
        }

        @Throws(ProtocolException::class)
        private fun readPayload(stream: BufferedInputStream, length: Int): ByteArray {
            if (length < 0) {
                throw ProtocolException("received data length is invalid: 'length = $length'")
            }
            // Initial capacity is capped at 8192, so a large length field does not allocate its
            // full size up front.
            val out = ByteArrayOutputStream(minOf(length, 8192))
            var remaining = length
            while (remaining > 0) {
                val chunk = stream.readFully(minOf(remaining, 8192))
                // An empty chunk is taken to mean the stream ended before length bytes arrived.
                if (chunk.isEmpty()) {
                    throw ProtocolException("received data is shorter than its length field.")
                }
                out.write(chunk, 0, chunk.size)
                remaining -= chunk.size
            }
            return out.toByteArray()
        }

        fun checksum(vararg bytes: ByteArray): Long {
            var data = byteArrayOf()
            // Arrays are joined in argument order before a single CRC update, so swapping them
            // changes the result.
            for (byte in bytes) {
                data += byte
            }
            val crc32 = CRC32()
            crc32.update(data)
            return crc32.value
        }
    }

    var data = "".toByteArray()

    fun setPayload(payload: ByteArray) {
        data = payload
        // Keeps length equal to the payload size; assigning data directly leaves length unchanged.
        length = payload.size
    }

    fun describe(): String {
        val sb = StringBuilder()
        sb.append("type: $type | ")
            .append("subType: $subType | ")
            .append("ack: $ack | ")
            .append("seq: | $seq | ")
            .append("encrypt: $encrypt | ")
            .append("data: ${String(data)}")
        return sb.toString()
    }

    /**
     * The copy is shallow: extra and data are shared, so setting clientId on the copy also changes
     * the original.
     */
    fun copy(): ZTPData {
        val data = ZTPData()
        data.head = head
        data.verify = verify
        data.version = version
        data.type = type
        data.subType = subType
        data.ack = ack
        data.encrypt = encrypt
        data.seq = seq
        data.extra = extra
        data.length = length
        data.data = this.data
        return data
    }
}
