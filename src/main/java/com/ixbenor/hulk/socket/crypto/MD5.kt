/*
 * Declares the MD5 object, which has no members at all.
 */
package com.ixbenor.hulk.socket.crypto

object MD5 {
}
