package com.ixbenor.hulk.util

import android.util.Log

/**
 * Logs under one tag.
 */
object LogUtil {
    private const val TAG = "Hulk"

    fun i(msg: String) {
        Log.i(TAG, msg)
    }
}
