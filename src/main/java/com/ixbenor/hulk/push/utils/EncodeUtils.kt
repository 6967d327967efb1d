/*
 * Wraps URLDecoder with a fixed UTF-8 charset, so a '+' decodes to a space.
 */
package com.ixbenor.hulk.push.utils

import java.net.URLDecoder

object EncodeUtils {

    /**
     * URL-decodes a UTF-8 string.
     */
    fun decode(content: String): String = URLDecoder.decode(content, "UTF-8")
}
