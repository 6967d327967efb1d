/*
 * Registers with Huawei push by switching on HmsMessaging's automatic initialisation. The callback
 * is kept on the shared instance, so the token that arrives later can be handed to it.
 */
package com.ixbenor.hulk.push.manufacturer

import android.content.Context
import com.huawei.hms.push.HmsMessaging
import com.ixbenor.hulk.push.AppEntity
import com.ixbenor.hulk.push.PushStrategy
import com.ixbenor.hulk.push.RegisterCallback

/**
 * Turns on Huawei's automatic token: the token arrives at HwService.onNewToken, which reads callback.
 */
class HwPush : PushStrategy {
    var callback: RegisterCallback? = null

    override fun register(context: Context?, entity: AppEntity?, callback: RegisterCallback?) {
        this.callback = callback
        HmsMessaging.getInstance(context).isAutoInitEnabled = true
    }

    companion object {
        val instance = HwPush()
    }
}
