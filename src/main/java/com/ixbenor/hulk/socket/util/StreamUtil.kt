/*
 * Loops because one read may return fewer bytes than asked, for example while the rest of a frame
 * is still arriving over the socket.
 */
package com.ixbenor.hulk.socket.util

import java.io.BufferedInputStream

/**
 * Reads n bytes, or fewer when the stream ends first: empty when it has already ended.
 */
fun BufferedInputStream.readFully(n: Int): ByteArray {
    val bytes = ByteArray(n)
    var read = 0
    while (read < n) {
        val len = read(bytes, read, n - read)
        if (len < 0) break
        read += len
    }
    return bytes.copyOf(read)
}
