/*
 * Checked exception that carries only a message and adds no fields.
 */
package com.ixbenor.hulk.socket.excption

class ZTPSocketConnectException(msg: String) : Exception(msg)
