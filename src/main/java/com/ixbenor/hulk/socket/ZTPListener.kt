/*
 * Base listener whose callbacks default to no-ops, so subclasses override only the events they
 * need.
 */
package com.ixbenor.hulk.socket

abstract class ZTPListener {
    val tag = "default"

    open fun onSent(ztpData: ZTPData) {}
    open fun onStateChanged(enabled: Boolean) {}
    open fun onData(data: ZTPData?) {}
    open fun onError(what: Int, msg: String) {}
}
