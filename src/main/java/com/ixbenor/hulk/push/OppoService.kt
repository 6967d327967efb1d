/*
 * Forwards the content of each data message this service receives to OppoPush.instance.callback as
 * opened-notification extras, or null when the message is null.
 */
package com.ixbenor.hulk.push

import android.content.Context
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService
import com.ixbenor.hulk.push.manufacturer.OppoPush

class OppoService : DataMessageCallbackService() {

    override fun processMessage(context: Context?, message: DataMessage?) {
        super.processMessage(context, message)
        OppoPush.instance.callback?.onNotifyMessageOpened(message?.content)
    }

}
