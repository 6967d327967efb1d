/*
 * Passes both RegisterCallback events unchanged to the callback it wraps.
 */
package com.ixbenor.hulk.push

class InitPushCallback(val callback: RegisterCallback) : RegisterCallback {

    override fun onToken(currentType: String?, token: String?) {
        callback.onToken(currentType, token)
    }

    override fun onNotifyMessageOpened(extras: String?) {
        callback.onNotifyMessageOpened(extras)
    }
}
