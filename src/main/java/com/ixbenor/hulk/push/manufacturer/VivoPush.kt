/*
 * Switches on vivo push through PushClient and keeps the callback on the shared instance. The
 * register id comes back later through a receiver, which reads that callback.
 */
package com.ixbenor.hulk.push.manufacturer

import android.content.Context
import com.vivo.push.PushClient
import com.ixbenor.hulk.push.AppEntity
import com.ixbenor.hulk.push.PushStrategy
import com.ixbenor.hulk.push.RegisterCallback

/**
 * The registration id arrives at VivoReceiver.onReceiveRegId, which reads callback. vivo takes its
 * credentials from the app's manifest, so the entity is not read.
 */
class VivoPush : PushStrategy {
    var callback: RegisterCallback? = null

    override fun register(context: Context?, entity: AppEntity?, callback: RegisterCallback?) {
        this.callback = callback
        PushClient.getInstance(context).turnOnPush()
    }

    companion object {
        val instance = VivoPush()
    }
}
