/*
 * Ties the shared client to a lifecycle: ON_START calls run and ON_STOP calls stop on
 * ZTPSocketManager.client. Nothing happens when no client is set, and other events are ignored.
 */
package com.ixbenor.hulk.socket

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * 观察生命周期，让socket服务仅在前台的时候执行
 */
class ZTPSocketManagerOnlyWorkOnForegroundObserver : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> {
                ZTPSocketManager.client?.run()
            }
            Lifecycle.Event.ON_STOP -> {
                ZTPSocketManager.client?.stop()
            }
            else -> return
        }
    }
}
