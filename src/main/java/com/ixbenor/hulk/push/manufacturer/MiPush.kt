/*
 * Starts Xiaomi push registration with the entity's app id and key. The callback is kept on the
 * shared instance so the receiver that later gets the register result can forward the token.
 */
package com.ixbenor.hulk.push.manufacturer

import android.content.Context
import com.xiaomi.mipush.sdk.MiPushClient
import com.ixbenor.hulk.push.AppEntity
import com.ixbenor.hulk.push.PushStrategy
import com.ixbenor.hulk.push.RegisterCallback

/**
 * The registration id arrives at MiReceiver.onCommandResult, which reads callback.
 */
class MiPush : PushStrategy {
    var callback: RegisterCallback? = null

    override fun register(context: Context?, entity: AppEntity?, callback: RegisterCallback?) {
        this.callback = callback
        MiPushClient.registerPush(context, entity?.appId, entity?.appKey)
    }

    companion object {
        val instance = MiPush()
    }
}
