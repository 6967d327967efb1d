// Stand-in for OPPO's push SDK: no OPPO cloud is reached here. Only the members that this project calls
// or implements; a registration id reaches the app only when the host calls the
// ICallBackResultService given to register, as OPPO's service would.
package com.heytap.msp.push

import android.content.Context

interface ICallBackResultService {
    fun onRegister(responseCode: Int, registerID: String?)
}

object HeytapPushManager {
    fun register(context: Context?, appKey: String?, appSecret: String?, callback: ICallBackResultService?) {}
}
