package com.ixbenor.hulk.push

import android.content.Context

/**
 * Contract for registering an app, with nullable context, app and callback arguments.
 */
interface PushStrategy {

    fun register(context: Context?, app: AppEntity?, callback: RegisterCallback?)

}
