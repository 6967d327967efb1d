/*
 * Unchecked exception that exposes the nullable constructor argument as message.
 */
package com.ixbenor.hulk.socket.excption

class ProtocolException(override val message: String?) : RuntimeException(message)
