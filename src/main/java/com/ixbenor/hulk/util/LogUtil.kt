package com.ixbenor.hulk.util

/**
 * Singleton object that declares no members.
 */
object LogUtil
