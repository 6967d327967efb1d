/*
 * Declares AES with an empty companion object and no members.
 */
package com.ixbenor.hulk.socket.crypto

class AES {
    companion object {
    }
}
