/*
 * Byte handling for frames: toBytes lays a ZTPData out as a 33-byte header plus payload, wrapData
 * and unwrapData turn a plain frame into a sendable one and back, and readInt decodes big-endian
 * header fields.
 */
package com.ixbenor.hulk.socket.ext

import com.ixbenor.hulk.socket.ZTPData
import com.ixbenor.hulk.socket.crypto.CRYPTO_SM4
import com.ixbenor.hulk.socket.crypto.SM4
import com.ixbenor.hulk.socket.crypto.SM4_TRANSFORMATION
import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.Cipher

/**
 * Reads length bytes from offset as one big-endian unsigned number.
 */
fun ByteArray.readInt(offset: Int, length: Int): Int {
    // Example: bytes 0x01 0x02 at offset 0 with length 2 give 0x0102, 258; with a length over 4
    // the high bytes shift out.
    var value = 0
    for (i in offset until offset + length) {
        value = (value shl 8) or (this[i].toInt() and 0xFF)
    }
    return value
}

/**
 * The frame's bytes for writing, in the layout that ZTPData.readFromInputStream reads.
 */
fun ZTPData.toBytes(): ByteArray = ByteBuffer.allocate(0x21 + data.size)
    .put(head.toByte())
    .putInt(verify)
    .put(version.toByte())
    .putShort(type.toShort())
    .putShort(subType.toShort())
    .put((ack * 0x10 + encrypt).toByte())
    .putShort(seq.toShort())
    .put(extra)
    .putInt(length)
    .put(data)
    .array()

/**
 * A copy ready to send: the payload SM4-encrypted when crypto is CRYPTO_SM4 (a random IV in front of
 * the cipher text), then encrypt, length and verify set.
 */
fun ZTPData.wrapData(crypto: Int, cryptoKey: ByteArray): ZTPData = copy().apply {
    encrypt = crypto
    if (crypto == CRYPTO_SM4) {
        // A fresh 16-byte IV for each frame, one SM4 block; unwrapData reads it back from the
        // first 16 bytes.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        data = iv + SM4.createCipher(SM4_TRANSFORMATION, Cipher.ENCRYPT_MODE, cryptoKey, iv).doFinal(data)
    }
    // Counts the IV and the padded cipher text: a 5-byte payload pads to 16, plus 16 for the IV,
    // so length is 32.
    length = data.size
    // Covers header bytes 6 to 32, from type through length, leaving out head, verify and version;
    // it must run after length is set.
    verify = ZTPData.checksum(toBytes().copyOfRange(6, 0x21), data).toInt()
}

/**
 * The inverse of wrapData: an SM4-encrypted payload is decrypted in place.
 */
fun ZTPData.unwrapData(cryptoKey: ByteArray): ZTPData = apply {
    // A frame with any other encrypt value is returned untouched.
    if (encrypt == CRYPTO_SM4) {
        val iv = data.copyOf(16)
        // Decrypts everything after the IV; a payload that fails to decrypt throws from doFinal,
        // and run reports that as ERROR_IO.
        data = SM4.createCipher(SM4_TRANSFORMATION, Cipher.DECRYPT_MODE, cryptoKey, iv).doFinal(data, 16, data.size - 16)
        // length follows the plaintext, while verify keeps its received value.
        length = data.size
    }
}
