// Stand-in for vivo's push SDK: a notification message with the params that this project reads.
package com.vivo.push.model

class UPSNotificationMessage(val params: Map<String, String>?)
