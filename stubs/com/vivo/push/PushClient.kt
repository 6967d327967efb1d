// Stand-in for vivo's push SDK: no vivo cloud is reached here. Only the member that this project calls;
// a registration id reaches the app only when the host calls OpenClientPushMessageReceiver.onReceiveRegId,
// as vivo's service would.
package com.vivo.push

import android.content.Context

class PushClient private constructor() {
    /**
     * Empty; vivo's SDK turns push on here.
     */
    fun turnOnPush() {}

    companion object {
        private val instance = PushClient()

        fun getInstance(context: Context?): PushClient = instance
    }
}
