package com.ixbenor.hulk.push

/**
 * Declares an empty singleton with no members or behaviour.
 */
object PushManager
