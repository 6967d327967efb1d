package com.ixbenor.hulk.push

import androidx.annotation.Keep

/**
 * Receives a vendor label with its token, and the extras from opened notifications.
 */
@Keep
interface RegisterCallback {
    fun onToken(currentType: String?, token: String?)
    fun onNotifyMessageOpened(extras: String?)
}
