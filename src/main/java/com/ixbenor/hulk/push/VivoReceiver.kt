/*
 * Reports vivo push registration ids and the parameters of clicked notifications to
 * VivoPush.instance.callback.
 */
package com.ixbenor.hulk.push

import android.content.Context
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.ixbenor.hulk.push.manufacturer.VivoPush

class VivoReceiver : OpenClientPushMessageReceiver() {

    override fun onNotificationMessageClicked(context: Context?, message: UPSNotificationMessage?) {
        val map = message?.params ?: mapOf<String, String>()
        // Extras are the map's toString form, such as {k=v}, not JSON. A null message or null
        // params gives an empty map, so the callback receives {}.
        val extras = map.toString()
        VivoPush.instance.callback?.onNotifyMessageOpened(extras)
    }

    override fun onReceiveRegId(context: Context?, regId: String?) {
        VivoPush.instance.callback?.onToken("vivo", regId)
    }

}
