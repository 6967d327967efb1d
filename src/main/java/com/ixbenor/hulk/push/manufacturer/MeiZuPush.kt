/*
 * Registers with the Meizu push SDK using the entity's app id and key. It also stores the caller's
 * callback on this singleton.
 */
package com.ixbenor.hulk.push.manufacturer

import android.content.Context
import com.meizu.cloud.pushsdk.PushManager
import com.ixbenor.hulk.push.AppEntity
import com.ixbenor.hulk.push.PushStrategy
import com.ixbenor.hulk.push.RegisterCallback

object MeiZuPush : PushStrategy {
    var callback: RegisterCallback? = null

    override fun register(context: Context?, entity: AppEntity?, callback: RegisterCallback?) {
        // Each call overwrites this, so only the latest callback is kept.
        this.callback = callback
        PushManager.register(context, entity?.appId, entity?.appKey)
    }
}
