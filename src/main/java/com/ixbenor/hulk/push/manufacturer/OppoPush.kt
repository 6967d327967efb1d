/*
 * Registers with HeytapPushManager and passes this singleton as the result service. The object
 * that stores the callback therefore also receives onRegister and forwards the id tagged "OPPO".
 */
package com.ixbenor.hulk.push.manufacturer

import android.content.Context
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.ICallBackResultService
import com.ixbenor.hulk.push.AppEntity
import com.ixbenor.hulk.push.PushStrategy
import com.ixbenor.hulk.push.RegisterCallback

/**
 * OPPO hands the registration id back to the object given to its register call: this one.
 */
class OppoPush : PushStrategy, ICallBackResultService {
    var callback: RegisterCallback? = null

    override fun register(context: Context?, entity: AppEntity?, callback: RegisterCallback?) {
        this.callback = callback
        HeytapPushManager.register(context, entity?.appId, entity?.appKey, this)
    }

    /**
     * Before register has stored a callback the id is dropped, and responseCode is not consulted
     * before forwarding.
     */
    override fun onRegister(responseCode: Int, registerID: String?) {
        callback?.onToken("OPPO", registerID)
    }

    companion object {
        val instance = OppoPush()
    }
}
