// Stand-in for vivo's push SDK: the receiver whose methods vivo's service calls.
package com.vivo.push.sdk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.vivo.push.model.UPSNotificationMessage

open class OpenClientPushMessageReceiver : BroadcastReceiver() {
    // vivo's service calls the methods below directly; no broadcast carries them here.
    override fun onReceive(context: Context?, intent: Intent?) {}

    open fun onNotificationMessageClicked(context: Context?, message: UPSNotificationMessage?) {}

    open fun onReceiveRegId(context: Context?, regId: String?) {}
}
